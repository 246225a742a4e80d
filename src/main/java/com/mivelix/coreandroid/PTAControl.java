package com.mivelix.coreandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for responder which need to handle more specific TouchCodeActions.
 * (e.g. log until action has been finished and fire one action instead of
 * several over the progress of an action like a slider move)
 */
public class PTAControl extends PTAView {

	/**
	 * Each event is a separate bit, so several can be OR-ed into one mask. A listener fires when
	 * its mask shares any bit with the fired event.
	 */
	public final static int CONTROLEVENT_DOWN = 1;
	public final static int CONTROLEVENT_DRAG_INSIDE = 1 << 1;
	public final static int CONTROLEVENT_DRAG_OUTSIDE = 1 << 2;
	public final static int CONTROLEVENT_DRAG_ENTER = 1 << 3;
	public final static int CONTROLEVENT_DRAG_LEAVE = 1 << 4;
	public final static int CONTROLEVENT_UP_INSIDE = 1 << 5;
	public final static int CONTROLEVENT_UP_OUTSIDE = 1 << 6;
	public final static int CONTROLEVENT_VALUE_CHANGED = 1 << 7;

	/**
	 * The view and touch code from the latest global callback. fireControlEvent passes these to
	 * every listener, so each global callback stores them before firing.
	 */
	private View view;
	private PTATouchCodeIObject touchCode;
	/**
	 * Set by the onTCAction overrides below, which super reaches by reflection. Read it only after
	 * the super call to get the current position.
	 */
	private boolean inside;
	private boolean verifiedInside = false;
	private boolean tracking;

	private ArrayList controlListeners;
	
	public int controlStates = 0;

	public PTAControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.controlListeners = new ArrayList();
	}

	public PTAControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.controlListeners = new ArrayList();
	}

	public PTAControl(Context context) {
		super(context);
		this.controlListeners = new ArrayList();
	}

	/**
	 * Looks the method up by name on every event. It must be public and take (View,
	 * PTATouchCodeIObject). A missing or throwing method is printed and skipped, so the remaining
	 * listeners still run.
	 */
	private void fireControlEvent(int controlEvent) {
		Method method;
		Iterator it = this.controlListeners.iterator();
		while (it.hasNext()) {
			ControlEventBinding binding = (ControlEventBinding) it.next();
			if ((binding.eventMask & controlEvent) != 0) {
				try {					
					method = binding.target.getClass().getMethod(
							binding.methodName, View.class,
							PTATouchCodeIObject.class);
					method.invoke(binding.target, this.view, this.touchCode);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One entry per binding, so a target registered for several methods appears several times.
	 */
	public ArrayList getAllTargets() {
		ArrayList bindings = new ArrayList();
		Iterator it = this.controlListeners.iterator();
		while (it.hasNext()) {
			bindings.add(((ControlEventBinding) it.next()).target);
		}
		return bindings;
	}

	public boolean isInside() {
		return inside;
	}

	public boolean isTracking() {
		return tracking;
	}

	public boolean isVerifiedInside() {
		return verifiedInside;
	}

	@Override
	public boolean onGlobalTouchCodeCaptured(View view,
			PTATouchCodeIObject touchCode) {
		// save the touch code
		this.view = view;
		this.touchCode = touchCode;

		// super sets inside through onTCActionCaptured only when the code lies in this view's
		// visible rect. Tracking starts regardless of where the code landed or what super
		// returned.
		boolean result = super.onGlobalTouchCodeCaptured(view, touchCode);

		// fire the CONTROLEVENT_DOWN event is begin tracking and was located
		// inside
		tracking = true;
		if (inside) {
			fireControlEvent(CONTROLEVENT_DOWN);
		}

		return result;
	}

	@Override
	public boolean onGlobalTouchCodeChanged(View view,
			PTATouchCodeIObject touchCode) {
		// save the touch code
		this.view = view;
		this.touchCode = touchCode;

		// take the state from a view point before the change
		boolean wasInside = inside;

		// Every tracked move fires VALUE_CHANGED plus DRAG_INSIDE or DRAG_OUTSIDE, and adds ENTER
		// or LEAVE on a crossing. For example, moving out fires 128 | 4 | 16 = 148.
		boolean result = super.onGlobalTouchCodeChanged(view, touchCode);

		// fire all CONTROLEVENT_DRAG’s
		if (tracking) {
			// mask with the inside/outside event
			int controlState = CONTROLEVENT_VALUE_CHANGED; // In the case we
															// have a
															// value-change-like
															// slider control
			if (inside)
				controlState = controlState | CONTROLEVENT_DRAG_INSIDE;
			else
				controlState = controlState | CONTROLEVENT_DRAG_OUTSIDE;

			// check if we left or entered (event though coming back will cause
			// two callbacks)
			if (!wasInside && inside)
				controlState = controlState | CONTROLEVENT_DRAG_ENTER;
			else if (wasInside && !inside)
				controlState = controlState | CONTROLEVENT_DRAG_LEAVE;

			// fire the event
			fireControlEvent(controlState);
		}

		return result;
	}

	@Override
	public boolean onGlobalTouchCodeLost(View view, PTATouchCodeIObject touchCode) {
		// save the touch object
		this.view = view;
		this.touchCode = touchCode;

		// super clears inside through onTCActionLost, so the position is taken before it
		boolean wasInside = inside;
		boolean result = super.onGlobalTouchCodeLost(view, touchCode);

		// fire up event if we were tracking before
		if (tracking) {
			int controlState;
			if (wasInside)
				controlState = CONTROLEVENT_UP_INSIDE;
			else
				controlState = CONTROLEVENT_UP_OUTSIDE;

			fireControlEvent(controlState);
		}

		// depending on when the touch code got lost we are no longer tracking
		// nor inside
		tracking = false;
		inside = false;

		return result;
	}

	/**
	 * These overrides must stay public, because PTAView reaches them through getMethod, which
	 * finds only public methods.
	 */
	@Override
	public void onTCActionCaptured(View view, PTATouchCodeIObject touchCode) {

		// we are inside
		inside = true;
		super.onTCActionCaptured(view, touchCode);
	}

	@Override
	public void onTCActionChange(View view, PTATouchCodeIObject touchCode) {

		// we are inside
		inside = true;

		// check the state of our code and record if we are inside
		if (touchCode.getTouchcodeState() == PTATouchCodeState.TouchcodeVerified) {
			// Recomputed on every change, so any state other than TouchcodeVerified clears it
			// again.
			verifiedInside = true;
		} else {
			verifiedInside = false;
		}

		super.onTCActionChange(view, touchCode);

	}

	@Override
	public void onTCActionDown(View view, PTATouchCodeIObject touchCode) {
		super.onTCActionDown(view, touchCode);
	}

	@Override
	public void onTCActionEnter(View view, PTATouchCodeIObject touchCode) {
		// we are now inside
		inside = true;

		super.onTCActionEnter(view, touchCode);
	}

	@Override
	public void onTCActionLeave(View view, PTATouchCodeIObject touchCode) {
		// we are now outside
		inside = false;

		super.onTCActionLeave(view, touchCode);
	}

	@Override
	public void onTCActionLost(View view, PTATouchCodeIObject touchCode) {
		// we are not inside anymore
		inside = false;

		super.onTCActionLost(view, touchCode);
	}

	@Override
	public void onTCActionUp(View view, PTATouchCodeIObject touchCode) {
		super.onTCActionUp(view, touchCode);
	}

	/**
	 * 
	 * @param target
	 *            object on which the method is invoked
	 * @param methodName
	 *            method with a signature like
	 *            "methodName(View view, PTATouchCodeIObject touchCode)"
	 * @param controlEvent
	 *            combination of CONTROLEVENT_* values
	 */
	public void registerControlListener(Object target, String methodName,
			int controlEvent) {
		// There is no duplicate check, so registering the same target and method twice calls it
		// twice per event.
		ControlEventBinding binding = new ControlEventBinding();
		binding.methodName = methodName;
		binding.target = target;
		binding.eventMask = controlEvent;
		this.controlListeners.add(binding);
	}

	/**
	 * Matches by identity, not equals, and drops every binding of that target whatever its method
	 * or mask. Matches are collected first, because removing inside the iterator loop would throw
	 * ConcurrentModificationException.
	 */
	public void removeControlListener(Object target) {
		ArrayList pendingRemoval = new ArrayList();
		Iterator it = this.controlListeners.iterator();
		while (it.hasNext()) {
			ControlEventBinding binding = (ControlEventBinding) it.next();
			if (binding.target == target) {
				pendingRemoval.add(binding);
			}
		}
		this.controlListeners.removeAll(pendingRemoval);
	}	
}
