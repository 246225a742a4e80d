package com.mivelix.decoder;

public class ScoreUtil {
		
	/**
	 * Zero until setScale runs. Scores divide by it, so call setScale first.
	 */
	private static float scale;

	public static float getScale() {
		return scale;
	}

	public static float proximityScore(Touch sampleTouch, Touch refTouch) {
		float score = 0;
		// If either touch is null, the score is 0.
		if (sampleTouch != null && refTouch != null) {
			float distance = Geometry.sampleDistance(sampleTouch, refTouch);
			float centerScore = refTouch.getScore();
			float cappedCenterScore = centerScore < -50 ? -50 : centerScore;
			// The center score is floored at -50. Example with scale 40: distance 20 and center
			// score 0 give 0.5.
			score = 1 + cappedCenterScore - distance/scale;
		}
		return score;
	}
	
	public static void setScale(float diagonal) {
		// Example: a diagonal of 508 gives a scale of 40.
		scale = (diagonal / 254f) * 20f;
	}
	
	public static float distanceScore(Touch sampleTouch, Touch refTouch) {
		float score = 0;
		if (sampleTouch != null && refTouch != null) {
			float distance = Geometry.sampleDistance(sampleTouch, refTouch);
			score = 1 - distance/scale;
		}
		return score;
	}
	
	public static float boundedScore(Touch sampleTouch, Touch refTouch) {
		float distance = Geometry.sampleDistance(sampleTouch, refTouch);
		float locationScore;
		// The score is 1 up to distance 20, then 20/distance, so both branches meet at 1. A
		// distance of 40 gives 0.5. Unlike the other scores, this one has no null check.
		if (distance <= 20) {
			locationScore = 1;
		} else {
			locationScore = 20/distance;
		}
		return locationScore + refTouch.getScore();
	}
}
