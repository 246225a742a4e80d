package com.mivelix.coreandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.mivelix.decoder.Gesture;
import com.mivelix.decoder.PenaltyPoint;
import com.mivelix.decoder.Point2;
import com.mivelix.decoder.Touch;
import com.mivelix.decoder.TouchCodeMatcher;

/**
 * Bitmap showing, per pixel, the match level found by a
 * code matcher. Useful visual feedback for debugging
 * purposes.
 * 
 */
public class OverlayBitmap {
	
	private Bitmap bitmap;
	private Paint paint;
	private boolean ready = false;
	private Point2 lastPoint = new Point2(0.0f, 0.0f);
	/**
	 * Creates a black bitmap of the given size.
	 */
	public OverlayBitmap(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Every pixel is filled with opaque black (0xff000000).
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; ++i) {
			pixels[i] = 0xff000000;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * Currently draws nothing.
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
	  if (ready) {
	  }
	}

	/**
	 * Writes the pixels that will be used by the bitmap.
	 * Pixels are AARRGGBB; black is 0xff000000
	 * @param pixels
	 */
	public void setPixels(int[] pixels) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * @param matcher matcher to use for evaluation
	 * @param seq Gesture to use in evaluation
	 */
	public void renderSamples(TouchCodeMatcher matcher, Gesture seq) {
		// ready stays false while the pixel buffer is being recomputed.
		ready = false;
		Touch[] touches = seq.getTouchPoints();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int i = 0;
		int x = 0, y = 0;
		while (i < pixels.length) {
			int level = -1; // this is unrecognizable pixel

			lastPoint.setX(x);
			lastPoint.setY(y);

			PenaltyPoint penaltyPoint = matcher.evaluate(seq, lastPoint, touches);
			
			// Alpha falls as penalty rises: penalty 0 gives 255, 10 gives 215, and 64 or more
			// gives 0.
			int alpha = 255;
			if (penaltyPoint != null) {
				level = (int)penaltyPoint.id;
				int penalty = (int)penaltyPoint.penalty;
				alpha = penalty * 4; 
				if (alpha > 255) {
					alpha = 255;
				}
				alpha = 255 - alpha;
			}

			switch (level) {
			  case 0:
			  case 1:
					// Alpha 255 gives 0xff00ff28 (green) and alpha 0 leaves 0xffff0028 (red).
					// alpha is at most 255, so neither channel overflows into its neighbour.
					pixels[i] = 0xffff0028;
					pixels[i] += alpha << 8;
					pixels[i] -= alpha << 16;
				  break;
			  case 2:
			  case 3:
			  case 4:
					pixels[i] = 0xffff0028;
					pixels[i] += alpha << 8;
					pixels[i] -= alpha << 16;
				  break;
				default:
				  // no match
					pixels[i] = 0xff000000;
					break;
			}
			++i;
			++x;
			// Only every second row is evaluated: y advances by 2 and the next row copies the one
			// just computed. The i < pixels.length check stops the copy when the height is odd.
			if (x >= w) {
				x = 0;
				y += 2;
				
				// duplicate the row just computed
				int j = 0;
				while (j < w && i < pixels.length) {
					pixels[i] = pixels[i-w];
					++i;
					++j;
				}
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		ready = true;
	}
}
