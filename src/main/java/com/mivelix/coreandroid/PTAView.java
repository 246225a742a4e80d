package com.mivelix.coreandroid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Implements PTAEventManagers PTAResponder interface as a base class. Views
 * should subclass from this if they want to respond to touch codes, but don't
 * want to override the TouchCodeResponder pattern. E.g. if they want to get a
 * TouchCode when being captured, those views can re-/override the
 * TouchCode...Event and implement their own event-reaction. PTAView handles
 * ...Enter/...Leave/...Change and fires the appropriate ...Event callbacks and
 * corresponding onTCAction... callbacks.
 */
public class PTAView extends View implements PTAResponder,
		TouchCodeActionListener {

	/**
	 * Null until the first event hook runs.
	 */
	private PTATouchCodeResponderState recentState;
	private PTATouchCodeIObject capturedCode;

	/**
	 * isEnabled and setEnabled override View's without calling super. When this is false, all
	 * three global callbacks return false without dispatching.
	 */
	private boolean enabled;

	public PTAView(Context context) {
		super(context);
		registerAsObserver();
	}

	public PTAView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerAsObserver();
	}

	public PTAView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerAsObserver();
	}

	/**
	 * Every constructor registers with the shared manager, so each instance gets global callbacks
	 * until removed there.
	 */
	private void registerAsObserver() {
		PTAEventManager.sharedManager().addObserver(this);
		this.enabled = true;
	}

	/**
	 * Looks the method up on the runtime class, so subclass overrides run. Only public methods
	 * with this exact signature are found, and a failure is only logged.
	 */
	private void dispatchTouchAction(String action, View view,
			PTATouchCodeIObject touchCode) {
		Method method;
		try {
			method = this.getClass().getMethod(action, View.class,
					PTATouchCodeIObject.class);
			method.invoke(this, view, touchCode);
		} catch (Exception e) {
			Log.d("TCSDK", String.format("PTAView: %S failed", action));
		}
	}

	/**
	 * The ...Event hooks record recentState and return true. Where a global callback checks the
	 * result, a subclass returning false makes it report unhandled.
	 */
	public boolean TouchCodeCapturedEvent(PTATouchCodeIObject touchCode) {
		this.recentState = PTATouchCodeResponderState.TouchCodeResponderCaptured;
		return true;
	}

	public boolean TouchCodeChangedEvent(PTATouchCodeIObject touchCode) {
		this.recentState = PTATouchCodeResponderState.TouchCodeResponderChanged;
		return true;
	}

	public boolean TouchCodeDownEvent(PTATouchCodeIObject touchCode) {
		this.recentState = PTATouchCodeResponderState.TouchCodeResponderDown;
		return true;
	}

	public boolean TouchCodeEnterEvent(PTATouchCodeIObject touchCode) {
		this.recentState = PTATouchCodeResponderState.TouchCodeResponderEnter;
		return true;
	}

	public boolean TouchCodeLeaveEvent(PTATouchCodeIObject touchCode) {
		this.recentState = PTATouchCodeResponderState.TouchCodeResponderLeave;
		return true;
	}

	public boolean TouchCodeLostEvent(PTATouchCodeIObject touchCode) {
		this.recentState = PTATouchCodeResponderState.TouchCodeResponderLost;
		return true;
	}

	public boolean TouchCodeUpEvent(PTATouchCodeIObject touchCode) {
		this.recentState = PTATouchCodeResponderState.TouchCodeResponderUp;
		return true;
	}

	public PTATouchCodeIObject getCapturedTouchCode() {
		return this.capturedCode;
	}

	public PTATouchCodeResponderState getRecentState() {
		return recentState;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Returns true whenever enabled, even if the code landed outside. capturedCode is stored
	 * before the hit test, so it is also set for outside captures.
	 */
	public boolean onGlobalTouchCodeCaptured(View view,
			PTATouchCodeIObject touchCode) {
		boolean result = false;
		if (!this.enabled)
			return result;

		result = true;

		this.capturedCode = touchCode;
		// Holds screen coordinates. Positions are truncated to int, and Rect.contains includes the
		// left/top edges and excludes the right/bottom edges.
		Rect visible = new Rect(0, 0, 0, 0);
		this.getGlobalVisibleRect(visible);
		// if we can now check if this was done inside, because it is hard to
		// fire a TCAction without that information
		if (visible.contains((int) touchCode.getPosition().x,
				(int) touchCode.getPosition().y)) {
			// Captured fires before Down, and only when the code starts inside this view.
			dispatchTouchAction("onTCActionCaptured", view, touchCode);
			TouchCodeCapturedEvent(touchCode);

			dispatchTouchAction("onTCActionDown", view, touchCode);
			if (!TouchCodeDownEvent(touchCode))
				result = false;
		}

		return result;
	}

	/**
	 * Will return either true, if the event has been handled or false if it has
	 * not been handled.
	 */
	public boolean onGlobalTouchCodeChanged(View view,
			PTATouchCodeIObject touchCode) {
		boolean result = false;
		if (!this.enabled) {
			return result;
		}

		// Requirement: We need to know for each TC where it came and to which
		// view they belong, so we can handle enter/leave/change

		// get the itersection of frames
		result = true;
		Rect visible = new Rect(0, 0, 0, 0);
		this.getGlobalVisibleRect(visible);

		// check if it is currently inside this view
		if (visible.contains((int) touchCode.getPosition().x,
				(int) touchCode.getPosition().y)) {
			// avoid reporting weird jumps over the screen
			if (visible.contains((int) touchCode.getPreviousPosition().x,
					(int) touchCode.getPreviousPosition().y)) {
				// we were inside and are still inside

				// trigger a change event
				if (!TouchCodeChangedEvent(touchCode)) {
					result = false;
				}
				dispatchTouchAction("onTCActionChange", view, touchCode);

			} else {
				// we weren't inside before but are now

				// trigger an enter event
				TouchCodeEnterEvent(touchCode);
				// A code coming back in gets Enter and then a fresh Captured.
				dispatchTouchAction("onTCActionEnter", view, touchCode);

				// let's teleport again into the view
				dispatchTouchAction("onTCActionCaptured", view, touchCode);
				if (!TouchCodeCapturedEvent(touchCode)) {
					result = false;
				}
			}
		}
		// tc is outside
		else {
			// was the tc inside the visible frame before it moved out?
			if (visible.contains((int) touchCode.getPreviousPosition().x,
					(int) touchCode.getPreviousPosition().y)) {
				// we were inside last time, so teleport it out of here
				dispatchTouchAction("onTCActionLost", view, touchCode);
				// Lost fires before Leave. A code that was outside both before and now produces no
				// callback but still returns true.
				TouchCodeLostEvent(touchCode);

				// now move it out of the view
				dispatchTouchAction("onTCActionLeave", view, touchCode);
				if (!TouchCodeLeaveEvent(touchCode)) {
					result = false;
				}
			}
			// If we come here, the view was not interesting at all then.
		}
		return result;
	}

	/**
	 * Lost and then Up fire whatever the position, unlike capture, which checks the visible rect.
	 */
	public boolean onGlobalTouchCodeLost(View view,
			PTATouchCodeIObject touchCode) {
		boolean result = false;
		if (!this.enabled) {
			return result;
		}
		result = true;
		dispatchTouchAction("onTCActionLost", view, touchCode);
		TouchCodeLostEvent(touchCode);
		dispatchTouchAction("onTCActionUp", view, touchCode);
		if (!TouchCodeUpEvent(touchCode)) {
			result = false;
		}
		return result;
	}

	/**
	 * Empty hooks invoked by name. An override must keep this public signature, otherwise it is
	 * logged and skipped.
	 */
	public void onTCActionCaptured(View view, PTATouchCodeIObject touchCode) {
		// can be implemented in subview to realize custom behavior
	}

	public void onTCActionChange(View view, PTATouchCodeIObject touchCode) {
		// can be implemented in subview to realize custom behavior
	}

	public void onTCActionDown(View view, PTATouchCodeIObject touchCode) {
		// can be implemented in subview to realize custom behavior
	}

	public void onTCActionEnter(View view, PTATouchCodeIObject touchCode) {
		// can be implemented in subview to realize custom behavior
	}

	public void onTCActionLeave(View view, PTATouchCodeIObject touchCode) {
		// can be implemented in subview to realize custom behavior
	}

	public void onTCActionLost(View view, PTATouchCodeIObject touchCode) {
		// can be implemented in subview to realize custom behavior
	}

	public void onTCActionUp(View view, PTATouchCodeIObject touchCode) {
		// can be implemented in subview to realize custom behavior
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
