/*
 * Loads touch templates into a TouchCodePool in one of three ways: a file or a decrypted stream
 * handed to CodepoolParser, or a binary stream read field by field in parseCodepool, which sorts
 * the pool after the last record. The static includeHidden flag is shared by all three paths and
 * decides whether templates marked hidden are kept, so setIncludeHidden must be called before
 * parsing. The remaining methods write strings or bytes to streams and read a whole file into a
 * byte array. Each reports failure through its return value instead of throwing.
 */
package com.mivelix.decoder;

import android.content.Context;

import com.mivelix.coreandroid.AssetUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

public class CodepoolFile {

	/**
	 * When set, parsing keeps all touch templates, also the hidden ones.
	 */
	private static boolean includeHidden = false;

	/**
	 * Affects every later parse in the process, since the flag is static; templates already loaded
	 * are not changed.
	 */
	public static void setIncludeHidden(boolean includeHidden) {
		CodepoolFile.includeHidden = includeHidden;
	}
	
	public static boolean hasAsset(Context context, String fileName) {
		try {
			// Any non-null array counts as present, even an empty one; an IOException from the
			// read is logged and reported as false.
			return AssetUtils.readAssetBytes(context, fileName) != null;
		} catch (IOException e) {
			e.printStackTrace();
			SdkLog.log(Level.SEVERE, "read asset IOException");
		}
		return false;
	}
	
	public static boolean parseFile(File codePoolFile, TouchCodePool touchCodePool) {
		// Uses a fresh CodepoolParser with the current includeHidden value and returns whatever
		// loadFile reports.
		return new CodepoolParser().loadFile(codePoolFile, touchCodePool, includeHidden);
	}

	/**
	 * Decrypt and parse the stream.
	 */
	public static boolean decodeStream(FileInputStream istream, byte[] key, TouchCodePool touchCodePool) {
		boolean success = false;
		CryptoHelper crypto = new CryptoHelper();
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		try {
			// The buffer is sized by available(), the count the stream reports as readable without
			// blocking.
			byte[] rawCodepool = new byte[istream.available()];
			int length;
			while ((length = istream.read(rawCodepool, 0, rawCodepool.length)) > 0) {
				s.write(rawCodepool, 0, length);
			}
			s.flush();
			byte[] decrypted = crypto.decrypt(key, rawCodepool);
			CodepoolParser decodeParser = new CodepoolParser();
			// The decrypted bytes become text, which CodepoolParser.loadString parses into the
			// pool; success stays false if any step throws.
			String decodedString = crypto.bytesToString(decrypted);
			success = decodeParser.loadString(decodedString, touchCodePool, includeHidden);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/*
	 * Codepool structure:
	 *   2 bytes magic "CS", 1 byte version, 1 byte flags,
	 *   int template count, 56 reserved bytes.
	 *
	 * For each template:
	 *   optional int id
	 *   optional 2 point pairs (float x, float y)
	 *   5 sample points (float x, float y)
	 *   optional 5 alternative points (float x, float y)
	 *   optional UTF label
	 *   int flags
	 */
	
	final private static byte[] header_magic = new byte[]{ 0x43, 0x53 }; // CS

	/**
	 * Reads the layout described above in the big-endian order DataInput uses. A wrong magic or a
	 * version other than 1 returns false before anything is added. An IOException, including end
	 * of stream before sampleCount records are read, returns false without sorting, and templates
	 * added so far stay in the pool.
	 */
	public static boolean parseCodepool(InputStream is, TouchCodePool touchCodePool) {
		try {
			DataInput in = new DataInputStream(new BufferedInputStream(is));

			byte[] magic = new byte[2];
			magic[0] = in.readByte();
			magic[1] = in.readByte();
			if (magic[0] != header_magic[0] || magic[1] != header_magic[1]) {
				SdkLog.log(Level.WARNING, "codepool invalid header");
				return false;
			}
			
			int version = in.readByte();
			if (version != 1) {
				SdkLog.log(Level.WARNING, "codepool invalid version");
				return false;
			}
			
			// readByte sign-extends, so a flags byte of 0x80 or more becomes negative; masking
			// with 0x80 still tests the top bit. These bits apply to every template in the file.
			int flags = in.readByte();
			boolean hasID = (flags & 0x80) == 0x80;
			boolean hasPairs = (flags & 0x40) == 0x40;
			boolean hasAltPoints = (flags & 0x20) == 0x20;
			boolean hasLabel = (flags & 0x10) == 0x10;
			boolean hasHiddenFlag = (flags & 0x08) == 0x08;
			
			int sampleCount = in.readInt();

			// The header totals 64 bytes: 2 magic, 1 version, 1 flags, 4 count and these 56.
			in.skipBytes(56); // reserved bytes
			// Declared outside the loop. With the matching flag set, each template gets fresh
			// arrays, so no two Gestures share them; with it clear they stay null for every
			// template.
			Point2[] samplePointPairs = null;
			Point2[] altSamplePoints = null;
			int id = -1;
			// With id, pairs, alternative points and flags present but no label, one record takes
			// 4 + 16 + 40 + 40 + 4 = 104 bytes.
			for (int s = 0; s < sampleCount; s++) {
				// Reset for each record, so a file without ids gives -1 to every template.
				id = -1;
				if (hasID) {
					id = in.readInt();
				}
				if (hasPairs) {
					samplePointPairs = new Point2[2];
					for (int p = 0; p < 2; p++) {
						samplePointPairs[p] = new Point2(0f, 0f);
					}
					samplePointPairs[0].x = in.readFloat();
					samplePointPairs[0].y = in.readFloat();

					samplePointPairs[1].x = in.readFloat();
					samplePointPairs[1].y = in.readFloat();
				}
				Touch[] samplePoints = new Touch[5];
				for (int p = 0; p < 5; p++) {
					samplePoints[p] = new Touch(0f, 0f, null, -1L, 0f, 0L, 0L);
				}

				samplePoints[0].x = in.readFloat();
				samplePoints[0].y = in.readFloat();

				samplePoints[1].x = in.readFloat();
				samplePoints[1].y = in.readFloat();

				samplePoints[2].x = in.readFloat();
				samplePoints[2].y = in.readFloat();

				samplePoints[3].x = in.readFloat();
				samplePoints[3].y = in.readFloat();

				samplePoints[4].x = in.readFloat();
				samplePoints[4].y = in.readFloat();

				// Place both linear pairs for flat gestures
				if (!hasPairs && hasHiddenFlag) {
					// Built from the x of sample points 0 and 3, both at height
					// Config.REFERENCE_SIZE, and only when the file carries no pairs of its own.
					samplePointPairs = new Point2[]{ 
							new Point2(samplePoints[0].x, Config.REFERENCE_SIZE),
							new Point2(samplePoints[3].x, Config.REFERENCE_SIZE)
						};
				}
				// Optional alternative sample points
				if (hasAltPoints) {
					altSamplePoints = new Point2[5];
					for (int p = 0; p < 5; p++) {
						altSamplePoints[p] = new Point2(0f, 0f);
					}
					altSamplePoints[0].x = in.readFloat();
			        altSamplePoints[0].y = in.readFloat();

			        altSamplePoints[1].x = in.readFloat();
			        altSamplePoints[1].y = in.readFloat();

			        altSamplePoints[2].x = in.readFloat();
			        altSamplePoints[2].y = in.readFloat();

			        altSamplePoints[3].x = in.readFloat();
			        altSamplePoints[3].y = in.readFloat();

			        altSamplePoints[4].x = in.readFloat();
			        altSamplePoints[4].y = in.readFloat();						
				}
				String label = "<unknown>";
				if (hasLabel) {
					// readUTF reads a two-byte length followed by modified UTF-8 bytes.
					label = in.readUTF();
				}
				// Reuses the header flags variable; this is safe because the header bits were
				// already copied into the has* booleans.
				flags = in.readInt();
				
				// The top bit marks hidden and the next bit marks directional; both are cleared,
				// so Gesture gets only the lower 30 bits. For example, 0xC0000005 gives hidden and
				// directional true and flags 5.
				boolean hidden = (flags & 0x80000000) != 0;
				flags &= 0x7FFFFFFF;
				boolean directional = (flags & 0x40000000) != 0;
				flags &= 0xBFFFFFFF;
				
				// Without includeHidden, hidden templates are dropped.
				if (includeHidden || !hidden) {
					Gesture touchCode = new Gesture(id, samplePointPairs, samplePoints, altSamplePoints, label, flags, hidden, directional);
					touchCodePool.add(touchCode);					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Sorting happens only after every record was read without error.
		touchCodePool.sort();
		return true;
	}

	/**
	 * Closes fos after writing, so the caller must not reuse it; returns true only if both write
	 * and close succeed.
	 */
	public static boolean writeString(String string, FileOutputStream fos) {
		boolean success = false;
		try {
			fos.write(string.getBytes("UTF-8"));
			fos.close();
			success = true;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Same contract as writeString, for raw bytes.
	 */
	public static boolean writeBytes(byte[] b, FileOutputStream fos) {
		boolean success = false;
		try {
			fos.write(b);
			fos.close();
			success = true;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Accepts any OutputStream and closes it after the write. Returns true only when write and
	 * close both succeed, and logs the failure otherwise.
	 */
	public static boolean writeBytesToStream(byte[] b, OutputStream fos)  {
		boolean success = false;
		try {
			fos.write(b);
			fos.close();
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			SdkLog.log(Level.WARNING, "save failed - FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			SdkLog.log(Level.WARNING, "save failed - IOException");
		}
		return success;
	}

	/**
	 * Returns an array the size of the file, or null when the file exceeds int range or reading
	 * fails.
	 */
	public static byte[] readFileBytes(FileInputStream fis) {
		byte[] saved = null;
		try {
			// Arrays are indexed by int, so a file above Integer.MAX_VALUE bytes cannot fit in
			// one.
			long size = fis.getChannel().size();
			if (size > Integer.MAX_VALUE) {
				SdkLog.log(Level.SEVERE, "filesize to large");
				return null;
			}
			byte[] buffer = new byte[(int) size];
			BufferedInputStream buf = new BufferedInputStream(fis);
			// Read until the end of the stream
			while (buf.read(buffer) > 0) {}
			// Closing the buffered wrapper also closes fis.
			buf.close();
			saved = buffer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			SdkLog.log(Level.WARNING, "read failed - FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			SdkLog.log(Level.WARNING, "read failed - IOException");
		}
		return saved;
	}

}
