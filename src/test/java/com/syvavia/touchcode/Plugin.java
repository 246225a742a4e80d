package com.syvavia.touchcode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivelix.coreandroid.DecoderSdk;
import com.mivelix.coreandroid.PTAEventManager;
import com.mivelix.coreandroid.TCSDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The plug-in started as Unity and the game's script start it, with what the game receives. The
 * SDK keeps its core in static fields, which would outlive a test: each Plugin starts a new one.
 */
class Plugin {
	static final float[][] ALPHA = { { 290, 270 }, { 250, 430 }, { 450, 240 }, { 430, 590 }, { 150, 110 } };
	static final float[][] GAMMA = { { 100, 90 }, { 440, 410 }, { 210, 240 }, { 360, 560 }, { 220, 440 } };

	final MainActivity activity;
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	Plugin() throws Exception {
		for (Object[] field : new Object[][] { { TCSDK.class, "core", null }, { DecoderSdk.class, "initialized", false } }) {
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, field[2]);
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.setOut(new PrintStream(out, true));
	}

	Plugin init(String codepool, String key) {
		activity.touchcode.Init(codepool, key);
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** The messages sent to the game since the last call, as "object.method(message)". */
	List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (String line : out.toString().split("\n")) {
			if (line.startsWith("UnitySendMessage ")) {
				messages.add(line.substring(17));
			}
		}
		out.reset();
		return messages;
	}

	/** Also puts back the process-wide settings that a test may have changed. */
	void close() {
		System.setOut(stdout);
		activity.touchcode.DeInit();
		TCSDK.setFireDecodeEventOnceOnly(true);
		PTAEventManager.sharedManager().setEnabled(true);
	}

	/** A moment of a touch file: the time, then the given contacts with their ids. */
	static String moment(long time, float[][] contacts, int... ids) {
		StringBuilder line = new StringBuilder().append(time);
		for (int id : ids) {
			line.append(' ').append(id).append(':').append(contacts[id][0]).append(',').append(contacts[id][1]);
		}
		return line.toString();
	}

	/** A code's five contacts in pixels at the display's xdpi, centred on (x, y), turned by degrees. */
	static float[][] contacts(float[][] code, float x, float y, double degrees, float xdpi) {
		float cx = 0, cy = 0;
		for (float[] p : code) {
			cx += p[0] / 5;
			cy += p[1] / 5;
		}
		double sin = Math.sin(Math.toRadians(degrees)), cos = Math.cos(Math.toRadians(degrees));
		float[][] contacts = new float[5][];
		for (int i = 0; i < 5; i++) {
			double dx = (code[i][0] - cx) * xdpi / 254, dy = (code[i][1] - cy) * xdpi / 254;
			contacts[i] = new float[] { (float) (x + dx * cos - dy * sin), (float) (y + dx * sin + dy * cos) };
		}
		return contacts;
	}

	/**
	 * A placement starting at the given time: the five contacts put down one by one, held for the
	 * given number of decodable frames (500 ms apart, each nudged by a pixel so that it is a move),
	 * then lifted one by one.
	 */
	static List<String> placement(long start, float[][] contacts, int frames) {
		List<String> lines = new ArrayList<String>();
		for (int n = 1; n <= 5; n++) {
			lines.add(moment(start + n * 10, contacts, ids(n)));
		}
		for (int f = 1; f <= frames; f++) {
			lines.add(moment(start + f * 500 + 50, shift(contacts, f % 2, 0), ids(5)));
		}
		long end = start + frames * 500 + 100;
		for (int n = 4; n >= 0; n--) {
			lines.add(moment(end + (4 - n) * 10, contacts, ids(n)));
		}
		return lines;
	}

	static float[][] shift(float[][] contacts, float dx, float dy) {
		float[][] moved = new float[contacts.length][];
		for (int i = 0; i < contacts.length; i++) {
			moved[i] = new float[] { contacts[i][0] + dx, contacts[i][1] + dy };
		}
		return moved;
	}

	static int[] ids(int count) {
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = i;
		}
		return ids;
	}

	float xdpi() {
		return activity.getResources().getDisplayMetrics().xdpi;
	}
}
