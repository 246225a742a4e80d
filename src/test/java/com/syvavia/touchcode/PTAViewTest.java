/*
 * Places a PTAView or PTAControl over the left 160 pixels of the screen and replays the alpha code
 * moving out of that strip and back in. RecordingView logs each responder action, and the test
 * object itself receives the control's events through its down, leave and up methods. The last
 * test checks the card and unit conversions on an xhdpi display. Each test starts a new Plugin;
 * stop closes it and takes the view off the shared PTAEventManager.
 */
package com.syvavia.touchcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mivelix.coreandroid.PTAControl;
import com.mivelix.coreandroid.PTAEventManager;
import com.mivelix.coreandroid.PTATouchCodeIObject;
import com.mivelix.coreandroid.PTATouchCodeResponderState;
import com.mivelix.coreandroid.PTAView;
import com.mivelix.coreandroid.TCSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Views on the screen that answer the code's position and the card sizes. */
@RunWith(RobolectricTestRunner.class)
public class PTAViewTest {
	private Plugin plugin;
	private final List<String> calls = new ArrayList<String>();
	private View view;

	/**
	 * Each callback appends a short name to actions, so a test can compare the whole sequence.
	 */
	public static class RecordingView extends PTAView {
		final List<String> actions = new ArrayList<String>();

		public RecordingView(android.content.Context context) {
			super(context);
		}

		public void onTCActionCaptured(View view, PTATouchCodeIObject touchCode) {
			actions.add("Captured");
		}

		public void onTCActionDown(View view, PTATouchCodeIObject touchCode) {
			actions.add("Down");
		}

		public void onTCActionEnter(View view, PTATouchCodeIObject touchCode) {
			actions.add("Enter");
		}

		public void onTCActionChange(View view, PTATouchCodeIObject touchCode) {
			actions.add("Change");
		}

		public void onTCActionLeave(View view, PTATouchCodeIObject touchCode) {
			actions.add("Leave");
		}

		public void onTCActionLost(View view, PTATouchCodeIObject touchCode) {
			actions.add("Lost");
		}

		public void onTCActionUp(View view, PTATouchCodeIObject touchCode) {
			actions.add("Up");
		}
	}

	@Before
	public void start() throws Exception {
		plugin = new Plugin();
	}

	@After
	public void stop() {
		plugin.close();
		// The observer is removed through the shared manager, which outlives the test; view holds
		// whatever the test stored.
		PTAEventManager.sharedManager().removeObserver((PTAView) view);
	}

	/** Puts the view on the left half of the screen. */
	private <T extends View> T place(T view) {
		this.view = view;
		plugin.activity.addContentView(view, new FrameLayout.LayoutParams(160, FrameLayout.LayoutParams.MATCH_PARENT));
		// Runs the pending main-looper work so the view is laid out before any touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** The code put down inside the left half, moved out to the right, back in, and lifted there. */
	private void inOutAndBack(long start) {
		// Centred at (80, 260): x 80 is the middle of the 160-pixel strip, and the code is not
		// turned.
		float[][] inside = Plugin.contacts(Plugin.ALPHA, 80, 260, 0, plugin.xdpi());
		// Only the five lines that put the fingers down are kept; the lift is replaced below.
		List<String> lines = new ArrayList<String>(Plugin.placement(start, inside, 0).subList(0, 5));
		lines.add(Plugin.moment(start + 100, Plugin.shift(inside, 5, 0), Plugin.ids(5)));
		// A shift of 200 moves the centre to x 280, outside the strip.
		lines.add(Plugin.moment(start + 200, Plugin.shift(inside, 200, 0), Plugin.ids(5)));
		lines.add(Plugin.moment(start + 300, Plugin.shift(inside, 5, 0), Plugin.ids(5)));
		// A moment with no ids lifts all five fingers at once.
		lines.add(Plugin.moment(start + 400, Plugin.shift(inside, 5, 0)));
		// A new TouchReplay starts with no fingers down.
		new TouchReplay().play(TCSDK.getView(), lines);
	}

	@Test
	public void viewFollowsTheCodeAgainstItsRect() {
		plugin.init("codepool.xml", "");
		RecordingView view = place(new RecordingView(plugin.activity));
		inOutAndBack(0);
		// Leave and Enter match the moves out of the strip and back in; the final lift inside
		// gives Up.
		assertEquals(Arrays.asList("Captured", "Down", "Change", "Change", "Change", "Lost", "Leave", "Enter",
				"Captured", "Change", "Change", "Change", "Change", "Lost", "Up"), view.actions);
		assertEquals(PTATouchCodeResponderState.TouchCodeResponderUp, view.getRecentState());
		view.actions.clear();
		view.setEnabled(false);
		// Starting at 5000 keeps the event times after the first run's.
		inOutAndBack(5000);
		// A disabled view is expected to get no actions.
		assertEquals(Arrays.asList(), view.actions);
	}

	public void down(View view, PTATouchCodeIObject touchCode) {
		calls.add("down");
	}

	public void leave(View view, PTATouchCodeIObject touchCode) {
		calls.add("leave");
	}

	public void up(View view, PTATouchCodeIObject touchCode) {
		calls.add("up");
	}

	@Test
	public void controlCallsItsListenersAsTheMaskSelects() {
		plugin.init("codepool.xml", "");
		PTAControl control = place(new PTAControl(plugin.activity));
		control.registerControlListener(this, "down", PTAControl.CONTROLEVENT_DOWN);
		// One listener takes both masks, so "leave" is expected for the exit and for the re-entry.
		control.registerControlListener(this, "leave", PTAControl.CONTROLEVENT_DRAG_LEAVE | PTAControl.CONTROLEVENT_DRAG_ENTER);
		control.registerControlListener(this, "up", PTAControl.CONTROLEVENT_UP_INSIDE);
		inOutAndBack(0);
		assertEquals(Arrays.asList("down", "leave", "leave", "up"), calls);
		calls.clear();
		// Removing this drops all three of its registrations.
		control.removeControlListener(this);
		inOutAndBack(5000);
		assertEquals(Arrays.asList(), calls);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void cardSizesFollowTheDisplaysXdpi() {
		// The density is reset to -1 before the view is built, as the values below depend on the
		// xhdpi display.
		PTAEventManager.systemDensity = -1;
		view = new PTAView(plugin.activity);
		// At 320 dpi, 1080 x 680 pixels is 3.375 x 2.125 inches.
		assertArrayEquals(new float[] { 1080, 680 }, PTAEventManager.cardFormatInPixel(PTAEventManager.ID1_FORMAT), 0.01f);
		// 25.4 mm is one inch, which is 320 pixels at xhdpi.
		assertEquals(320, PTAEventManager.sharedManager().convertRealMillimeterToPixel(25.4f), 0.01f);
		// xhdpi has a density of 2, so 10 dp is 20 pixels.
		assertEquals(20, PTAEventManager.sharedManager().convertDpToPixel(10), 0.01f);
		// One inch is 320 pixels, which is 160 dp.
		assertEquals(160, PTAEventManager.sharedManager().convertRealInchToPixelToDP(1), 0.01f);
	}
}
