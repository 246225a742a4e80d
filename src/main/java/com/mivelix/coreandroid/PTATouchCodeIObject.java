/*
 * Read-only state of one tracked touch code. PTAView checks getPosition and getPreviousPosition
 * against its visible rect to choose enter, leave or change, and PTAControl reads
 * getTouchcodeState to decide verifiedInside.
 */
package com.mivelix.coreandroid;

import android.graphics.Path;
import android.graphics.Point;

import com.mivelix.decoder.PTDecodeResult;

public interface PTATouchCodeIObject {
	public Path getCoreDimensionPath();
	public Path getCoreAreaPath();
	public Path getMediaDimensionPath();
	public float getAngle();
	public float getPreviousAngle();
	public Point getPosition();
	public Point getPreviousPosition();
	public PTATouchCodeState getTouchcodeState();
	public int getSessionId();
	public float getAngleVelocity();
	public float getMotionSpeed();
	public Point getMotionVelocity();
	public long getTimeBegan();
	public PTDecodeResult getDecodeResult();
}
