/*
 * Callbacks an observer gets when a touch code is captured, moves or is lost, each returning
 * whether it was handled.
 */
package com.mivelix.coreandroid;

import android.view.View;

public interface PTAResponder {
	public boolean onGlobalTouchCodeCaptured(View view, PTATouchCodeIObject touchCode);
	public boolean onGlobalTouchCodeChanged(View view, PTATouchCodeIObject touchCode);
	public boolean onGlobalTouchCodeLost(View view, PTATouchCodeIObject touchCode);
	public PTATouchCodeResponderState getRecentState();
	public PTATouchCodeIObject getCapturedTouchCode();
}
