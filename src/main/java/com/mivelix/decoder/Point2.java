/*
 * A mutable 2D float point. The protected x and y are also read and written directly by classes in
 * this package, so the setters and offsets are not the only way values change. draw and drawWith
 * paint it as a circle of radius 2.5.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mivelix.coreandroid.PaintStyles;

public class Point2 {
	protected float x, y;

	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public Point2(Point2 point) {
		this.x = point.x;
		this.y = point.y;
	}

	public Point2(Touch touch) {
		this.x = touch.x;
		this.y = touch.y;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public void draw(Canvas c) {
		c.drawCircle(x, y, 2.5f, PaintStyles.yellowPaint);
	}

	public void drawWith(Canvas c, Paint paint) {
		c.drawCircle(x, y, 2.5f, paint);
	}
	
	public Point2 clone() {
		// Subclasses override clone so a copy keeps their type, as PenaltyPoint does.
		return new Point2(this);
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public void offsetX(float offset) {
		x += offset;
	}

	public float getY() {
		return y;
	}
	
	public void offsetY(float offset) {
		y += offset;
	}

	public void negateY() {
		y = -y;
	}		

	public void subtractX(float minX) {
		x -= minX;
	}

	public void subtractY(float minY) {
		y -= minY;
	}
	
	@Override
	public String toString() {
		return " {" + x + "," + y + "}";
	}
}
