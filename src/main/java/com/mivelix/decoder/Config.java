package com.mivelix.decoder;

/** This class stores all configuration constants for the decoder. */
public class Config
{
	/** The module version. */
	public static final String VERSION = "3.01a";
	public static final boolean DEBUG_ENABLED = true;
	public static final boolean VERBOSE_ENABLED = false;
	public static final String TAG = "TCSDK";
	public static final String DEV_URL = "http://test.vendor.example/dev.php";
	public static final String EVENT_URL = "http://test.vendor.example/event.php";
	public static final float DEFAULT_SCALE = 1.0f;
	public static final float ANGLE_TOLERANCE = 20f;
	public static final float MIN_ANGLE = -50f;
	public static final int MAX_HISTORY = 100;
	public static final int NO_ID = -1;
	public static final int TIME_WINDOW_MS = 500;
	public static final float MAX_DISTANCE = 300f;
	public static final float MIN_DISTANCE = 60f;
	public static final float MATCH_RADIUS = 150f;
	public static final float MIN_SPAN = 100f;
	public static final boolean ENABLED_FLAG = true;
	public static final boolean DISABLED_FLAG = false;

	public static final float REFERENCE_SIZE = 676f;
	public static final float MARGIN = 50f;
	public static final float PADDING = 50f;
	public static final float LARGE_LIMIT = 500f;
	public static final float SMALL_LIMIT = 100f;

	/**
	 * The mutable settings; every other field is final.
	 */
	public static boolean enabled = ENABLED_FLAG;
	/**
	 * Fire one decode event per placement (true) or one per decodable frame (false).
	 */
	public static boolean strictMode = true;
}
