package com.syvavia.touchcode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mivelix.coreandroid.PTAControl;
import com.mivelix.coreandroid.PTATouchCodeIObject;
import com.mivelix.coreandroid.TCSDK;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host's part for the plug-in under Robolectric, as Unity and a game would on a device:
 * starts MainActivity, calls Touchcode.Init(codepool, key) on its Touchcode, puts a PTAControl on
 * the left half of the screen with a listener for every control event, and replays a touch file
 * onto the decoder's view as the touch screen would. It prints what the game receives (the Unity
 * stand-in's lines) and the control's events. Not one of the tests; run it with
 * mvn -q test -Dtest=TouchReplay -Dcodepool=codepool.xml -Dtouches=example/alpha.txt
 * adding -Dkey=<hex> for a .bin or .raw codepool; without it the key is null, as from a game that
 * has none.
 *
 * A touch file holds one line per moment: the event time in ms, then id:x,y for each finger down
 * at that moment, in pixels of the screen. Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchReplay {
	/** The fingers down, by id, as the last moment left them. */
	private final TreeMap<Integer, float[]> down = new TreeMap<Integer, float[]>();
	private long downTime = 0;

	@Test
	public void replay() throws IOException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.touchcode.Init(System.getProperty("codepool", "codepool.xml"), System.getProperty("key"));
		PTAControl control = new PTAControl(activity);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		activity.addContentView(control, new FrameLayout.LayoutParams(width / 2, FrameLayout.LayoutParams.MATCH_PARENT));
		String[] events = { "DOWN", "DRAG_INSIDE", "DRAG_OUTSIDE", "DRAG_ENTER", "DRAG_LEAVE", "UP_INSIDE",
				"UP_OUTSIDE", "VALUE_CHANGED" };
		for (int bit = 0; bit < events.length; bit++) {
			control.registerControlListener(this, "on" + events[bit], 1 << bit);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (TCSDK.getView() == null) {
			System.out.println("No decoder view: Init failed, so the touches reach none");
			return;
		}
		play(TCSDK.getView(), Files.readAllLines(Paths.get(System.getProperty("touches"))));
	}

	/**
	 * Turns each change between two moments into the MotionEvents Android delivers: a MOVE for the
	 * fingers that moved, then POINTER_UP (UP for the last finger) for each lifted finger, then DOWN
	 * (POINTER_DOWN after the first) for each new one. Pointers are ordered by id, as Android orders
	 * them. Each call goes on from the moment the last one ended with.
	 */
	public void play(View view, List<String> lines) {
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\\s+");
			long time = Long.parseLong(fields[0]);
			TreeMap<Integer, float[]> next = new TreeMap<Integer, float[]>();
			for (int f = 1; f < fields.length; f++) {
				String[] idAndPoint = fields[f].split(":");
				String[] xy = idAndPoint[1].split(",");
				next.put(Integer.valueOf(idAndPoint[0]), new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) });
			}
			boolean moved = false;
			for (Map.Entry<Integer, float[]> finger : next.entrySet()) {
				float[] old = down.get(finger.getKey());
				if (old != null && (old[0] != finger.getValue()[0] || old[1] != finger.getValue()[1])) {
					down.put(finger.getKey(), finger.getValue());
					moved = true;
				}
			}
			if (moved) {
				send(view, time, MotionEvent.ACTION_MOVE);
			}
			for (Integer id : down.keySet().toArray(new Integer[0])) {
				if (!next.containsKey(id)) {
					int index = down.headMap(id).size();
					int action = down.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP
							| (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					send(view, time, action);
					down.remove(id);
				}
			}
			for (Map.Entry<Integer, float[]> finger : next.entrySet()) {
				if (!down.containsKey(finger.getKey())) {
					down.put(finger.getKey(), finger.getValue());
					int index = down.headMap(finger.getKey()).size();
					if (down.size() == 1) {
						downTime = time;
					}
					int action = down.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN
							| (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					send(view, time, action);
				}
			}
		}
	}

	private void send(View view, long time, int action) {
		int count = down.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int i = 0;
		for (Map.Entry<Integer, float[]> finger : down.entrySet()) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = finger.getKey();
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = finger.getValue()[0];
			coords[i].y = finger.getValue()[1];
			i++;
		}
		MotionEvent event = MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void print(String event, PTATouchCodeIObject touchCode) {
		System.out.println("PTAControl " + event + " at " + touchCode.getPosition().x + "," + touchCode.getPosition().y);
	}

	public void onDOWN(View view, PTATouchCodeIObject touchCode) {
		print("DOWN", touchCode);
	}

	public void onDRAG_INSIDE(View view, PTATouchCodeIObject touchCode) {
		print("DRAG_INSIDE", touchCode);
	}

	public void onDRAG_OUTSIDE(View view, PTATouchCodeIObject touchCode) {
		print("DRAG_OUTSIDE", touchCode);
	}

	public void onDRAG_ENTER(View view, PTATouchCodeIObject touchCode) {
		print("DRAG_ENTER", touchCode);
	}

	public void onDRAG_LEAVE(View view, PTATouchCodeIObject touchCode) {
		print("DRAG_LEAVE", touchCode);
	}

	public void onUP_INSIDE(View view, PTATouchCodeIObject touchCode) {
		print("UP_INSIDE", touchCode);
	}

	public void onUP_OUTSIDE(View view, PTATouchCodeIObject touchCode) {
		print("UP_OUTSIDE", touchCode);
	}

	public void onVALUE_CHANGED(View view, PTATouchCodeIObject touchCode) {
		print("VALUE_CHANGED", touchCode);
	}
}
