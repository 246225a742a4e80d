/*
 * Narrows the template pool to candidates whose sorted pairwise Manhattan distances are close to
 * those of five touched points. Both prefit methods clear the shared results list, compute the ten
 * distances and their total, sort them ascending and compare them by index with each template's
 * getPointDeltas. A template is dropped as soon as one difference exceeds 60, and the rest become
 * FitResults sorted by ascending totalDiff. prefitSamples fits each template against its own point
 * set, while prefitPoints checks one point set against the templates whose total lies in a window
 * around its own.
 */
package com.mivelix.decoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Pre-fits touch points against the code pool templates by comparing
 * the sorted pairwise Manhattan distances.
 */
public class PreFitter {
		
	/**
	 * Created once per instance and emptied by clear, so the list from getResults is the same
	 * object and its contents change on the next prefit call.
	 */
	private List results;
	/**
	 * Counts the templates rejected by the 60-unit limit during the last prefit.
	 */
	private int removedCount;
	
	{
		results = new ArrayList(); 
	}
	
	private void logResults() {
		SdkLog.log(Level.INFO, "PREFITTING results=" + results.size() + " removedByLineTolerance=" + removedCount);
		for (int r = 0; r < results.size(); r++) {
			FitResult result = (FitResult)results.get(r);
			SdkLog.log(Level.SEVERE, "PREFITTING r=" + r + " " + result);
		}		
	}

	public List getResults() {
		return results;
	}

	/**
	 * Fits each point set against the template at the same index.
	 */
	public void prefitSamples(TouchCodePool touchCodePool, PointSet[] pointSets) {
		// pointSets must hold at least as many entries as the pool has templates, because template
		// c is fitted against pointSets[c].
		clear();
		List codes = touchCodePool.getTouchCodes();
		int count = touchCodePool.size();
		Gesture touchCode;
		for (int c = 0; c < count; c++) {
			touchCode = (Gesture)codes.get(c);
			PointSet ptSet = pointSets[c];
			// n points give n(n-1)/2 pairs, so only five points yield 10 and are fitted; other
			// sizes go to default and add nothing.
			int deltaCount = ptSet.points.length*(ptSet.points.length - 1)/2;
			float[] samplePointDeltaXY = new float[deltaCount];
			switch (deltaCount) {
			default:
				break;
			case 10: 
				samplePointDeltaXY[0] = Geometry.pointManhattanDistance(ptSet.points[0], ptSet.points[1]);
				samplePointDeltaXY[1] = Geometry.pointManhattanDistance(ptSet.points[0], ptSet.points[2]);
				samplePointDeltaXY[2] = Geometry.pointManhattanDistance(ptSet.points[1], ptSet.points[2]);
				samplePointDeltaXY[3] = Geometry.pointManhattanDistance(ptSet.points[0], ptSet.points[3]);
				samplePointDeltaXY[4] = Geometry.pointManhattanDistance(ptSet.points[1], ptSet.points[3]);
				samplePointDeltaXY[5] = Geometry.pointManhattanDistance(ptSet.points[2], ptSet.points[3]);
				samplePointDeltaXY[6] = Geometry.pointManhattanDistance(ptSet.points[0], ptSet.points[4]);
				samplePointDeltaXY[7] = Geometry.pointManhattanDistance(ptSet.points[1], ptSet.points[4]);
				samplePointDeltaXY[8] = Geometry.pointManhattanDistance(ptSet.points[2], ptSet.points[4]);
				samplePointDeltaXY[9] = Geometry.pointManhattanDistance(ptSet.points[3], ptSet.points[4]);
				float totalDelta = samplePointDeltaXY[0] +
					samplePointDeltaXY[1] + samplePointDeltaXY[2] + samplePointDeltaXY[3] +
					samplePointDeltaXY[4] + samplePointDeltaXY[5] + samplePointDeltaXY[6] +
					samplePointDeltaXY[7] + samplePointDeltaXY[8] + samplePointDeltaXY[9];
				// After sorting, the comparison no longer depends on point order: the smallest
				// sample distance is compared with the template's first delta, and so on.
				Geometry.insertionSort(samplePointDeltaXY);
				float[] touchCodeDeltas = touchCode.getPointDeltas();
				float[] deltaXYDiffs = new float[deltaCount];
				float totalDiff = 0;
				int d;
				for (d = 0; d < deltaCount; d++) {				
					// For example, sample 120 against template 150 differs by 30 and passes; 130
					// against 50 differs by 80, breaks the loop and counts one removal.
					deltaXYDiffs[d] = samplePointDeltaXY[d] - touchCodeDeltas[d];
					if (deltaXYDiffs[d] < 0) {
						deltaXYDiffs[d] = deltaXYDiffs[d] * -1;
					}
					totalDiff += deltaXYDiffs[d];
					if(deltaXYDiffs[d] > 60) {
						removedCount++;
						break;
					}
				}
				// d only reaches deltaCount when no break happened, that is, when every difference
				// stayed within 60.
				if (d == deltaCount) {
					// totalDiff then sums all ten differences, and ptSet.scale becomes the
					// result's baseline.
					results.add(new FitResult(samplePointDeltaXY, totalDelta, touchCode, deltaXYDiffs, totalDiff, ptSet.scale, ptSet.points));
				}

				break;
			}
		}
		Collections.sort(results);
	}

	/**
	 * fingerPoints needs five entries to produce a result. Every FitResult from this call holds
	 * this array and the same sorted delta array by reference.
	 */
	public void prefitPoints(TouchCodePool touchCodePool, Point2[] fingerPoints, float baseline) {
		clear();
		int deltaCount = fingerPoints.length*(fingerPoints.length - 1)/2;
		float[] samplePointDeltaXY = new float[deltaCount];
		switch (deltaCount) {
		default:
			break;
		case 10: 
			samplePointDeltaXY[0] = Geometry.pointManhattanDistance(fingerPoints[0], fingerPoints[1]);
			samplePointDeltaXY[1] = Geometry.pointManhattanDistance(fingerPoints[0], fingerPoints[2]);
			samplePointDeltaXY[2] = Geometry.pointManhattanDistance(fingerPoints[1], fingerPoints[2]);
			samplePointDeltaXY[3] = Geometry.pointManhattanDistance(fingerPoints[0], fingerPoints[3]);
			samplePointDeltaXY[4] = Geometry.pointManhattanDistance(fingerPoints[1], fingerPoints[3]);
			samplePointDeltaXY[5] = Geometry.pointManhattanDistance(fingerPoints[2], fingerPoints[3]);
			samplePointDeltaXY[6] = Geometry.pointManhattanDistance(fingerPoints[0], fingerPoints[4]);
			samplePointDeltaXY[7] = Geometry.pointManhattanDistance(fingerPoints[1], fingerPoints[4]);
			samplePointDeltaXY[8] = Geometry.pointManhattanDistance(fingerPoints[2], fingerPoints[4]);
			samplePointDeltaXY[9] = Geometry.pointManhattanDistance(fingerPoints[3], fingerPoints[4]);
			float totalDelta = samplePointDeltaXY[0] +
				samplePointDeltaXY[1] + samplePointDeltaXY[2] + samplePointDeltaXY[3] +
				samplePointDeltaXY[4] + samplePointDeltaXY[5] + samplePointDeltaXY[6] +
				samplePointDeltaXY[7] + samplePointDeltaXY[8] + samplePointDeltaXY[9];
			Geometry.insertionSort(samplePointDeltaXY);
			// Only templates whose total delta lies within +/-300 are compared
			float minDelta = totalDelta - 300;
			float maxDelta = totalDelta + 300;
			// A total of 1000 gives the window 700 to 1300; the pool supplies the index bounds for
			// that window.
			int minDeltaIndex = touchCodePool.findIndexAbove(minDelta);
			int maxDeltaIndex = touchCodePool.findIndexBelow(maxDelta);
			// If either bound is -1, the switch is left with no results, and the empty list is
			// still sorted below.
			if (minDeltaIndex == -1) {
				SdkLog.log(Level.SEVERE, "PREFITTING invalid minDeltaIndex");
				break;
			} else if (maxDeltaIndex == -1) {
				SdkLog.log(Level.SEVERE, "PREFITTING invalid maxDeltaIndex");
				break;
			}
			
			SdkLog.log(Level.INFO, "PREFITTING minDelta=" + minDelta + "[" + minDeltaIndex + "] maxDelta=" + maxDelta + "[" + maxDeltaIndex + "]");
			
			List codes = touchCodePool.getTouchCodes();
			Gesture touchCode;
			// The upper index is exclusive, so the template at maxDeltaIndex itself is not
			// compared.
			for (int i = minDeltaIndex; i < maxDeltaIndex; i++) {
				touchCode = (Gesture)codes.get(i);
				float[] touchCodeDeltas = touchCode.getPointDeltas();
				float[] deltaXYDiffs = new float[deltaCount];
				float totalDiff = 0;
				int d;
				for (d = 0; d < deltaCount; d++) {				
					deltaXYDiffs[d] = samplePointDeltaXY[d] - touchCodeDeltas[d];
					if (deltaXYDiffs[d] < 0) {
						deltaXYDiffs[d] = deltaXYDiffs[d] * -1;
					}
					totalDiff += deltaXYDiffs[d];
					if(deltaXYDiffs[d] > 60) {
						removedCount++;
						break;
					}
				}
				if (d == deltaCount) {
					results.add(new FitResult(samplePointDeltaXY, totalDelta, touchCode, deltaXYDiffs, totalDiff, baseline, fingerPoints));
				}
			}
		}
		Collections.sort(results);
	}
	
	/**
	 * Results are sorted ascending by totalDiff, so index 0 is the closest match; an empty list
	 * gives null.
	 */
	public FitResult getBest() {
		try {
			return (FitResult)results.get(0);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
	
	/**
	 * Called at the start of both prefit methods, so earlier results never mix with new ones.
	 */
	public void clear() {
		results.clear();
		removedCount = 0;
	}

}
