/*
 * Follows one touchcode across decoded frames. processFrame reduces the newest pattern of each
 * frame to an active-touch count and a center point, and keeps the last 57 centers newest first.
 * It then moves touchcodeState from None into a pre-phase and later refreshes it or drops back to
 * None, posting a captured, changed or lost event through PTAEventManager with the tracker itself
 * as argument. onDecodeUpdate separately marks the state Verified, which updateState does not
 * overwrite.
 */
package com.mivelix.coreandroid;

import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.mivelix.decoder.DecodeFrame;
import com.mivelix.decoder.PTDecodeListener;
import com.mivelix.decoder.PTDecodeResult;
import com.mivelix.decoder.Point2;
import com.mivelix.decoder.Touch;
import com.mivelix.decoder.TouchAction;
import com.mivelix.decoder.TouchPattern;

import java.util.LinkedList;
import java.util.ListIterator;

public class TouchCodeTracker implements PTATouchCodeIObject, PTDecodeListener {
	private static final int QUEUE_SIZE = 57;
	private View view;
	private int sessionId = hashCode();
	private long timeBegan;
	private PTATouchCodeState touchcodeState = PTATouchCodeState.TouchcodeNone;
	/**
	 * Each entry is a float[2] {x, y}, and the newest sits at the head.
	 */
	private LinkedList positionHistory = new LinkedList(); // list of position points
	private float[] position;
	private float[] previousPosition;
	private long lastUpdateTime;
	private PTDecodeResult decodeResult;

	public TouchCodeTracker(View view) {
		this.view = view;
	}

	private void notifyCaptured() {
		timeBegan = System.nanoTime();
		PTAEvent event = new PTAEvent();
		event.method = "onGlobalTouchCodeCaptured";
		event.argument = this;
		event.view = view;
		PTAEventManager.sharedManager().notifyObserver(event);
	}

	private void notifyChanged() {
		PTAEvent event = new PTAEvent();
		event.method = "onGlobalTouchCodeChanged";
		event.argument = this;
		event.view = view;
		PTAEventManager.sharedManager().notifyObserver(event);
	}

	private void notifyLost() {
		PTAEvent event = new PTAEvent();
		event.method = "onGlobalTouchCodeLost";
		event.argument = this;
		event.view = view;
		// Reset before observers run, so a listener reading getTouchcodeState sees None, and a
		// later frame must again reach three active touches to be captured.
		touchcodeState = PTATouchCodeState.TouchcodeNone;
		PTAEventManager.sharedManager().notifyObserver(event);
	}

	public void onDecodeStart() {
	}
	
	public void processFrame(DecodeFrame decodeFrame) {
		// Shifted before the early returns, so a null frame or pattern leaves previousPosition
		// equal to position.
		previousPosition = position;
		if (decodeFrame == null) {return;}
		TouchPattern pattern = decodeFrame.getLast();
		if (pattern == null) {return;}
		Touch[] touches = pattern.getTouches();
		int numberOfMoving = 0;
		int numberOfUp = 0;
		int numberOfDown = 0;
		for (int i=0; i<touches.length; i++) {
			if (touches[i] == null) {continue;}
			TouchAction action = touches[i].getAction();
			// A cancelled touch counts as down.
			if (action.matches(TouchAction.CANCEL)) {
				numberOfDown++;
			} else if (action.matches(TouchAction.UP)) {
				numberOfUp++;
			} else {
				numberOfMoving++;
			}
		}
		// Moving touches minus finished ones; for example 5 moving, 1 up and 1 cancelled give 3,
		// and the result can go negative.
		int activeTouchCount = numberOfMoving - (numberOfUp + numberOfDown);
		float[] newPosition = new float[2];
		Point2 center = pattern.getCenter();
		newPosition[0] = center.getX(); // x
		newPosition[1] = center.getY(); // y
		position = newPosition;
		positionHistory.addFirst(position);
		if (positionHistory.size() > QUEUE_SIZE) {positionHistory.removeLast();} // limit history size to queue
		// From None a capture needs at least three active touches; once tracking, fewer than two
		// active touches ends it as lost, otherwise the phase is refreshed.
		if (touchcodeState == PTATouchCodeState.TouchcodeNone) {
			if (isEnoughTouches(activeTouchCount)) {// Determine if a touchcode has been discovered
				updateState(activeTouchCount);
				notifyCaptured();
			}
		} else {
			if (checkDetectionFailure(activeTouchCount, numberOfDown, numberOfUp)) {
				notifyLost();
			} else {
				updateState(activeTouchCount);
				notifyChanged();
			}
		}
		lastUpdateTime = System.nanoTime();
	}
	
	public boolean isEnoughTouches(int count) {
		return count > 2;
	}

	public boolean checkDetectionFailure(int activeTouchCount, int numberDown, int numberUp) {
		// More than three cancelled touches mark DetectionFailure, but only the active count
		// decides the return value; with exactly two active touches updateState then matches no
		// range, so DetectionFailure stays while a changed event is sent.
		if (numberDown > 3) {
			if (touchcodeState != PTATouchCodeState.TouchcodeVerified) {
				touchcodeState = PTATouchCodeState.TouchcodeDetectionFailure;
			}
		}
		return activeTouchCount < 2;
	}
	
	public void updateState(int activeTouches) {// activeTouches = active state touches
		if (touchcodeState != PTATouchCodeState.TouchcodeVerified) {// Can't downgrade verified
			// Ranges: 3 active touches give PhaseOne, 4 give PhaseTwo, and 5 or more give
			// PhaseThree; 2 or fewer leave the state unchanged.
			if (activeTouches > 2 && activeTouches < 4) {
				touchcodeState = PTATouchCodeState.TouchcodePrePhaseOne;
			} else if (activeTouches > 3 && activeTouches < 5) {
				touchcodeState = PTATouchCodeState.TouchcodePrePhaseTwo;
			} else if (activeTouches >= 5) {
				touchcodeState = PTATouchCodeState.TouchcodePrePhaseThree;
			}
		}
	}
	
	@Override
	public int getSessionId() {
		return sessionId;
	}

	@Override
	public long getTimeBegan() {
		return timeBegan;
	}

	@Override
	public PTATouchCodeState getTouchcodeState() {
		return touchcodeState;
	}

	@Override
	public Point getPosition() {
		Point point = null;
		// Requires a processed frame, since position is null until then; a -1 coordinate reads the
		// newest history entry instead.
		if ((position[0] == -1) || (position[1] == -1)) {
			LinkedList queueClone = (LinkedList)positionHistory.clone();
			int xPoint = (int)((float[])queueClone.getFirst())[0];
			int yPoint = (int)((float[])queueClone.getFirst())[1];
			point = new Point(xPoint, yPoint);
		} else {
			point = new Point((int)position[0], (int)position[1]);
		}
		return point;
	}

	@Override
	public Point getPreviousPosition() {
		Point point = null;
		// Null before a second frame has been processed, which counts as no position.
		if ((previousPosition == null) || (previousPosition[0] == -1) || (previousPosition[1] == -1)) {
			// Walks the history from newest to oldest for the first entry whose x and y both
			// differ from the newest; for example newest (10,10) followed by (10,20) and then
			// (15,25) yields (15,25), and no such entry yields (-1,-1).
			LinkedList queueClone = (LinkedList)positionHistory.clone();
			float prevX = -1;
			float prevY = -1;
			ListIterator iterator = queueClone.listIterator();
			float[] firstPointOfQueue = (float[])queueClone.getFirst();
			boolean found = false;
			while (iterator.hasNext()) {
				float[] entry = (float[])iterator.next();
				prevX = entry[0];
				prevY = entry[1];
				if ((prevX != firstPointOfQueue[0]) && (prevY != firstPointOfQueue[1])) {
					found = true;
					break;
				}
			}
			if (found) {
				point = new Point((int)prevX, (int)prevY);
			} else {
				point = new Point(-1, -1);
			}
		} else {
			point = new Point((int)previousPosition[0], (int)previousPosition[1]);
		}
		return point;
	}

	@Override
	public float getAngle() {
		return 0;
	}

	@Override
	public float getPreviousAngle() {
		return 0;
	}

	@Override
	public float getAngleVelocity() {
		return 0;
	}

	@Override
	public float getMotionSpeed() {
		return 0;
	}

	@Override
	public Point getMotionVelocity() {
		return null;
	}

	@Override
	public Path getMediaDimensionPath() {
		return null;
	}

	@Override
	public Path getCoreDimensionPath() {
		return null;
	}

	@Override
	public Path getCoreAreaPath() {
		return null;
	}

	@Override
	public PTDecodeResult getDecodeResult() {
		return decodeResult;
	}

	@Override
	public void onDecodeUpdate(PTDecodeResult decodeResult) {
		// Verified is set whatever the result holds; updateState never downgrades it, and only
		// notifyLost resets it to None.
		touchcodeState = PTATouchCodeState.TouchcodeVerified;
		this.decodeResult = decodeResult;
	}
}
