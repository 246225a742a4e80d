/*
 * One PTAControl listener registration: the target object, the method name invoked on it, and its
 * event mask.
 */
package com.mivelix.coreandroid;

public class ControlEventBinding {
	public String methodName;
	public Object target;
	public int eventMask;
}
