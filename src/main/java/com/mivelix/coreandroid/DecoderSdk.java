package com.mivelix.coreandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.mivelix.decoder.CodepoolFile;
import com.mivelix.decoder.CodepoolParser;
import com.mivelix.decoder.Config;
import com.mivelix.decoder.CryptoHelper;
import com.mivelix.decoder.DecodeFrame;
import com.mivelix.decoder.DecodeManager;
import com.mivelix.decoder.FitCandidate;
import com.mivelix.decoder.FitResult;
import com.mivelix.decoder.GzipUtil;
import com.mivelix.decoder.PTDecodeListener;
import com.mivelix.decoder.ScoreUtil;
import com.mivelix.decoder.SdkLog;
import com.mivelix.decoder.Touch;
import com.mivelix.decoder.TouchAction;
import com.mivelix.decoder.TouchCodePool;
import com.mivelix.decoder.TouchPattern;
import com.mivelix.http.DeviceInfoThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

/**
 * Code decoder SDK main class.
 */
public class DecoderSdk {
	
	/**
	 * Currently does nothing.
	 * @param config
	 */
	public static void setConfig(TouchFrameListener config) {
	}

	public DecoderSdk() {
	}

	//
	// private fields
	//
	private static DecoderSurfaceView surfaceView;
	/**
	 * These fields are shared across all uses and are filled by initialize(). Most static methods
	 * below dereference them without a null check, so initialize() must have run first.
	 */
	private static DecodeManager decodeEngine;
	private static TouchCodePool codePool;
	private static DecodeFrame decodeFrame;
	private static TouchCodeTracker touchCodeTracker;
	private static Context appContext;
	private static boolean initialized = false;
	private static boolean sizeOverridden = false;
	private static boolean touchEnabled = false;
	private static boolean scaleEnabled = true;
	private static DeviceInfo deviceInfo;
	private static TouchFrameListener config;

	/**
	 * Draws an overlay. Will be called by the surfaceview's <i>draw</i>
	 * method, when rendering to the SV surface.
	 * @param canvas 
	 */
	public static void drawOverlay(Canvas canvas) {
		decodeFrame.drawHistory(canvas);
		decodeFrame.drawAll(canvas);
		decodeEngine.draw(canvas);
	}

	/**
	 * Registers a listener for decode events.
	 * @param listener
	 */
	public static void setDecodeListener(PTDecodeListener listener) {
		// Registering a listener needs the engine, which initialize() creates. Before that the
		// call is only logged.
		if (decodeEngine == null) {
			Log.e("TCSDK", "registerDecodeListener() error, TCSDK must initialized first");
			return;
		} 
		if (listener == null) {
			Log.e("TCSDK", "registerDecodeListener() error, invalid PTDecodeListener");
		}
		decodeEngine.addListener(listener);
	}

	/**
	 * Removes a listener for decode events.
	 * @param listener
	 */
	public static void removeDecodeListener(PTDecodeListener listener) {
		if (decodeEngine == null) {
			Log.e("TCSDK", "unregisterDecodeListener() error, TCSDK must initialized first");
			return;
		}
		decodeEngine.removeListener(listener);
	}

	/**
	 * Sets the touch enabled flag.
	 * @param val
	 */
	public static void setTouchEnabled(boolean val) {
		touchEnabled = val;
	}

	/**
	 * Reads string from an asset and attempts to load it as xml codepool.
	 * @param context	Application context
	 * @param codepoolAsset	Asset name to read from.
	 * @return true if the parsing succeeded, otherwise false.
	 */
	private boolean loadXml(Context context, String codepoolAsset) {
		boolean ok = true;
		// A null result means the name is not a readable asset, so the same name is then tried as
		// a file path.
		String xmlContent = AssetUtils.readAssetText(context, codepoolAsset);
		if (xmlContent != null) {
			ok = new CodepoolParser().loadString(xmlContent, codePool, false);
			if (!ok) {
				SdkLog.log(Level.SEVERE, "loadFromString failed");
			}
		} else {
			// not an asset, try reading a file
			File codepoolFile = new File(codepoolAsset);
			ok = CodepoolFile.parseFile(codepoolFile, codePool);
			if (!ok) {
				SdkLog.log(Level.SEVERE, "load XML failed");
			}
		}
		return ok;
	}

	/**
	 * processes a touch event and stores the data in the internal touch buffer.
	 * @param e	the touch event
	 * @return false if the touch event action was not handled, true otherwise.
	 */
	public static boolean handleTouchEvent(MotionEvent e) {
		// The frame is stamped with the event's own time. Each touch instead carries
		// System.nanoTime() start and end times.
		final int action = e.getActionMasked();
		final int pcount = e.getPointerCount();
		Touch touches[] = null;
		long t_start = e.getEventTime();
		switch (action) {
		// Event raised when the first finger touches a view.
		case MotionEvent.ACTION_DOWN: {
			// With ACTION_DOWN the only pointer is at index 0. It starts a new gesture with full
			// score.
			final int pi = 0;
			touches = new Touch[1];
			int pointerId = e.getPointerId(pi);
			long timestamp = System.nanoTime();
			touches[0] = new Touch(e.getX(), e.getY(), new TouchAction(action), pointerId, timestamp, timestamp);
			touches[0].setScore(1.0f);
			// Clearing here, before the frame is added below, makes this touch the first entry of
			// the new gesture.
			decodeFrame.clear();
			break;
		}
		// Raised when the last finger is lifted off the view.
		case MotionEvent.ACTION_UP: {
			final int pi = 0;
			touches = new Touch[1];
			int pointerId = e.getPointerId(pi);
			// Keeps the start time of this pointer's last recorded touch, so a touch for the same
			// pointer id must already be in the last pattern.
			Touch prev = decodeFrame.getLast().getTouch(pointerId);
			touches[0] = new Touch(e.getX(), e.getY(),
					new TouchAction(action), pointerId, prev.getTimeBegan(), System.nanoTime());
			touches[0].setScore(ScoreUtil.proximityScore(touches[0], prev));
			// checkTimeout() runs before this final frame is added and processed below.
			decodeEngine.checkTimeout();
			break;
		}
		// Raised on finger movement.
		case MotionEvent.ACTION_MOVE:
			// A pointer with no earlier touch is logged and leaves its slot null in the array.
			touches = new Touch[pcount];
			for (int pi = 0; pi < pcount; ++pi) {
				int pointerId = e.getPointerId(pi);
				// Looking up the index of the id just read from index pi gives pi back.
				int pi2 = e.findPointerIndex(pointerId);
				Touch last = decodeFrame.getLast().getTouch(pointerId);
				if (last != null) {
					touches[pi] = new Touch(e.getX(pi2), e.getY(pi2),
							new TouchAction(action), pointerId, last.getTimeBegan(), System.nanoTime());
					touches[pi].setScore(ScoreUtil.proximityScore(touches[pi], last));
				} else {
					SdkLog.log(Level.SEVERE, "handleTouchData() ACTION_MOVE lastTouch == null");
				}
			}
			break;
		// Raised when the current gesture has been aborted.
		case MotionEvent.ACTION_CANCEL:
			touches = new Touch[1];
			// A cancel is recorded as one placeholder touch at the origin, with id and times of
			// zero.
			touches[0] = new Touch(0, 0, new TouchAction(action), 0, 0, 0);
			break;
		// Raised when a finger touches a view that already has fingers on it.
		case MotionEvent.ACTION_POINTER_DOWN: {
			// The newly pressed pointer gets a fresh start time and score 1.0. Every other pointer
			// continues from its last touch, so it must already be recorded.
			touches = new Touch[pcount];
			int ai = e.getActionIndex();
			int aid = e.getPointerId(ai);
			for (int pi = 0; pi < pcount; pi++) {
				int pointerId = e.getPointerId(pi);
				final int pxi = e.findPointerIndex(pointerId);
				if (pointerId == aid) {
					final long ts = System.nanoTime();
					touches[pi] = new Touch(e.getX(pxi), e.getY(pxi),
							new TouchAction(MotionEvent.ACTION_MOVE), pointerId, ts, ts);
					// The touch is built as a move and then relabelled with the pointer-down
					// action.
					touches[pi].setAction(new TouchAction(action));
					touches[pi].setScore(1.0f);
				} else {
					Touch last = decodeFrame.getLast().getTouch(pointerId);
					touches[pi] = new Touch(e.getX(pxi), e.getY(pxi),
							new TouchAction(MotionEvent.ACTION_MOVE), pointerId, last.getTimeBegan(), System.nanoTime());
					touches[pi].setScore(ScoreUtil.proximityScore(touches[pi], last));
				}
			}
			break;
		}
		// Raised when a finger that is touching a view is lifted while other fingers
		// remain touching that view.
		case MotionEvent.ACTION_POINTER_UP: {
			// The lifted pointer is still part of this event. It is recorded like the others but
			// carries the pointer-up action.
			touches = new Touch[pcount];
			int ai = e.getActionIndex();
			int aid = e.getPointerId(ai);
			for (int pi = 0; pi < pcount; pi++) {
				int pointerId = e.getPointerId(pi);
				int pxi = e.findPointerIndex(pointerId);
				Touch last = decodeFrame.getLast()
						.getTouch(pointerId);
				touches[pi] = new Touch(e.getX(pxi), e.getY(pxi),
						new TouchAction(MotionEvent.ACTION_MOVE), pointerId, last.getTimeBegan(), System.nanoTime());
				if (pointerId == aid) {
					touches[pi].setAction(new TouchAction(action));
				}
				touches[pi].setScore(ScoreUtil.proximityScore(touches[pi], last));
			}
			break;
		}
		// Any other action records nothing and returns false.
		default:
			SdkLog.log(Level.SEVERE, "WARNING: unknown event - action number: " + action);
			break;
		}
		// if any data was written to the touch buffer, render the surface view.
		if (touches != null) {
			// Order matters: the frame is buffered first, then decoded against the code table,
			// then passed to the touch handler, then the view is redrawn.
			TouchPattern newTouchFrame = new TouchPattern(t_start, touches);

			decodeFrame.add(newTouchFrame);

			decodeEngine.processFrame(decodeFrame, codePool);

			touchCodeTracker.processFrame(decodeFrame);

			surfaceView.invalidate();
			return true;
		} else {
			return false;
		}
	}

	public static FitResult getResult() {
		return decodeEngine.getBestPrefit();
	}

	public static Float getScoreAt(int i) {
		return decodeFrame.getScoreAt(i);
	}

	public static void setTouchRadius(int tr) {
		// Records that the radius was set explicitly. Needs decodeFrame, so it only works after
		// initialize().
		sizeOverridden = true;
		decodeFrame.setRadius(tr);
	}

	public static void setScale(float scale) {
		// Before initialize() this call has no effect.
		if (decodeEngine != null) {
			decodeEngine.setScale(scale);
		}
	}

	public static void setScaleEnabled(boolean b) {
		scaleEnabled = b;
	}

	/**
	 * Loads an encrypted codepool, from an asset or else from a file.
	 * @param context
	 * @param codepoolBin
	 * @param key
	 * @return true if the codepool was loaded, otherwise false.
	 */
	private boolean loadBin(Context context, String codepoolBin, String key) {
		// Loads a bin codepool. An asset is decrypted as a whole and parsed as text, while a file
		// is passed to CodepoolFile as a stream with the key. The key is hex and is required for
		// both.
		String persistString;
		boolean loadingSucceeded;
		byte[] assetData;
		loadingSucceeded = false;
		// bin file requires key
		if (key != null) {
			assetData = null;
			try {
				// A read error is swallowed and leaves assetData null, which selects the file path
				// below.
				assetData = AssetUtils.readAssetBytes(context, codepoolBin);
			} catch (IOException e) {
			}
			// is this a codepool asset
			if (assetData != null) {
				// use this data as the codepool content
				byte[] decodedData, keyData = CryptoHelper.fromHex(key);
				CryptoHelper crypto = new CryptoHelper();
				decodedData = crypto.decrypt(keyData, assetData);
				try {
					persistString = crypto.bytesToString(decodedData);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					SdkLog.log(Level.WARNING, "PTCrypt.byteToUTF8() UnsupportedEncodingException");
					return loadingSucceeded;
				}
				// initialize the parser and read the codepool.
				if (!(new CodepoolParser().loadString(persistString, codePool, false))) {
					SdkLog.log(Level.SEVERE, "loadFromString() error");
					return loadingSucceeded;
				}
			} else {
				// no asset, look for file
				// is this a file
				FileInputStream codepoolFile;
				try {
					codepoolFile = new FileInputStream(new File(codepoolBin));
				} catch (FileNotFoundException e) {
					SdkLog.log(Level.SEVERE, "FileNotFoundException");
					return loadingSucceeded;
				}
				// parse the file
				if (!CodepoolFile.decodeStream(codepoolFile, CryptoHelper.fromHex(key), codePool)) {
					SdkLog.log(Level.SEVERE, "loadBINCodepoolWithKey() failed");
					return loadingSucceeded;
				}
			}
		} else {
			SdkLog.log(Level.SEVERE, "Key required for bin file");
			return loadingSucceeded;
		}
		loadingSucceeded = true;
		return loadingSucceeded;
	}

	public static FitCandidate getBestFit() {
		return decodeEngine.getBestFit();
	}

	public static void setStrictMode(boolean b) {
		Config.strictMode = b;
	}

	/**
	 * Loads a raw codepool: read, decrypt with the hex key, check the gzip header, decompress,
	 * then parse. The file fallback here is triggered by an IOException from the asset read, not
	 * by a null result.
	 */
	private boolean loadRaw(Context context, String codepoolRaw, String key) {
		boolean loaded = false;
		if (key == null) {
			SdkLog.log(Level.SEVERE, "Key required for raw file");
		} else {
			byte[] binData = null;
			try {
				binData = AssetUtils.readAssetBytes(context, codepoolRaw);
			} catch (IOException e) {
				// try to read a File instead
				FileInputStream codepoolFile;
				try {
					codepoolFile = new FileInputStream(new File(codepoolRaw));
				} catch (FileNotFoundException e1) {
					SdkLog.log(Level.SEVERE, "loadRAW() FileNotFoundException");
					return loaded;
				}
				binData = CodepoolFile.readFileBytes(codepoolFile);
			}
			if (binData == null) {
				SdkLog.log(Level.SEVERE, "loadRAW() data == null");
			} else {
				// decrypt the raw data
				byte[] decryptedData = null,
						keyBuffer = CryptoHelper.fromHex(key);
				CryptoHelper crypto = new CryptoHelper();
				decryptedData = crypto.decrypt(keyBuffer, binData);
				if (decryptedData == null) {
					SdkLog.log(Level.SEVERE, "loadRAW() decryptedData == null");
				} else if (!GzipUtil.hasGzipMagic(decryptedData)) {
					SdkLog.log(Level.SEVERE, "loadRAW() invalid GZIP header");
				}
				// decompress the raw data
				else {
					byte[] decompressedData;
					try {
						decompressedData = GzipUtil.decompress(decryptedData);
					} catch (IOException e) {
						e.printStackTrace();
						SdkLog.log(Level.SEVERE, "loadRAW() decompression failed");
						return loaded;
					}
					// initialize a stream
					ByteArrayInputStream bais =
							new ByteArrayInputStream(decompressedData);
					if (!CodepoolFile.parseCodepool(bais, codePool)) {
						SdkLog.log(Level.SEVERE, "loadRAW() PTIO.loadRawCodepool() failed");
					} else {
						loaded = true;
					}
				}
			}
		}
		return loaded;
	}


	public static boolean isExtended() {
		return decodeEngine.isExtended();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static DecoderSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static int getActivePointers() {
		return decodeFrame.getPeakCount();
	}

	public static void reset() {
		decodeEngine.saveFit();
	}

	public void createSurface(Context context) {
		surfaceView = new DecoderSurfaceView(context);

	}

	/**
	 * Initializes the API. Must be called before any other public method is called.
	 * @param context	the application context.
	 * @param codepool	the path to the codepool configuration resource
	 * @param key	the hex key for encrypted codepools
	 * @return true if the initialization succeeded, else false.
	 */
	public boolean initialize(Context context, String codepool, String key) {
		// appContext must be set before DeviceInfo is constructed, because its constructor reads
		// getAppContext().
		appContext = context;
		codePool = new TouchCodePool();
		deviceInfo = new DeviceInfo();
		// scale the scoring by the device dpi
		ScoreUtil.setScale(DeviceInfo.getDpi());
		// determine codepool file extension
		String extension = "";
		// The extension is compared case-insensitively, so "pool.Bin" selects the bin loader.
		// Because of i > 0, a name that starts with its only dot has no extension. With an unknown
		// or missing extension nothing is loaded, and initialization still succeeds with an empty
		// code table.
		int i = codepool.lastIndexOf('.');
		if (i > 0) {
			extension = codepool.substring(i + 1);
		}
		// load the specified codepool file
		if (extension.equalsIgnoreCase("BIN")) {
			if (!loadBin(context, codepool, key)) {
				return false;
			}
		} else
		// Plaintext codepool configuration
		if (extension.equalsIgnoreCase("XML")) {
			if (!loadXml(context, codepool)) {
				return false;
			}
		} else
		// encrypted and compressed codepool configuration
		if (extension.equalsIgnoreCase("RAW")) {
			if (!loadRaw(context, codepool, key)) {
				return false;
			}
		}
		// The engine is created only after loading, so it receives the filled code table.
		decodeEngine = new DecodeManager(codePool);
		// Replaces any view made earlier by createSurface().
		surfaceView = new DecoderSurfaceView(context);
		touchCodeTracker = new TouchCodeTracker(surfaceView);
		decodeEngine.addListener(touchCodeTracker);
		decodeFrame = new DecodeFrame();
		new DeviceInfoThread().start();
		PaintStyles.initPaints();
		initialized = true;
		return true;
	}
}
