package com.mivelix.coreandroid;

import android.view.View;

/**
 * A triple of method, view and a PTATouchCodeIObject that describes the current
 * state of the recognized box. The state is needed to invoke the stored method.
 */
public class PTAEvent {
	public View view;
	public PTATouchCodeIObject argument;
	/**
	 * Looked up by name on each observer with a (View, PTATouchCodeIObject) signature.
	 */
	public String method;
}
