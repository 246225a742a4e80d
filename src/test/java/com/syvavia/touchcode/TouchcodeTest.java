/*
 * Drives the plug-in under Robolectric the way the game starts it: each test builds a fresh
 * Plugin, calls init with a codepool name and a key, replays touch lines onto a view through
 * TouchReplay, and checks the messages the plug-in sent back. Decoder state is read through static
 * calls on DecoderSdk, TCSDK and PTAEventManager after a replay. The results helper splits decode
 * results from tracking events. The plug-in is closed after every test.
 */
package com.syvavia.touchcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.mivelix.coreandroid.DecoderSdk;
import com.mivelix.coreandroid.OverlayBitmap;
import com.mivelix.coreandroid.PTAEventManager;
import com.mivelix.coreandroid.TCSDK;
import com.mivelix.decoder.DecodeManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in as Unity starts it: Init, decoding, tracking, DeInit and the overlay. */
@RunWith(RobolectricTestRunner.class)
public class TouchcodeTest {
	private Plugin plugin;

	@Before
	public void start() throws Exception {
		plugin = new Plugin();
	}

	@After
	public void stop() {
		// Closes only the plug-in held in the field at the end, so a test that swaps in a new
		// Plugin must close the old one itself.
		plugin.close();
	}

	@Test
	public void initLaysTheDecoderOverTheScreen() {
		plugin.init("codepool.xml", "");
		assertTrue(DecoderSdk.isInitialized());
		assertEquals("3.01a", TCSDK.getVersion());
		assertSame(plugin.activity.getWindow().getDecorView(), TCSDK.getView().getParent());
		assertEquals("[TCPanel.logFromAndroid(TCSDK::Debug run.)]", plugin.messages().toString());
	}

	@Test
	public void initWithAMissingCodepoolOrKeyTellsTheGame() throws Exception {
		plugin.init("missing.xml", "");
		assertFalse(DecoderSdk.isInitialized());
		assertTrue(plugin.messages().contains("TCPanel.logFromAndroid(TCSDK::Error Touchcode SDK init fail, "
				+ "don't find or error init with: missing.xml)"));
		// DeInit comes before the second init, so the retry with a valid codepool starts from an
		// uninitialised decoder.
		plugin.activity.touchcode.DeInit();
		plugin.init("codepool.xml", "");
		assertTrue(DecoderSdk.isInitialized());
		plugin.close();
		// createTempFile makes a real but empty file, so init gets an existing path that still
		// cannot load; the failure message must name that exact path.
		String raw = java.io.File.createTempFile("codepool", ".raw").getPath();
		// init returns the plug-in, which lets the new instance be built and initialised in one
		// expression, here with a null key.
		plugin = new Plugin().init(raw, null);
		assertFalse(DecoderSdk.isInitialized());
		assertTrue(plugin.messages().contains("TCPanel.logFromAndroid(TCSDK::Error Touchcode SDK init fail, "
				+ "don't find or error init with: " + raw + ")"));
	}

	private static final String ALPHA = "PTResponder.didReceiveUnsafeResult(101)";
	private static final String GAMMA = "PTResponder.didReceiveUnsafeResult(103)";

	private float[][] alpha() {
		// The same arguments as the contacts for GAMMA in later tests, so the code's position and
		// fourth argument stay fixed and only the code differs.
		return Plugin.contacts(Plugin.ALPHA, 160, 235, 0, plugin.xdpi());
	}

	private List<String> play(View view, List<String> lines) {
		new TouchReplay().play(view, lines);
		return plugin.messages();
	}

	/**
	 * Keeps only decode results, in order: [capturedTouchCode(), didReceiveUnsafeResult(101),
	 * lostTouchCode()] gives [didReceiveUnsafeResult(101)].
	 */
	private static List<String> results(List<String> messages) {
		List<String> results = new ArrayList<String>();
		for (String message : messages) {
			if (message.startsWith("PTResponder.didReceiveUnsafeResult")) {
				results.add(message);
			}
		}
		return results;
	}

	@Test
	public void decodesEachCodeOncePerPlacement() {
		plugin.init("codepool.xml", "");
		List<String> lines = new ArrayList<String>(Plugin.placement(0, alpha(), 3));
		// The second placement starts at 5000, after the first, and each of the three frames per
		// placement must yield one result per code.
		lines.addAll(Plugin.placement(5000, Plugin.contacts(Plugin.GAMMA, 160, 235, 0, plugin.xdpi()), 3));
		assertEquals(Arrays.asList(ALPHA, GAMMA), results(play(TCSDK.getView(), lines)));
		assertEquals(103, DecoderSdk.getResult().template.getNumber());
		assertEquals(103, DecoderSdk.getBestFit().source.template.getNumber());
		assertEquals(5, DecoderSdk.getActivePointers());
	}

	@Test
	public void decodesEveryFrameUnlessOnceOnly() {
		plugin.init("codepool.xml", "");
		// With once-only off, each of the three frames in the placement reports ALPHA.
		TCSDK.setFireDecodeEventOnceOnly(false);
		assertEquals(Arrays.asList(ALPHA, ALPHA, ALPHA), results(play(TCSDK.getView(), Plugin.placement(0, alpha(), 3))));
		// Strict mode is switched on while once-only is still off, and the same three-frame
		// placement then reports ALPHA once.
		DecoderSdk.setStrictMode(true);
		assertEquals(Arrays.asList(ALPHA), results(play(TCSDK.getView(), Plugin.placement(5000, alpha(), 3))));
	}

	@Test
	public void decodesACardTurnedEitherWay() {
		plugin.init("codepool.xml", "");
		// The fourth argument is -8 here and 8 below; both placements must decode as ALPHA.
		List<String> lines = new ArrayList<String>(Plugin.placement(0, Plugin.contacts(Plugin.ALPHA, 160, 235, -8, plugin.xdpi()), 1));
		lines.addAll(Plugin.placement(5000, Plugin.contacts(Plugin.ALPHA, 160, 235, 8, plugin.xdpi()), 1));
		assertEquals(Arrays.asList(ALPHA, ALPHA), results(play(TCSDK.getView(), lines)));
	}

	@Test
	public void rebuildsLiftedContacts() {
		plugin.init("codepool.xml", "");
		float[][] contacts = alpha();
		// A placement with zero frames, cut to its first five lines, then followed by hand-made
		// moments that drop contacts and shift the rest.
		List<String> lines = new ArrayList<String>(Plugin.placement(0, contacts, 0).subList(0, 5));
		lines.add(Plugin.moment(100, contacts, 0, 1, 2, 3));
		lines.add(Plugin.moment(120, contacts, 0, 1, 2));
		lines.add(Plugin.moment(600, Plugin.shift(contacts, 1, 1), 0, 1, 2));
		assertEquals(Arrays.asList(ALPHA), results(play(TCSDK.getView(), lines)));
		assertTrue(DecoderSdk.isExtended());
	}

	@Test
	public void tracksTheCodeUntilItIsLost() {
		// The messages from init are taken here and dropped, so play returns only what the replay
		// adds.
		plugin.init("codepool.xml", "").messages();
		List<String> events = play(TCSDK.getView(), Plugin.placement(0, alpha(), 2));
		events.removeAll(results(events));
		assertEquals("PTResponder.capturedTouchCode()", events.get(0));
		assertEquals("PTResponder.lostTouchCode()", events.get(events.size() - 1));
		for (String event : events.subList(1, events.size() - 1)) {
			assertEquals("PTResponder.changedTouchCode()", event);
		}
		// The whole message list is compared here, not results, so with events disabled no
		// captured, changed or lost event may appear.
		PTAEventManager.sharedManager().setEnabled(false);
		assertEquals(Arrays.asList(ALPHA), play(TCSDK.getView(), Plugin.placement(5000, alpha(), 2)));
	}

	@Test
	public void deInitTakesTheDecoderOffTheScreen() {
		plugin.init("codepool.xml", "");
		View screen = plugin.activity.getWindow().getDecorView();
		assertTrue(play(screen, Plugin.placement(0, alpha(), 1)).contains(ALPHA));
		plugin.activity.touchcode.DeInit();
		assertEquals(null, TCSDK.getView().getParent());
		// The result of messages() is dropped, so the assertion below sees only what play returns.
		plugin.messages();
		assertEquals(Arrays.asList(), play(screen, Plugin.placement(5000, alpha(), 1)));
		plugin.init("codepool.xml", "");
		assertEquals(Arrays.asList(ALPHA), results(play(screen, Plugin.placement(10000, alpha(), 3))));
	}

	@Test
	public void overlayDrawsTheTouchesAndResetRendersTheFit() throws Exception {
		plugin.init("codepool.xml", "");
		float[][] contacts = alpha();
		play(TCSDK.getView(), Plugin.placement(0, contacts, 1));
		final List<String> circles = new ArrayList<String>();
		// The Canvas subclass records the centre of every circle drawn instead of painting it, as
		// "x,y" strings.
		TCSDK.getView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				circles.add(x + "," + y);
			}
		});
		for (float[] contact : contacts) {
			// The same float-to-string concatenation is used on both sides, so the check needs
			// exact coordinates.
			assertTrue(circles.contains(contact[0] + "," + contact[1]));
		}
		DecoderSdk.reset();
		// decodeEngine is private and static, so it is read with setAccessible and get(null).
		Field engine = DecoderSdk.class.getDeclaredField("decodeEngine");
		engine.setAccessible(true);
		OverlayBitmap overlay = ((DecodeManager) engine.get(null)).getOverlay();
		Field bitmap = OverlayBitmap.class.getDeclaredField("bitmap");
		bitmap.setAccessible(true);
		// the first contact of the code, matched with no penalty, is green
		assertEquals(0xff00ff28, ((Bitmap) bitmap.get(overlay)).getPixel(290, 270));
	}
}
