/*
 * Callback receiving one decoded TouchPattern along with its group index.
 */
package com.mivelix.coreandroid;

import com.mivelix.decoder.TouchPattern;

public interface TouchFrameListener {
	public void onFrameDecoded(int groupIndex, TouchPattern pattern);
}
