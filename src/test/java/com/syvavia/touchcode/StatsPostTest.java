/*
 * Catches the plug-in's HTTP reports on a plain socket bound to port 80 of the loopback address
 * and checks their form fields. Each test opens the socket before starting a Plugin, because init
 * posts the device report. receive answers every request with the given body and returns the
 * URL-decoded fields of the first POST to the wanted path. One test checks the device report and
 * the scale answered to it; the other replays a decoded placement and then a three-finger hold
 * that fails.
 */
package com.syvavia.touchcode;

import static org.junit.Assert.assertEquals;

import com.mivelix.coreandroid.DecoderSdk;
import com.mivelix.coreandroid.DeviceInfo;
import com.mivelix.coreandroid.TCSDK;
import com.mivelix.decoder.ScaleMatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device and decode reports, posted to stats.example, which stubs/hosts points at this machine. */
@RunWith(RobolectricTestRunner.class)
public class StatsPostTest {
	private Plugin plugin;
	private ServerSocket stats;

	@Before
	public void start() throws Exception {
		stats = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		// accept gives up after 10 s, so a post that never comes makes the test fail rather than
		// hang.
		stats.setSoTimeout(10000);
		plugin = new Plugin().init("codepool.xml", "");
	}

	@After
	public void stop() throws IOException {
		plugin.close();
		stats.close();
	}

	/** Answers posts until one to the given path comes, and returns that post's form fields. */
	private Map<String, String> receive(String path, String answer) throws IOException {
		// Posts to other paths are answered and skipped until the wanted one arrives.
		while (true) {
			try (Socket socket = stats.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String request = in.readLine();
				int length = 0;
				for (String header = in.readLine(); !header.isEmpty(); header = in.readLine()) {
					if (header.toLowerCase().startsWith("content-length:")) {
						// 15 is the length of "content-length:".
						length = Integer.parseInt(header.substring(15).trim());
					}
				}
				char[] body = new char[length];
				// read can return fewer characters than asked for, so the loop continues until
				// length characters have arrived.
				for (int read = 0; read < length; read += in.read(body, read, length - read)) {
				}
				// Every request is answered before its path is checked, so the client is never
				// left waiting.
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + answer.length()
						+ "\r\nConnection: close\r\n\r\n" + answer).getBytes(StandardCharsets.UTF_8));
				if (request.startsWith("POST " + path + " ")) {
					Map<String, String> fields = new HashMap<String, String>();
					for (String field : new String(body).split("&")) {
						// The limit of 2 keeps any later '=' inside the value.
						String[] nameAndValue = field.split("=", 2);
						fields.put(nameAndValue[0], URLDecoder.decode(nameAndValue[1], "UTF-8"));
					}
					return fields;
				}
			}
		}
	}

	private static String decoded(String base64) {
		// The MIME decoder skips line breaks, such as the newline that base64Encode appends.
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	@Test
	public void initPostsTheDeviceAndAppliesTheAnsweredScale() throws Exception {
		// The answer "OK;1.5" carries the scale that the test expects below.
		Map<String, String> device = receive("/dev.php", "OK;1.5");
		assertEquals(DeviceInfo.getSignature(), decoded(device.get("dv")));
		assertEquals(DeviceInfo.getHeight() + " " + DeviceInfo.getWidth(), device.get("rx") + " " + device.get("ry"));
		assertEquals(DeviceInfo.getXdpi() + " " + DeviceInfo.getYdpi(), device.get("dx") + " " + device.get("dy"));
		assertEquals(DeviceInfo.hasMultitouch() + " 3.01a", device.get("jh") + " " + device.get("vs"));
		Field engine = DecoderSdk.class.getDeclaredField("decodeEngine");
		engine.setAccessible(true);
		Field scaler = engine.getType().getDeclaredField("scaler");
		scaler.setAccessible(true);
		// The scaler is reached by reflection, through the static decodeEngine field.
		ScaleMatcher scale = (ScaleMatcher) scaler.get(engine.get(null));
		// Polls for up to 100 × 50 ms = 5 s, because the scale is expected to arrive after the
		// answer rather than at once.
		for (int wait = 0; wait < 100 && scale.getScale() == null; wait++) {
			Thread.sleep(50);
		}
		assertEquals(1.5f, scale.getScale(), 0);
	}

	@Test
	public void decodeAndFailedGesturePostEvents() throws Exception {
		// Alpha centred at (160, 235), put down and held for one decodable frame.
		float[][] alpha = Plugin.contacts(Plugin.ALPHA, 160, 235, 0, plugin.xdpi());
		new TouchReplay().play(TCSDK.getView(), Plugin.placement(0, alpha, 1));
		Map<String, String> event = receive("/event.php", "OK");
		assertEquals("101 alpha", event.get("nn") + " " + decoded(event.get("tt")));
		// xdpi / 254 is the factor that contacts uses to turn the code's units into pixels.
		assertEquals(plugin.xdpi() / 254, Float.parseFloat(event.get("as")), 0.01);
		List<String> lines = new ArrayList<String>();
		lines.add(Plugin.moment(5000, alpha, 0));
		lines.add(Plugin.moment(5010, alpha, 0, 1));
		lines.add(Plugin.moment(5020, alpha, 0, 1, 2));
		// Three fingers go down at 5000 to 5020 and move by one pixel at 5600.
		lines.add(Plugin.moment(5600, Plugin.shift(alpha, 1, 0), 0, 1, 2));
		TouchReplay screen = new TouchReplay();
		screen.play(TCSDK.getView(), lines);
		// The fingers are held for 3 s before the lift below.
		Thread.sleep(3000);
		// A moment with no ids lifts all three fingers.
		screen.play(TCSDK.getView(), Arrays.asList(Plugin.moment(5700, alpha)));
		event = receive("/event.php", "OK");
		// The failed gesture is expected as number 0, with a text that counts three points at its
		// peak.
		assertEquals("0 FAILED peakPoints=3", event.get("nn") + " " + decoded(event.get("tt")));
	}
}
