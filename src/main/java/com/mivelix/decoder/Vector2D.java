/*
 * Mutable 2D vector built on Point2 that caches its length: mutators mark the cached magnitude
 * stale, and getMagnitude or normalize recompute it on demand. It also supplies angles, rotation,
 * scaling, copying and canvas drawing.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mivelix.coreandroid.PaintStyles;

/**
 *	A 2d vector including computation routines.
 */
public class Vector2D extends Point2 {
	public static final Vector2D UNIT_X = new Vector2D(1, 0);

	// lazily computed
	private boolean magnitudeStale;
	private float magnitude;

	public Vector2D(float x, float y) {
		super(x, y);
		magnitudeStale = true;
	}

	public Vector2D(float startX, float startY, float endX, float endY) {
		// Points from start to end; (1,1) to (4,5) gives (3,4), magnitude 5.
		super(endX - startX, endY - startY);
		magnitudeStale = true;
	}

	public Vector2D(Vector2D other) {
		super(other.x, other.y);
		// The cache and its flag are copied too, so a duplicate needs no recomputation.
		magnitude = other.magnitude;
		magnitudeStale = other.magnitudeStale;
	}

	public float angleTo(Vector2D other) {
		// Equal vectors skip acos, whose argument could round above 1 and give NaN; a zero-length
		// vector otherwise divides by zero.
		return (this.x == other.x && y == other.y)? 
				0: 
					(float) Math.acos((this.x * other.x + y * other.y) / (getMagnitude() * other.getMagnitude()));
	}

	public void set(float startX, float startY, float endX, float endY) {
		this.x = endX - startX;
		this.y = endY - startY;
		magnitudeStale = true;
	}

	/**
	 * Draws this vector starting at the given point.
	 */
	public void drawVector(Canvas canvas, Point2 point) {
		canvas.drawLine(point.x, point.y, point.x + this.x, point.y + this.y, PaintStyles.redTextPaint);
	}

	public void drawLabeled(Canvas canvas, Point2 anchor, String label, Paint paint) {
		canvas.drawCircle(anchor.x, anchor.y, 5, paint); // show anchor point

		canvas.drawLine(anchor.x, anchor.y, anchor.x + this.x, anchor.y + this.y, paint);
		canvas.drawText(label + " " + this.toString(), anchor.x + this.x, anchor.y +
				this.y + PaintStyles.redTextPaint.getTextSize(), paint); // label slightly below point
	}

	@Override
	public Point2 clone() {
		return duplicate();
	}

	@Override
	public void offsetX(float offsetValue) {
		this.x += offsetValue;
		magnitudeStale = true;
	}

	@Override
	public void offsetY(float offsetValue) {
		this.y += offsetValue;
		magnitudeStale = true;
	}

	@Override
	public void subtractX(float subtractAmount) {
		this.x -= subtractAmount;
		magnitudeStale = true;
	}

	@Override
	public void subtractY(float subtractAmount) {
		this.y -= subtractAmount;
		magnitudeStale = true;
	}

	public float getAngle() {
		// Arguments are passed as (x, y), so the angle is measured from the y axis: (0,1) gives 0
		// and (1,0) gives pi/2.
		return (float) Math.atan2(this.x, this.y);
	}

	/**
	 *	rotate around origin based on angle in radians
	 */
	public void rotate(float radians) {
		final float originalX = x;
		final float originalY = y;
		final float sin = (float) Math.sin(radians);
		final float cos = (float) Math.cos(radians);
		// The magnitude flag is left alone because rotation keeps the length, up to float
		// rounding.
		x = originalX * cos - originalY * sin;
		y = originalX * sin + originalY * cos;
	}

	public void normalize() {
		if (magnitudeStale) {
			magnitude = (float) Math.sqrt(x * x + y * y);
			magnitudeStale = false;
		}
		// A zero vector yields NaN components here.
		this.x /= magnitude;
		this.y /= magnitude;
		// The length is now about 1 but is recomputed on the next request.
		magnitudeStale = true;
	}

	public void scale(float scale) {
		this.x *= scale;
		this.y *= scale;
		magnitudeStale = true;
	}

	public float getMagnitude() {
		if (magnitudeStale) {
			magnitude = (float)Math.sqrt(x * x + y * y);
			magnitudeStale = false;
		}
		return magnitude;
	}

	public Vector2D duplicate() {
		return new Vector2D(this);
	}

	@Override
	public String toString() {
		// Prints the cached magnitude, which is 0 or outdated if getMagnitude has not run since
		// the last change.
		return " {" + x + "," + y + "} magnitude=" + magnitude;
	}

}
