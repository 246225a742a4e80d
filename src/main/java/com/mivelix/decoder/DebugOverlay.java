/*
 * Holds touches and vectors that other code assigns to the public fields. draw paints on the given
 * canvas only those that are set, for on-screen debugging of touch tracking.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import com.mivelix.coreandroid.DeviceInfo;
import com.mivelix.coreandroid.PaintStyles;

public class DebugOverlay {
	public Touch touch;
	public float angle;
	
	public Touch reference;
	public Touch lastTouch;
	
	public Vector2D refTouchMarker;
	public Vector2D lostTouchMarker;
	
	public Touch candidate;
	public Touch latest;
	
	public Vector2D latestMarker;
	public Vector2D rebuildMarker;
	
	public Touch rebuildSample;
	
	public void draw(Canvas canvas) {
		if (touch != null) {
			// The circle radius of 20 is multiplied by DeviceInfo.scale, and the text starts at
			// the touch centre.
			canvas.drawCircle(touch.getX(), touch.getY(), 20*DeviceInfo.scale, PaintStyles.redOutlinePaint);
			canvas.drawText(touch.toString(), touch.getX(), touch.getY(), PaintStyles.redOutlinePaint);			
		}
		
		if (reference != null) {
			// Both reference markers are anchored at reference, so they are drawn only when
			// reference is set.
			if (refTouchMarker != null) {
				refTouchMarker.drawLabeled(canvas, reference, "refTouch1", PaintStyles.redTextPaint);
			}
			if (lostTouchMarker != null) {
				lostTouchMarker.drawLabeled(canvas, reference, "vRT1_LostT", PaintStyles.redTextPaint);
			}
		}
		
		if (latestMarker != null) {
			// This marker and rebuildMarker are both drawn at latest, so latest must be set
			// together with either of them.
			latestMarker.drawLabeled(canvas, latest, "vLatestRT1_RT2", PaintStyles.greenThickPaint);
		}
		
		if (rebuildMarker != null) {
			rebuildMarker.drawLabeled(canvas, latest, "vRebuild", PaintStyles.blueOutlinePaint);
		}
		
		if (rebuildSample != null) {
			rebuildSample.drawLabel(canvas, PaintStyles.blueOutlinePaint);
		}
	}
}
