/*
 * Holds one template comparison from PreFitter: the sorted pairwise deltas of the touched points,
 * the template, the per-delta differences and their sum totalDiff. compareTo orders results by
 * ascending totalDiff, so the best match sorts first. The draw methods paint the points and a
 * strip of tick marks for the deltas.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import com.mivelix.coreandroid.PaintStyles;

public class FitResult implements Comparable {

	public final float[] sortedDeltas;
	public final float totalDelta;
	public Gesture template;
	public float[] diffs;
	public float totalDiff;
	public Point2[] points;
	public float baseline;

	public FitResult(float[] deltas, float totalDelta, Gesture template,
			float[] diffs, float totalDiff, float baseline, Point2[] points) {
		this.sortedDeltas = deltas;
		this.totalDelta = totalDelta;
		this.template = template;
		this.diffs = diffs;
		this.totalDiff = totalDiff;
		this.baseline = baseline;
		this.points = points;
	}

	public int compareTotalDiff(FitResult o) {
		if (this.totalDiff < o.totalDiff) {
			return -1;
		} else if (this.totalDiff > o.totalDiff) {
			return 1;
		}
		return 0;
	}
	
	public void drawPoints(Canvas canvas) {
		for (int p = 0; p < points.length; p++) {
			points[p].draw(canvas);
		}		
	}
	
	public void drawDeltas(Canvas canvas) {
		// Scales the deltas so they span 500 pixels; because sortedDeltas sums to totalDelta as
		// PreFitter builds it, the last tick lands at x 550. For example, deltas 100 and 300 give
		// unitWidth 1.25.
		float unitWidth = 500/this.totalDelta;
		float x = 0f;
		for (int d = 0; d < this.sortedDeltas.length; d++) {
			x += (sortedDeltas[d]*unitWidth);
			canvas.drawLine(50 + x, 50, 50 + x, 150, PaintStyles.redFillPaint);
		}		
	}

	@Override
	public int compareTo(Object o) {
		return compareTotalDiff((FitResult) o);
	}

	@Override
	public String toString() {
		return "totalDiff=" + totalDiff + " totalDelta=" + totalDelta + " "
				+ template.toString();
	}
}
