package com.mivelix.coreandroid;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivelix.decoder.EncodingUtil;

/**
 * DeviceInfo object is a part of the TCSDK.
 * <p/>
 * Holds information about the device the application is running on. 
 */
public class DeviceInfo {
	/**
	 * All fields are static, so each construction overwrites them. The getters return their
	 * defaults until a first instance is built.
	 */
	private static String height;
	private static String width;
	private static String xdpi;
	private static String ydpi;
	private static String multitouch;
	private static String signature;
	private static String hashedSignature;
	private static String packageName;
	private static int cpuCount;
	private static long maxMemory;
	private static float dpi;
	private static boolean dpiOutOfRange;
	public static float scale = 1.0f;
	
	/**
	 * Constructor, initializes the internal device information by the current application context.
	 */
	public DeviceInfo() {
		// fetch the application context from the SDK
		Context context = DecoderSdk.getAppContext();
		
		// a display metrics object holds dimensions information
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// set screen dimensions
		height = String.valueOf(metrics.heightPixels);
		width = String.valueOf(metrics.widthPixels);
		
		// set raw specified dpi for both x and y axes
		xdpi = String.valueOf(metrics.xdpi);
		ydpi = String.valueOf(metrics.ydpi);
		
		// set multitouch feature
		if (context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.jazzhand")) {
		    multitouch = "1";
		} else {
			multitouch = "0";
		}

	    // create the signature. it has 4 parts:
	    // * model
	    // * product
	    // * manufacturer
	    // * os version
	    signature = Build.MODEL  + "#" +
		            Build.PRODUCT       + "#" +
		            Build.MANUFACTURER  + "#" +
		            Build.VERSION.RELEASE;
	    
	    // hash the signature
	    String digest = EncodingUtil.digestHex(signature);
	    // Falls back to "unknown" when no digest could be produced.
	    if (digest != null) {
	    	hashedSignature = digest;
	    } else {
	    	hashedSignature = "unknown";
	    }
		
		String pn = context.getPackageName();
		if (pn != null) {
			packageName = pn;
		} else {
			packageName = "unknown";
		}
		
		// set some runtime information 
		Runtime rt = Runtime.getRuntime();
		cpuCount = rt.availableProcessors();
		maxMemory = rt.maxMemory();
		
		// the "real" DPI value will be the average of 
		// x axis dpi and y axis dpi
		dpi = (metrics.xdpi + metrics.ydpi) / 2.0f;

		// fixed dpi values for some device models
		if ("GT-N7000".contains(Build.MODEL)) {
			dpi = 285.0f;
		} else if ("GT-N7100".contains(Build.MODEL)) {
			dpi = 265.0f;
		} else if ("HTC One S".contains(Build.MODEL)) {
			dpi = 254.0f;
		} else if ("HTC One X".contains(Build.MODEL)) {
			dpi = 312.0f;
		} else if ("GT-P8110".contains(Build.MODEL) || 
			"MANTARAY".contains(Build.MODEL) || 
			"mantaray".contains(Build.MODEL)
			) {
			dpi = 300.0f;
		}
		
		// check if the dpi is within range.
		if (dpi < 72.0f || dpi > 800.0f) {
			dpiOutOfRange = true;
			// provide a fallback value
			dpi = 120.0f;
		} else {
			dpiOutOfRange = false;
		}
		
		// set the scale relative to a reference dpi of 254
		float realDpi = 254.0f;
		// For example, 254 dpi gives 1.0, 381 dpi gives 1.5 and the fallback of 120 gives about
		// 0.47.
		scale = dpi / realDpi;
	}

	/**
	 * <code>getSignatureDigest</code> method 
	 *
	 * @return a String containing the encoded device signature.
	 */
	public static final String getSignatureDigest() {
		// Encodes the plain signature, not the hashed one.
		return EncodingUtil.base64Encode(signature);
	}


	/**
	 * <code>getHeight</code> method
	 *
	 * @return a String describing the height of the screen (in pixels).
	 */
	public static final String getHeight() {
		return height;
	}


	/**
	 * <code>getWidth</code> method
	 *
	 * @return a String describing the width of the screen (in pixels).
	 */
	public static final String getWidth() {
		return width;
	}


	/**
	 * <code>getXdpi</code> method
	 *
	 * @return a String describing the specified DPI for the x axis.
	 */
	public static final String getXdpi() {
		return xdpi;
	}


	/**
	 * <code>getYdpi</code> method
	 *
	 * @return a String describing the specified DPI for the y axis.
	 */
	public static final String getYdpi() {
		return ydpi;
	}


	/**
	 * <code>hasMultitouch</code> method
	 *
	 * @return a String describing the multitouch support for the device.
	 * 1 - device has multitouch support
	 * 0 - device has no multitouch support
	 */
	public static final String hasMultitouch() {
		return multitouch;
	}


	/**
	 * <code>getSignature</code> method
	 *
	 * @return a String with the device signature.
	 */
	public static final String getSignature() {
		return signature;
	}

	/**
	 * <code>getHashedSignature</code> method
	 *
	 * @return a String with the hashed device signature.
	 */
	public static final String getHashedSignature() {
		return hashedSignature;
	}


	/**
	 * <code>getPackageName</code> method
	 *
	 * @return a String describing the application's package name.
	 */
	public static final String getPackageName() {
		return packageName;
	}


	/**
	 * <code>getCpuCount</code> method
	 *
	 * @return number of available CPU cores
	 */
	public static final int getCpuCount() {
		return cpuCount;
	}


	/**
	 * <code>getMaxMemory</code> method
	 *
	 * @return maximum memory the VM will attempt to use
	 */
	public static final long getMaxMemory() {
		return maxMemory;
	}


	/**
	 * <code>getDpi</code> method
	 *
	 * @return float describing the device DPI. The "real" DPI value is 
	 * the average of x axis DPI and y axis DPI.
	 */
	public static final float getDpi() {
		return dpi;
	}


	/**
	 * <code>isDpiOutOfRange</code> method
	 *
	 * @return true if the measured DPI was outside of the 
	 * range 72...800.
	 */
	public static final boolean isDpiOutOfRange() {
		return dpiOutOfRange;
	}


	/**
	 * <code>getDevice</code> method
	 *
	 * @return final String describing the device name.
	 */
	public static final String getDevice() {
		return Build.DEVICE;
	}

	/**
	 * <code>getOsVersion</code> method
	 *
	 * @return final String describing the system OS version.
	 */
	public static final String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * <code>getManufacturer</code> method
	 *
	 * @return final String describing the device manufacturer.
	 */
	public static final String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	/**
	 * <code>getBrand</code> method
	 *
	 * @return final String describing the device brand.
	 */
	public static final String getBrand() {
		return Build.BRAND;
	}

	/**
	 * <code>getModel</code> method
	 *
	 * @return final String describing the device model
	 */
	public static final String getModel() {
		return Build.MODEL;
	}
}
