/*
 * A Vector2D tagged with an id and a score, drawn in debug views as a line with a text label.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import com.mivelix.coreandroid.PaintStyles;

public class ScoredPoint extends Vector2D {
	
	private float score;
	private long id;
	
	public ScoredPoint(long id, float score, float x, float y) {
		super(x, y);
		this.id = id;
		this.score = score;
	}
	
	public float getScore() {
		return score;
	}
	
	@Override
	public void drawVector(Canvas canvas, Point2 samplePoint) {
		// The line runs from samplePoint against the vector's direction: vector (10,0) at sample
		// (100,50) ends at (90,50), and the label sits one text height below that end.
		float invX = -x;
		float invY = -y;
		canvas.drawLine(samplePoint.x, samplePoint.y, samplePoint.x + invX, samplePoint.y + invY, PaintStyles.redTextPaint);
		float yy = samplePoint.y + invY + PaintStyles.redTextPaint.getTextSize();
		canvas.drawText("id: " + this.id + " score: " + this.score + " {" + this.x + "," + this.y + "}", samplePoint.x + invX, yy, PaintStyles.redTextPaint);
	}
	
	public long getId() {
		return id;
	}
	
	@Override
	public String toString() {
		return " {" + x + "," + y + "} id=" + id + " score=" + score;
	}
}
