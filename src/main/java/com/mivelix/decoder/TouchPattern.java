/*
 * Captures the touches seen at one time. The constructor takes the centroid, bubble-sorts the
 * given array in place by descending score, sums the scores and records the id of a pointer-up
 * touch as anchor. The getters return these values, and the draw methods paint each touch and the
 * center.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import com.mivelix.coreandroid.PaintStyles;

public class TouchPattern {
	private final long time;
	private final Touch[] touches;
	private final Point2 center;
	private float score = 0.0f; // summed score of all touches
	private long anchorId;

	public TouchPattern(long time, Touch[] touches) {
		this.time = time;
		this.touches = touches;
		center = Geometry.centroid(touches);
		anchorId = -1;
		try {
			int length = touches.length - 1;
			boolean swapped = true;
			// Sorts the caller's array itself, so whoever passed touches sees them reordered.
			while (swapped) { // sort touches by descending score
				swapped = false;
				for (int i=0; i<length; i++) {
					if (touches[i].getScore() < touches[i+1].getScore()) {
						Touch temp = touches[i];
						touches[i] = touches[i+1];
						touches[i+1] = temp;
						swapped = true;
					}
				}
			}
			for (int i=0; i<touches.length; i++) {
				score += touches[i].getScore();
				// With several pointer-up touches, the last in sorted order wins; anchorId stays -1
				// when there is none.
				if (touches[i].getAction().action == TouchAction.POINTER_UP) {
					anchorId = touches[i].getTouchId();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public final long getTime() {
		return time;
	}

	/**
	 * Linear search by touch id, returning the first match or null.
	 */
	public Touch getTouch(long touchId) {
		Touch touchFound = null;
		for (int i = 0; i < touches.length; ++i) {
			Touch t = touches[i];
			if (t.getTouchId() == touchId) {
				touchFound = t;
				break;
			}
		}
		return touchFound;
	}

	public void drawTouches(Canvas canvas) {
		int i = 0, max = this.touches.length;
		while (i < max) {
			// Touches past the number of level paints reuse the last one; with 3 paints, touch 5
			// uses paint 2.
			int levelPaintIndex = i < PaintStyles.levelPaints.length? i: PaintStyles.levelPaints.length - 1;
			this.touches[i].drawLabel(canvas, PaintStyles.levelPaints[levelPaintIndex]);
			++i;
		}
	}

	public final Point2 getCenter() {
		return center;
	}

	public void draw(Canvas canvas) {
		int i = 0, max = this.touches.length;
		while (i < max) {
			this.touches[i].draw(canvas);
			++i;
		}
		this.center.draw(canvas);
	}

	public final Touch[] getTouches() {
		return touches;
	}

	public float getScore() {
		return score;
	}

	public long getAnchorId() {
		return anchorId;
	}

	@Override
	public String toString() {
		String result = "TPN time=" + time + " center=" + center + " score=" + score + " touches=";
		for (int i = 0; i < touches.length; ++i) {
			Touch touch = touches[i];
			result += "\n " + touch;
		}
		return result;
	}

}
