/*
 * Holds the drawing constants and shared Paint objects for the decoder overlay. The Paints exist
 * from class load but carry default styling until initPaints() runs, which DecoderSdk.initialize()
 * calls before marking the SDK initialized. Every caller shares these static objects, so restyling
 * one changes it everywhere.
 */
package com.mivelix.coreandroid;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class PaintStyles {
	
	public static final float penWidth = 2.5f;

	public static final float buttonSize = 40;

	public static final float screenWidth = 539.8f;

	public static final float screenHeight = 856;

	public static final float margin = 20;

	public static final Paint yellowPaint = new Paint();
	public static final Paint greenOutlinePaint = new Paint();
	public static final Paint redTextPaint = new Paint();
	public static final Paint whiteOutlinePaint = new Paint();
	/**
	 * Holds five highlight levels, indexed 0 to 4. Each entry stays null until initPaints() fills
	 * it.
	 */
	public static final Paint[] levelPaints = new Paint[5];
	/**
	 * Not final. Spans 539.8 by 856 starting at the origin, built from the two constants above.
	 */
	public static RectF screenRect = new RectF(0, 0, screenWidth, screenHeight);
	public static final Paint whiteTextPaint = new Paint();
	public static final Paint redOutlinePaint = new Paint();
	public static final Paint blueOutlinePaint = new Paint();
	public static final Paint greenThickPaint = new Paint();
	public static final Paint redFillPaint = new Paint();

	/**
	 * sets the paint styles to default values.
	 */
	public static void initPaints() {
		// A second call restyles the single Paints in place but swaps in fresh levelPaints
		// objects.
		yellowPaint.setColor(Color.YELLOW);
		greenOutlinePaint.setColor(Color.argb(255, 100, 255, 100));
		greenOutlinePaint.setStrokeWidth(1);
		greenOutlinePaint.setStyle(Paint.Style.STROKE);
		redTextPaint.setColor(Color.RED);
		redTextPaint.setStrokeWidth(2);
		redTextPaint.setTextSize(16);
		whiteOutlinePaint.setColor(Color.WHITE);
		whiteOutlinePaint.setStrokeWidth(2);
		whiteOutlinePaint.setStyle(Paint.Style.STROKE);
		// highlight levels
		levelPaints[0] = new Paint();
		levelPaints[0].setStyle(Paint.Style.STROKE);
		levelPaints[0].setStrokeWidth(4);
		// Colours run from green at level 0 through yellow at level 2 to red at level 4.
		levelPaints[0].setARGB(255, 20, 255, 20);
		levelPaints[1] = new Paint();
		levelPaints[1].setStyle(Paint.Style.STROKE);
		levelPaints[1].setStrokeWidth(4);
		levelPaints[1].setARGB(255, 80, 150, 20);
		levelPaints[2] = new Paint();
		levelPaints[2].setStyle(Paint.Style.STROKE);
		levelPaints[2].setStrokeWidth(4);
		levelPaints[2].setARGB(255, 255, 255, 20);
		levelPaints[3] = new Paint();
		levelPaints[3].setStyle(Paint.Style.STROKE);
		levelPaints[3].setStrokeWidth(4);
		levelPaints[3].setARGB(255, 150, 80, 20);
		levelPaints[4] = new Paint();
		levelPaints[4].setStyle(Paint.Style.STROKE);
		levelPaints[4].setStrokeWidth(4);
		levelPaints[4].setARGB(255, 255, 20, 20);

		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setTextSize(16);
		// No stroke width is set for these outline paints, so they keep Paint's default width of
		// 0, a one-pixel hairline.
		redOutlinePaint.setColor(Color.RED);
		redOutlinePaint.setStyle(Paint.Style.STROKE);
		blueOutlinePaint.setColor(Color.BLUE);
		blueOutlinePaint.setStyle(Paint.Style.STROKE);
		greenThickPaint.setColor(Color.GREEN);
		greenThickPaint.setStrokeWidth(4);
		redFillPaint.setColor(Color.RED);
	}

}
