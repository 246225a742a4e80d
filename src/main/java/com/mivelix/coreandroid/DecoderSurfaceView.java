package com.mivelix.coreandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivelix.decoder.SdkLog;

import java.util.logging.Level;

/**
 * SurfaceView used used by the touch code decoder.
 *
 */
	public class DecoderSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	
	/**
	 * Constructor
	 * @param context	the application context
	 */
	public DecoderSurfaceView(Context context) {
		// The holder field below is initialized right after super() returns, before the rest of
		// this body runs, so it is already set here.
		super(context);
	
	  // register for surface callbacks
	  holder.addCallback(this);
	  // SurfaceView skips draw() by default, so this is needed for the overlay to be drawn.
	  setWillNotDraw(false);
	  // The surface sits above the window. The alpha-capable format lets content beneath show
	  // through.
	  setZOrderOnTop(true);
	  holder.setFormat(PixelFormat.RGBA_8888);
		
	  setFocusable(true);
	  setFocusableInTouchMode(true);
	}
	
	private final SurfaceHolder holder = getHolder();

	/**
	 * Renders the overlay provided by the SDK.
	 */
	@Override
	public void draw(Canvas canvas) {
		// draw the overlay
		DecoderSdk.drawOverlay(canvas);		
	}

	/**
	 * Handles a touch event placed on this view.
	 * @param event	object describing the touch input.
	 * @see MotionEvent
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event){
    // Every touch is passed to the SDK. Actions it does not handle return false.
    return DecoderSdk.handleTouchEvent(event);
  }

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		SdkLog.log(Level.INFO, "surfaceChanged");
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		SdkLog.log(Level.INFO, "surfaceCreated");
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		SdkLog.log(Level.INFO, "surfaceDestroyed");
	}
}
