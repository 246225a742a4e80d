/*
 * Tests the decoder and the tracker with the alpha code's five contacts. One prefit runs against a
 * pool holding only alpha. The tests also check that a mirrored copy is turned over, that the
 * tracker's states follow the number of moving touches in frames built by hand, that its previous
 * position comes from its history, and that the matcher's penalty ids follow the fitted points,
 * plus two small numeric helpers.
 */
package com.mivelix.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.view.View;

import com.mivelix.coreandroid.TouchCodeTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that decoding and tracking rest on. */
@RunWith(RobolectricTestRunner.class)
public class DecoderRulesTest {
	/**
	 * The same five points as Plugin.ALPHA.
	 */
	private static final float[][] ALPHA = { { 290, 270 }, { 250, 430 }, { 450, 240 }, { 430, 590 }, { 150, 110 } };

	private static Gesture gesture(float[][] p) {
		Touch[] touches = new Touch[5];
		for (int i = 0; i < 5; i++) {
			touches[i] = new Touch(p[i][0], p[i][1], null, -1L, 0, 0, 0);
		}
		// 101 and alpha are the number and name that the tracker test later reports through
		// PTDecodeResult.
		return new Gesture(101, new Point2[] { new Point2(p[0][0], 676), new Point2(p[3][0], 676) }, touches, null,
				"alpha", 1, true, true);
	}

	/** The first prefit result for the given points against alpha. */
	private static FitResult prefit(float[][] p) {
		TouchCodePool pool = new TouchCodePool();
		pool.add(gesture(ALPHA));
		PointSet points = new PointSet();
		points.points = new Point2[5];
		for (int i = 0; i < 5; i++) {
			points.points[i] = new Point2(p[i][0], p[i][1]);
		}
		PreFitter prefitter = new PreFitter();
		prefitter.prefitSamples(pool, new PointSet[] { points });
		// This is null when the prefit drops alpha for the given points.
		return prefitter.getBest();
	}

	/**
	 * A copy of ALPHA with only the point at index shifted, so moved(4, -50, 0) puts the fifth
	 * contact at (100, 110).
	 */
	private static float[][] moved(int index, float dx, float dy) {
		float[][] p = new float[5][];
		for (int i = 0; i < 5; i++) {
			p[i] = new float[] { ALPHA[i][0] + (i == index ? dx : 0), ALPHA[i][1] + (i == index ? dy : 0) };
		}
		return p;
	}

	@Test
	public void preFitterDropsACodeWithOneDistanceOffByMoreThan60() {
		// moving the last contact left changes its four distances by as much
		assertNotNull(prefit(moved(4, -50, 0)));
		assertNull(prefit(moved(4, -70, 0)));
	}

	@Test
	public void patternFitterTurnsAMirroredCardOver() {
		// Each y is reflected across the centre's y, so the copy is alpha turned over about a
		// horizontal axis.
		float cy = gesture(ALPHA).getCenter().getY();
		float[][] mirrored = new float[5][];
		for (int i = 0; i < 5; i++) {
			mirrored[i] = new float[] { ALPHA[i][0], 2 * cy - ALPHA[i][1] };
		}
		for (float[][] points : new float[][][] { ALPHA, mirrored }) {
			PatternFitter fitter = new PatternFitter();
			fitter.fitCandidates(java.util.Collections.singletonList(prefit(points)));
			// The flipped flag is expected only for the reflected points.
			assertEquals(points == mirrored, fitter.getBestCandidate().flipped);
		}
	}

	/**
	 * The first moving touches are MOVE and the rest are UP, each with an id equal to its index
	 * and placed at ALPHA's points.
	 */
	private static TouchPattern pattern(int moving, int up) {
		Touch[] touches = new Touch[moving + up];
		for (int i = 0; i < touches.length; i++) {
			touches[i] = new Touch(ALPHA[i][0], ALPHA[i][1], new TouchAction(i < moving ? TouchAction.MOVE : TouchAction.UP), i, 0, 0);
		}
		return new TouchPattern(0, touches);
	}

	@Test
	public void trackerStatesFollowTheActiveTouches() {
		TouchCodeTracker tracker = new TouchCodeTracker(new View(RuntimeEnvironment.getApplication()));
		DecodeFrame frame = new DecodeFrame();
		StringBuilder states = new StringBuilder();
		// Each pair is {moving, up}. Two to five moving touches walk the states up from None;
		// after the decode result, three moving touches are Verified, and a frame with none moving
		// returns to None.
		int[][] frames = { { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 0 }, { 3, 0 }, { 4, 1 }, { 0, 1 } };
		for (int f = 0; f < frames.length; f++) {
			if (f == 4) {
				// The decode result is injected just before the fifth frame, so that frame reads
				// Verified even though it has only three moving touches.
				tracker.onDecodeUpdate(new PTDecodeResult("alpha", 101, 1, 0, false, -1, false, 0));
			}
			frame.add(pattern(frames[f][0], frames[f][1]));
			tracker.processFrame(frame);
			// substring(9) drops the first nine characters of each state name.
			states.append(tracker.getTouchcodeState().name().substring(9)).append(' ');
		}
		assertEquals("None PrePhaseOne PrePhaseTwo PrePhaseThree Verified Verified None ", states.toString());
	}

	@Test
	public void trackerTakesThePreviousPositionFromItsHistory() {
		TouchCodeTracker tracker = new TouchCodeTracker(null);
		DecodeFrame frame = new DecodeFrame();
		frame.add(pattern(5, 0));
		tracker.processFrame(frame);
		// captured on its first frame, with no position before it
		assertEquals(new Point(-1, -1), tracker.getPreviousPosition());
		// a centre at x = -1, off the left edge, twice: the newest entry that differs in x and y
		for (int f = 1; f <= 2; f++) {
			Touch[] touches = new Touch[5];
			for (int i = 0; i < 5; i++) {
				// The shift of 315 is the mean of ALPHA's x values (314) plus one, and adding f to
				// y makes each frame differ from the last.
				touches[i] = new Touch(ALPHA[i][0] - 315, ALPHA[i][1] + f, new TouchAction(TouchAction.MOVE), i, 0, 0);
			}
			frame.add(new TouchPattern(f, touches));
			tracker.processFrame(frame);
		}
		// (314, 328) are the means of ALPHA's x and y values, which is the centre of the first
		// frame.
		assertEquals(new Point(314, 328), tracker.getPreviousPosition());
	}

	@Test
	public void matcherKeepsAFittedPointOutOfReach() {
		Point2[] fitted = new Point2[5];
		for (int i = 0; i < 5; i++) {
			// The fifth fitted point is moved to y 900, 790 pixels from its touch at y 110.
			fitted[i] = new Point2(ALPHA[i][0], i < 4 ? ALPHA[i][1] : 900);
		}
		TouchCodeMatcher matcher = new TouchCodeMatcher();
		matcher.computePenalties(java.util.Collections.singletonList(new FitCandidate(prefit(ALPHA), 0, fitted, false, 0)));
		PenaltyPoint[] points = matcher.getFirstPenalty().candidates;
		// Point 3 keeps its touch id, and point 4 gets -1 because no touch is in reach.
		assertEquals("3 -1", points[3].id + " " + points[4].id);
	}

	@Test
	public void unitVectorsAndCloseTouchesScoreOne() {
		Vector2D vector = new Vector2D(3, 4);
		vector.normalize();
		assertEquals(1, vector.getMagnitude(), 0.0001f);
		Touch touch = new Touch(10, 10, null, -1L, 0, 0, 0);
		// The two touches are 10 apart on each axis, about 14.1 in a straight line.
		assertEquals(1, ScoreUtil.boundedScore(touch, new Touch(20, 20, null, -1L, 0, 0, 0)), 0);
	}
}
