/*
 * Checks how codepools load and the helpers around them: the XML parser against its load and
 * ignore tags, a binary pool built byte by byte in memory against its header, flags and a cut-off
 * end, and the gzip, hex, base64, SHA-1 and file read and write helpers in round trips. Each test
 * loads into a new or cleared TouchCodePool and compares codes, a one-line summary of the gestures
 * that the pool holds.
 */
package com.mivelix.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Codepool files and the helpers beside them. */
@RunWith(RobolectricTestRunner.class)
public class CodepoolTest {
	/**
	 * Two help points and five points, given to every tc_object so that only the other tags differ
	 * between the objects.
	 */
	private static final String POINTS = "<h1>10,676</h1><h2>300,676</h2><p1>10,10</p1><p2>200,50</p2>"
			+ "<p3>400,10</p3><p4>300,400</p4><p5>100,500</p5>";

	/**
	 * Each gesture adds its number, name, id, directional flag and mirrored flag with no
	 * separator, then a space, so "1a7truetrue " reads as number 1, name a, id 7 and both flags
	 * true.
	 */
	private static String codes(TouchCodePool pool) {
		String codes = "";
		for (Object code : pool.getTouchCodes()) {
			Gesture gesture = (Gesture) code;
			codes += gesture.getNumber() + gesture.getName() + gesture.getId() + gesture.isDirectional() + gesture.isMirrored() + " ";
		}
		return codes;
	}

	@Test
	public void parserDropsUnloadedCodesAndMarksIgnoredOnes() {
		// Object 1 is fully described, object 2 is marked ignore and object 3 is marked not to
		// load.
		String xml = "<codepool><tc_object><number>1</number><name>a</name><id>7</id>" + POINTS + "</tc_object>"
				+ "<tc_object><number>2</number><ignore>YES</ignore>" + POINTS + "</tc_object>"
				+ "<tc_object><number>3</number><load>no</load>" + POINTS + "</tc_object></codepool>";
		TouchCodePool pool = new TouchCodePool();
		assertTrue(new CodepoolParser().loadString(xml, pool, false));
		// With false, object 3 is expected to be absent, while object 2 stays in with the defaults
		// <unknown> and -1 and a mirrored flag of true.
		assertEquals("1a7truetrue 2<unknown>-1falsetrue ", codes(pool));
		pool.clear();
		assertTrue(new CodepoolParser().loadString(xml, pool, true));
		// With true, object 3 is expected too, directional but not mirrored.
		assertEquals("1a7truetrue 2<unknown>-1falsetrue 3<unknown>-1truefalse ", codes(pool));
		assertFalse(new CodepoolParser().loadString("<codepool><tc_object>", pool, false));
		assertFalse(new CodepoolParser().loadFile(new File("missing.xml"), pool, false));
	}

	/** A binary pool with ids, labels and the hidden flag, holding the given templates. */
	private static byte[] binaryPool(int count, int... flags) throws IOException {
		// Layout: "CS", a version byte of 1, a flag byte, the count, 56 zero bytes, then for each
		// template a number (10 + t), five x,y float pairs, a UTF label and the int flags.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("CS");
		out.writeByte(1);
		out.writeByte(0x80 | 0x10 | 0x08);
		out.writeInt(count);
		out.write(new byte[56]);
		for (int t = 0; t < flags.length; t++) {
			out.writeInt(10 + t);
			for (int p = 0; p < 5; p++) {
				out.writeFloat(p * 100);
				// The y values shrink with t, for example 270 at p = 3 for t = 0 but 90 for t = 2,
				// which makes template 2 the most compact.
				out.writeFloat(p * p * (30 - 10 * t));
			}
			out.writeUTF("code" + t);
			out.writeInt(flags[t]);
		}
		return bytes.toByteArray();
	}

	@Test
	public void binaryPoolKeepsVisibleCodesSortedByTheirDistances() throws IOException {
		TouchCodePool pool = new TouchCodePool();
		// hidden and directional, directional alone, neither
		byte[] data = binaryPool(3, 0xC0000005, 0x40000006, 7);
		assertTrue(CodepoolFile.parseCodepool(new ByteArrayInputStream(data), pool));
		// Template 0 is missing; template 2 (number 12, label code2, id 7) is expected before
		// template 1 (number 11, label code1, id 6).
		assertEquals("12code27falsefalse 11code16falsetrue ", codes(pool));
		assertEquals(300, ((Gesture) pool.getTouchCodes().get(0)).getHelpPoints()[1].getX(), 0);
		pool.clear();
		// Cutting 10 bytes reaches into the last template's label, and the test expects false,
		// with the template already read left in the pool.
		assertFalse(CodepoolFile.parseCodepool(new ByteArrayInputStream(Arrays.copyOf(data, data.length - 10)), pool));
		assertEquals(1, pool.size());
		// Version byte 2 is expected to be refused.
		data[2] = 2;
		assertFalse(CodepoolFile.parseCodepool(new ByteArrayInputStream(data), new TouchCodePool()));
	}

	@Test
	public void helpersRoundTrip() throws IOException {
		byte[] data = "codepool".getBytes("UTF-8");
		byte[] compressed = GzipUtil.compress(data);
		assertTrue(GzipUtil.hasGzipMagic(compressed));
		assertEquals("valid magic header deflate", GzipUtil.describeHeader(compressed));
		assertArrayEquals(data, GzipUtil.decompress(compressed));
		// Hex comes out in upper case, and fromHex accepts mixed case.
		assertEquals("00AB7F", CryptoHelper.toHex(new byte[] { 0, (byte) 0xab, 0x7f }));
		assertArrayEquals(new byte[] { 0, (byte) 0xab, 0x7f }, CryptoHelper.fromHex("00ab7F"));
		// The expected base64 ends in a newline.
		assertEquals("Y29kZXBvb2w=\n", EncodingUtil.base64Encode("codepool"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncodingUtil.sha1Hex("abc"));
		File file = File.createTempFile("codepool", ".raw");
		assertTrue(CodepoolFile.writeBytes(compressed, new FileOutputStream(file)));
		assertArrayEquals(compressed, CodepoolFile.readFileBytes(new FileInputStream(file)));
		// The size is read from the gzip file, and it is 8, the length of "codepool".
		assertEquals(data.length, GzipUtil.getDecompressedSize(file));
		// writeString replaces the compressed file with plain UTF-8 text.
		assertTrue(CodepoolFile.writeString("codepool", new FileOutputStream(file)));
		assertArrayEquals(data, CodepoolFile.readFileBytes(new FileInputStream(file)));
	}
}
