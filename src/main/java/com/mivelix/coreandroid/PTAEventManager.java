package com.mivelix.coreandroid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton manager for this framework. The manager delivers events to any
 * observing (PTAView) instances. Each view can individually enable or disable
 * event observation. The PTAEventManager also manages pixel densities, updates
 * and handles device specific calculations for view size in pixel.
 */
public class PTAEventManager {

	public final static int ID1_FORMAT = 1;
	public final static int ATC_FORMAT = 2;
	public final static int CORE_FORMAT = 3;
	
	/**
	 * Sizes are in inches and are converted with the display's xdpi. At an xdpi of 320, ID1_WIDTH
	 * becomes 3.375 × 320 = 1080 pixels.
	 */
	public static final float ID1_WIDTH = 3.375f; 
	public static final float ID1_HEIGHT = 2.125f;
	public static final float CORE_WIDTH = 2.3f;
	public static final float CORE_HEIGHT = 2.3f;
	public static final float ATC_WIDTH = 3.5f;
	public static final float ATC_HEIGHT = 2.5f;
	
	/**
	 * Centimetres per inch. Millimetres are divided by 10 first, so 25.4 mm → 2.54 cm → 1 inch.
	 */
	public static final float INCH = 2.54f;

	/**
	 * -1 means not yet known. The converters refresh the value from an observer's Context whenever
	 * it is not positive. It holds xdpi, pixels per inch along x.
	 */
	public static float systemDensity = -1.0f;
	public static int currentCardType;

	private static PTAEventManager sharedmanager = new PTAEventManager();

	private boolean enabled = true;
	/**
	 * PTAView instances add themselves on construction and stay here until removeObserver is
	 * called.
	 */
	private List observers = new ArrayList();

	private PTAEventManager() {
	}


	/**
	 * Returns {width, height} in pixels. Any unknown format falls back to ID1.
	 */
	public static float[] cardFormatInPixel(int format)
	{
		float[] cardSize = new float[2];
		switch (format) {
			case CORE_FORMAT:
				cardSize[0] =  PTAEventManager.sharedManager().convertRealInchToPixel(CORE_WIDTH);
				cardSize[1] = PTAEventManager.sharedManager().convertRealInchToPixel(CORE_HEIGHT);
				break;
			case ATC_FORMAT:
				cardSize[0] = PTAEventManager.sharedManager().convertRealInchToPixel(ATC_WIDTH);
				cardSize[1] = PTAEventManager.sharedManager().convertRealInchToPixel(ATC_HEIGHT);
				break;
			case ID1_FORMAT:
				cardSize[0] =  PTAEventManager.sharedManager().convertRealInchToPixel(ID1_WIDTH);
				cardSize[1] = PTAEventManager.sharedManager().convertRealInchToPixel(ID1_HEIGHT);
				break;

			default:
				cardSize[0] =  PTAEventManager.sharedManager().convertRealInchToPixel(ID1_WIDTH);
				cardSize[1] = PTAEventManager.sharedManager().convertRealInchToPixel(ID1_HEIGHT);
				break;
		}

		return cardSize;
	}
	
	private boolean checkDensityValues() {
		if (systemDensity <= 0.0f)
			return false;
		else
			return true;
	}

	public static PTAEventManager sharedManager() {
		return sharedmanager;
	}
	
	/**
	 * Every observer is cast to View, so any other PTAResponder throws ClassCastException here.
	 * Each observer overwrites the value, so the last one's Context wins. With no observers the
	 * density stays unset.
	 */
	private void tryToUpdateDensityValues() {

		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			PTAResponder response = (PTAResponder) (it.next());
			Context context = ((View) response).getContext();
			updateDensityValues(context);
		}

	}

	public void addObserver(PTAResponder responder) {
		this.observers.add(responder);
	}

	/**
	 * Converts a device independend pixel size to a device dependend size and
	 * returns that in float point.
	 * 
	 * @param dp
	 *            device independend pixel
	 * @return converted value for the current device.
	 */
	public float convertDpToPixel(float dp) {
		if (!checkDensityValues()) {
			tryToUpdateDensityValues();
		}		
		return systemDensity / DisplayMetrics.DENSITY_DEFAULT * dp;
	}	

	public float convertPixelsToDp(float pixels) {
		if (!checkDensityValues()) {
			tryToUpdateDensityValues();
		}
		
		// Still unset after the refresh attempt, so return 0 instead of dividing by -1.
		if(systemDensity == -1.0f)
			return 0.0f;
		return pixels * DisplayMetrics.DENSITY_DEFAULT / systemDensity;
	}

	/**
	 * Converts an expected width in inch to a device dependend pixel value
	 * 
	 * @param inch
	 *            expects a float value in inch
	 * @return pixel for the current device.
	 */
	public float convertRealInchToPixel(float inch) {
		if (!checkDensityValues()) {
			tryToUpdateDensityValues();
		}		
		return systemDensity * inch;
	}

	public float convertRealInchToPixelToDP(float inch) {
		return convertPixelsToDp(convertRealInchToPixel(inch));
	}
	
	public float convertRealMillimeterToDP(float millimeter) {
		return convertPixelsToDp(convertRealMillimeterToPixel(millimeter));
	}	

	public float convertRealMillimeterToPixel(float millimeter) {
		if (!checkDensityValues()) {
			tryToUpdateDensityValues();
		}
		float mm2inch = millimeter / 10.0f / PTAEventManager.INCH;
		return systemDensity * mm2inch;
	}


	public boolean getEnabled() {
		return enabled;
	}

	public boolean hasAnyObserver() {
		return (this.observers.size() > 0);
	}

	/**
	 * Iterates over a copy, so an observer can add or remove observers during its callback. An
	 * observer without the named public method is logged and skipped.
	 */
	public void notifyObserver(PTAEvent event) {
		if (this.observers.size() == 0 || !enabled)
			return;
		ArrayList observerCopy = new ArrayList(this.observers);
		Iterator it = observerCopy.iterator();
		while (it.hasNext()) {
			PTAResponder response = (PTAResponder) (it.next());
			Method method;

			try {
				method = response.getClass().getMethod(event.method,
						View.class, PTATouchCodeIObject.class);
				method.invoke(response, event.view, event.argument);

			} catch (Exception e) {
				Log.d("TCSDK", "EventManager: notifyObserver failed");
			}

		}
	}

	public void removeObserver(PTAResponder responder) {
		this.observers.remove(responder);

	}
    
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public void updateDensityValues(Context context)
	{
		systemDensity = context.getResources().getDisplayMetrics().xdpi;
	}
}
