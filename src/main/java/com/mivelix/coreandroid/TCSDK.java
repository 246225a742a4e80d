package com.mivelix.coreandroid;

import android.content.Context;

import com.mivelix.decoder.Config;
import com.mivelix.decoder.PTDecodeListener;
import com.mivelix.decoder.SdkLog;

import java.util.logging.Level;

public class TCSDK {
	private static DecoderSdk core;

	public static String getVersion() {
		return Config.VERSION;
	}


    public static DecoderSurfaceView getView() {
        return DecoderSdk.getSurfaceView();
    }

	/**
	 * The first call creates and initializes the core; a failed one leaves no core, so the next
	 * call tries again. Later calls only create a surface for the given Context. Logging is raised
	 * to FINEST on every call.
	 */
	public static boolean init(Context context, String companyUid, String mobileId) {
        SdkLog.setLevel(Level.FINEST);
        SdkLog.log(Level.FINEST, "TCSDK.init()");
        if (core ==  null) {
            core = new DecoderSdk();
			boolean bRes = core.initialize(context, companyUid, mobileId);
			if (!bRes) {
                SdkLog.log(Level.SEVERE, "core.init failed");
                core = null;
                return false;
            }
		}
        else {
            core.createSurface(context);
        }
        return true;
	}

    public static void registerDecodeListener(PTDecodeListener decodeListener) {
        DecoderSdk.setDecodeListener(decodeListener);
    }

    public static void unregisterDecodeListener(PTDecodeListener decodeListener) {
        DecoderSdk.removeDecodeListener(decodeListener);
    }

    /**
     * @param fireOnce Set to TRUE if you only want a single decode event to be generated for every interval where a code is detected.
     *                 Set to FALSE if you want a decode event to be generated for every decodable frame.
     */
    public static void setFireDecodeEventOnceOnly(boolean fireOnce) {
        // A static field, so it applies to every decoder in the process.
        Config.strictMode = fireOnce;
    }
}
