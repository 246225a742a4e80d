/*
 * Names the last event a responder handled; PTAView stores one per event, read through
 * getRecentState.
 */
package com.mivelix.coreandroid;

public enum PTATouchCodeResponderState {
	TouchCodeResponderNone,
	TouchCodeResponderCaptured,
	TouchCodeResponderChanged,
	TouchCodeResponderLost,
	TouchCodeResponderEnter,
	TouchCodeResponderLeave,
	TouchCodeResponderDown,
	TouchCodeResponderUp
}
