/*
 * Scores how closely fitted points match a gesture template's image touches. computePenalties
 * walks each fit candidate and sends every fitted point through evaluate. evaluate picks the image
 * touch within 80 units, measures the offset from that touch to the point, and lets that touch's
 * penaltyFor method probe points shifted back along template vectors scaled by the offset, capped
 * at 40. The smallest doubled probe distance, or the raw offset if that is smaller, becomes the
 * point's penalty. Scratch vectors, distances and the returned candidate are fields overwritten on
 * every call.
 */
package com.mivelix.decoder;

import java.util.ArrayList;
import java.util.List;

public class TouchCodeMatcher {
	/**
	 * Each probe distance is doubled before it is compared with the undoubled starting penalty, so
	 * a probe wins only when its raw distance is under half that value.
	 */
	private static final float SCALE_FACTOR = 2;
	/**
	 * Caps the scale applied to template vectors; findTouchIdWithin accepts touches up to twice
	 * this, 80 units.
	 */
	private static final float MAX_RADIUS = 40;
	
	private Vector2D anchorVector;
	private Vector2D halfVector;
	private Vector2D fullVector;
	private float distanceToFirst;
	private float distanceToSecond;
	private float distanceToThird;
	/**
	 * One Penalty per fit candidate, in the order of the list given to computePenalties.
	 */
	private final List penalties = new ArrayList();
	private Vector2D offset = new Vector2D(0, 0); // reused
	/**
	 * evaluate returns this same object each time, so callers must copy it before the next call.
	 */
	private PenaltyPoint candidate = new PenaltyPoint(0, 0);

	/**
	 * penaltyForFirst computes the penalty of the given configuration using the first
	 * point position (P0)
	 */
	private float penaltyForFirst(Gesture gesture, Point2 point, Touch[] touches, float scale, float currentPenalty) {
		// Example: touch at (0,0), point at (30,0) and scale 30; a unit anchor vector (1,0) yields
		// probe (0,0) at distance 0, so the penalty drops from 30 to 0.
		anchorVector = gesture.getVnP0H0().duplicate();
		anchorVector.scale(scale);
		halfVector = gesture.getVnP0H0_P0P1().duplicate();
		halfVector.scale(0.5f * scale);
		fullVector = gesture.getVnP0P1().duplicate();
		fullVector.scale(scale);
		distanceToFirst = SCALE_FACTOR * Geometry.euclideanDistance(touches[0].x, touches[0].y, point.x - anchorVector.x, point.y - anchorVector.y);
		distanceToSecond = SCALE_FACTOR * Geometry.euclideanDistance(touches[0].x, touches[0].y, point.x - halfVector.x, point.y - halfVector.y);
		distanceToThird = SCALE_FACTOR * Geometry.euclideanDistance(touches[0].x, touches[0].y, point.x - fullVector.x, point.y - fullVector.y);
		// Only smaller values replace currentPenalty, so the result never exceeds the value passed
		// in.
		if (distanceToFirst < currentPenalty) {
			currentPenalty = distanceToFirst;
		}
		if (distanceToSecond < currentPenalty) {
			currentPenalty = distanceToSecond;
		}
		if (distanceToThird < currentPenalty) {
			currentPenalty = distanceToThird;
		}
		return currentPenalty;
	}

	/**
	 * penaltyForSecond computes the penalty of the given configuration using the second
	 * point position (P1)
	 */
	private float penaltyForSecond(Gesture gesture, Point2 point, Touch[] touches, float scale, float currentPenalty) {
		// Same probing as penaltyForFirst but around touches[1], with vectors taken from the
		// template's P1 getters.
		anchorVector = gesture.getVnP1P0().duplicate();
		anchorVector.scale(scale);
		halfVector = gesture.getVnP1P0_P1P2().duplicate();
		halfVector.scale(0.5f * scale);
		fullVector = gesture.getVnP1P2().duplicate();
		fullVector.scale(scale);
		distanceToFirst = SCALE_FACTOR * Geometry.euclideanDistance(touches[1].x, touches[1].y, point.x - anchorVector.x, point.y - anchorVector.y);
		distanceToSecond = SCALE_FACTOR * Geometry.euclideanDistance(touches[1].x, touches[1].y, point.x - halfVector.x, point.y - halfVector.y);
		distanceToThird = SCALE_FACTOR * Geometry.euclideanDistance(touches[1].x, touches[1].y, point.x - fullVector.x, point.y - fullVector.y);
		if (distanceToFirst < currentPenalty) {
			currentPenalty = distanceToFirst;
		}
		if (distanceToSecond < currentPenalty) {
			currentPenalty = distanceToSecond;
		}
		if (distanceToThird < currentPenalty) {
			currentPenalty = distanceToThird;
		}
		return currentPenalty;
	}

	/**
	 * penaltyForThird computes the penalty of the given configuration using the third
	 * point position (P2)
	 */
	private float penaltyForThird(Gesture gesture, Point2 point, Touch[] touches, float scale, float currentPenalty) {
		// The third touch gets a single probe from getVnP2P1, with no half or full vector.
		anchorVector = gesture.getVnP2P1().duplicate();
		anchorVector.scale(scale);
		distanceToFirst = SCALE_FACTOR * Geometry.euclideanDistance(touches[2].x, touches[2].y, point.x - anchorVector.x, point.y - anchorVector.y);
		if (distanceToFirst < currentPenalty) {
			currentPenalty = distanceToFirst;
		}
		return currentPenalty;
	}

	/**
	 * penaltyForFourth computes the penalty of the given configuration using the fourth
	 * point position (P3)
	 */
	private float penaltyForFourth(Gesture gesture, Point2 point, Touch[] touches, float scaleFactor, float currentPenalty) {
		// Three probes as in penaltyForFirst, around touches[3] with the P3 vectors.
		anchorVector = gesture.getVnP3H1().duplicate();
		anchorVector.scale(scaleFactor);
		halfVector = gesture.getVnP3H1_P3P4().duplicate();
		halfVector.scale(0.5f * scaleFactor);
		fullVector = gesture.getVnP3P4().duplicate();
		fullVector.scale(scaleFactor);
		distanceToFirst = SCALE_FACTOR * Geometry.euclideanDistance(touches[3].x, touches[3].y, point.x - anchorVector.x, point.y - anchorVector.y);
		distanceToSecond = SCALE_FACTOR * Geometry.euclideanDistance(touches[3].x, touches[3].y, point.x - halfVector.x, point.y - halfVector.y);
		distanceToThird = SCALE_FACTOR * Geometry.euclideanDistance(touches[3].x, touches[3].y, point.x - fullVector.x, point.y - fullVector.y);
		if (distanceToFirst < currentPenalty) {
			currentPenalty = distanceToFirst;
		}
		if (distanceToSecond < currentPenalty) {
			currentPenalty = distanceToSecond;
		}
		if (distanceToThird < currentPenalty) {
			currentPenalty = distanceToThird;
		}
		return currentPenalty;
	}

	/**
	 * penaltyForFifth computes the penalty of the given configuration using the fifth
	 * point position (P4)
	 */
	private float penaltyForFifth(Gesture gesture, Point2 point, Touch[] touches, float scaleFactor, float currentPenalty) {
		// Single probe around touches[4], as in penaltyForThird.
		anchorVector = gesture.getVnP4P3().duplicate();
		anchorVector.scale(scaleFactor);
		distanceToFirst = SCALE_FACTOR * Geometry.euclideanDistance(touches[4].x, touches[4].y, point.x - anchorVector.x, point.y - anchorVector.y);
		if (distanceToFirst < currentPenalty) {
			currentPenalty = distanceToFirst;
		}
		return currentPenalty;
	}

	/**
	 * findNearestTouchId returns the id of the pointId identified by the given touches that is nearest to
	 * the given point
	 *
	 */
	public final long findNearestTouchId(Point2 point, Touch[] touches) {
		// Uses Manhattan distance and returns a touch id; ties keep the earlier touch, and an
		// empty array returns -1.
		long nearestTouchId = -1;
		float penalty = Float.MAX_VALUE;
		for (int k = 0; k < touches.length; ++k) {
			float manhattanDistance = Geometry.manhattanDistance(point.x, point.y, touches[k].x, touches[k].y);
			if (manhattanDistance < penalty) {
				nearestTouchId = touches[k].getTouchId();
				penalty = manhattanDistance;
			}
		}
		return nearestTouchId;
	}

	/**
	 * Returns null when computePenalties has not run or was given no candidates.
	 */
	public Penalty getFirstPenalty() {
		Penalty penalty = null;
		try {
			penalty = (Penalty)penalties.get(0);
		} catch (IndexOutOfBoundsException exception) {
		}
		return penalty;
	}

	/**
	 *	Computes min(distance(point,F(p0), distance(point,F(p1)) ... where p0 ... are image touches. Note that F = F0 ... for p0, F = F1 ... for p1.
	 */
	public PenaltyPoint evaluate(Gesture gesture, Point2 point, Touch[] imagePoints) {
		// The returned touch id is used below as an index into imagePoints and as the switch key,
		// so ids must equal array positions.
		int nearestId = (int) findTouchIdWithin(point, imagePoints); 
		if (nearestId == -1) {
			return null;
		}
		candidate.set(point.x, point.y, nearestId);

		
		// Vector from the nearest touch to the point; its magnitude is their distance and serves
		// both as the scale and as the starting penalty.
		offset.set(imagePoints[nearestId].x, imagePoints[nearestId].y, point.x, point.y);
		float radius = offset.getMagnitude();
		// Example: a point 55 units away scales the vectors by 40, while one 25 units away scales
		// them by 25.
		if (radius > MAX_RADIUS) {
			radius = MAX_RADIUS;
		}
		switch (nearestId) {
		case 0:
			candidate.penalty = penaltyForFirst(gesture, candidate, imagePoints, radius, offset.getMagnitude()); 
			return candidate;
		case 1:
			candidate.penalty = penaltyForSecond(gesture, candidate, imagePoints, radius, offset.getMagnitude());
			return candidate;
		case 2:
			candidate.penalty = penaltyForThird(gesture, candidate, imagePoints, radius, offset.getMagnitude());
			return candidate;
		case 3:
			candidate.penalty = penaltyForFourth(gesture, candidate, imagePoints, radius, offset.getMagnitude());			
			return candidate;
		case 4:
			candidate.penalty = penaltyForFifth(gesture, candidate, imagePoints, radius, offset.getMagnitude());
			return candidate;
		// Ids above 4 return without a penalty being assigned here.
		default:
			return candidate;
		}
	}

	public void computePenalties(List fitCandidates) {
		// Previous results are dropped, so getFirstPenalty reflects only the latest call.
		penalties.clear();
		for (int i = 0, max = fitCandidates.size(); i < max; ++i) {
			FitCandidate fit = (FitCandidate)fitCandidates.get(i);
			// Each candidate is scored against the touches of its own template, reached through
			// fit.source.
			Gesture gesture = fit.source.template;
			Touch[] imagePoints = gesture.getTouchPoints();
			Point2[] fittedPoints = fit.fittedPoints;
			PenaltyPoint[] candidates = new PenaltyPoint[fittedPoints.length];
			for (int j = 0; j < fittedPoints.length; ++j) {
				PenaltyPoint candidate = evaluate(gesture, fittedPoints[j], imagePoints);
				// Copy needed because evaluate hands back its reused candidate. A point with no
				// image touch within reach keeps id -1 and the largest penalty.
				candidates[j] = candidate == null ? new PenaltyPoint(fittedPoints[j].x, fittedPoints[j].y, -1, Float.MAX_VALUE) : candidate.copy();
			}
			penalties.add(new Penalty(fit, candidates));
		}
	}

	/**
	 * findTouchIdWithin will return the pointId that is within a given radius to the given point, else -1
	 *
	 */
	public final long findTouchIdWithin(Point2 point, Touch[] imagePoints) {
		long nearestTouchId = -1;
		float penalty = Float.MAX_VALUE;
		long touchIdFound = -1;
		for (int k = 0; k < imagePoints.length; ++k) {
			// Euclidean distance here, unlike findNearestTouchId; the closest touch wins, and the
			// earlier one wins ties.
			float euclideanDistance = Geometry.euclideanDistance(point.x, point.y, imagePoints[k].x, imagePoints[k].y);
			if (euclideanDistance < penalty) {
				touchIdFound = imagePoints[k].getTouchId();
				penalty = euclideanDistance;
			}
		}
		// Example: a nearest touch 85 units away exceeds 80 and yields -1, while one 80 units away
		// is still accepted.
		if (penalty > 2 * MAX_RADIUS) { // if nearest point not close enough
			touchIdFound = nearestTouchId; // return invalid id
		}
		return touchIdFound;
	}
}
