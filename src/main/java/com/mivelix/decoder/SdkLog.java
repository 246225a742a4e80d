/*
 * Wraps a java.util.logging Logger. setLevel changes its level, but log discards every message, so
 * no call produces output.
 */
package com.mivelix.decoder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SdkLog {
	private static final String TAG = "TCSDK";
	private static final Logger logger = Logger
			.getLogger(SdkLog.class.getName());

	public static void setLevel(Level level) {
		logger.setLevel(level);
	}

	public static void log(Level level, String string) {
		// Logging output is disabled.
	}
}
