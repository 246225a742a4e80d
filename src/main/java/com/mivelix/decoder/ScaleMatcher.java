package com.mivelix.decoder;

import java.util.List;
import java.util.logging.Level;

/**
 * Scales touch points against the codes of a TouchCodePool using the sum of
 * the distances between the points.
 */
public class ScaleMatcher
{
	/**
	 * The pool size is taken here, and updateScale indexes decodeData by code position, so the
	 * pool must not grow after this. With a null pool only a log line is written and decodeData
	 * stays null.
	 */
	public ScaleMatcher(TouchCodePool codepool)
	{
		if (codepool == null)
		{
			SdkLog.log(Level.SEVERE, "codepool must be loaded before initializing decoder");
		}
		else
		{
			int codeCount = codepool.size();
			decodeData = new PointSet[codeCount];
			for (int i = 0; i < decodeData.length; i++)
			{
				this.decodeData[i] = new PointSet();
				this.decodeData[i].points = new Point2[5];
				for (int k = 0; k < 5; k++)
					decodeData[i].points[k] = new Point2(0, 0);
			}
		}
	}

	/**
	 * Sets a specific scale.
	 *
	 * @param scale
	 *            The new scale.
	 */
	public void setScale(float scale)
	{
		this.scale = scale;
	}

	/*
	 * Computes the distances between the given points and stores the points
	 * divided by the current scale. Only five points are accepted.
	 */
	public boolean loadPoints(Touch[] touchPoints)
	{
		boolean touchcountMatches = true;

		// Four or five points pass this check, but four points return false at case 6 before
		// points is stored, so only five points update it.
		if (touchPoints.length < 4 || touchPoints.length > 5)
			touchcountMatches = false;
		else
		{

			// Triangular numbers calculate the required number of distances
			// Since a touch point's own distance is always 0
			int nrOfDistances = (touchPoints.length * (touchPoints.length - 1)) / 2;

			// Five points give 5*4/2 = 10 pairs, four give 6.
			this.distances = new float[nrOfDistances];
			switch (nrOfDistances)
			{
			case 6: // 4 points
				return false;
			// Pairs are ordered by the later point, then the earlier: (0,1), (0,2), (1,2), (0,3)
			// and so on up to (3,4).
			case 10: // 5 points
				// { 0, 1, 2, 3, 4 }
				// { 1, 2, 3, 4 }
				// { 2, 3, 4 }
				// { 3, 4 }
				// { 4 }
				this.distances[0] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[1]);
				this.distances[1] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[2]);
				this.distances[2] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[2]);
				this.distances[3] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[3]);
				this.distances[4] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[3]);
				this.distances[5] = Geometry.pointManhattanDistance(touchPoints[2], touchPoints[3]);
				this.distances[6] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[4]);
				this.distances[7] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[4]);
				this.distances[8] = Geometry.pointManhattanDistance(touchPoints[2], touchPoints[4]);
				this.distances[9] = Geometry.pointManhattanDistance(touchPoints[3], touchPoints[4]);
				this.distanceSum = this.distances[0] + this.distances[1] + this.distances[2] + this.distances[3]
						+ this.distances[4] + this.distances[5] + this.distances[6] + this.distances[7]
						+ this.distances[8] + this.distances[9];
				break;
			default:
				break;
			}
			// Translate the points to the scale on which all
			// distance will be matched as well
			this.points = new Point2[touchPoints.length];
			// scale starts as null, so setScale or setScaleMarked must run before this division or
			// unboxing throws NullPointerException.
			for (int i = 0; i < touchPoints.length; i++)
			{
				this.points[i] = new Point2(touchPoints[i].x / this.scale, touchPoints[i].y / this.scale);
			}
		}
		return touchcountMatches;
	}

	/*
	 * Scales the five points once per code of the pool, so that their distance
	 * sum matches the total delta of that code.
	 */
	public boolean updateScale(Touch[] touchPoints, TouchCodePool codepool)
	{
		boolean touchcountMatches = true;

		// Only five points are scaled. Any other count, a null pool or missing decodeData returns
		// false with nothing changed.
		if (touchPoints.length != 5)
			touchcountMatches = false;
		else if (codepool == null)
		{
			SdkLog.log(Level.SEVERE, "updateScale() codepool==null");
			touchcountMatches = false;
		}
		else if (decodeData == null)
		{
			SdkLog.log(Level.SEVERE, "updateScale() decodeData==null");
			touchcountMatches = false;
		}
		else
		{

			// Triangular numbers calculate the required number of distances
			// Since a touch point's own distance is always 0
			int nrOfDistances = (touchPoints.length * (touchPoints.length - 1)) / 2;

			this.distances = new float[nrOfDistances];
			switch (nrOfDistances)
			{
			case 6: // 4 points
				this.distances[0] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[1]);
				this.distances[1] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[2]);
				this.distances[2] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[2]);
				this.distances[3] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[3]);
				this.distances[4] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[3]);
				this.distances[5] = Geometry.pointManhattanDistance(touchPoints[2], touchPoints[3]);
				this.distanceSum = this.distances[0] + this.distances[1] + this.distances[2] + this.distances[3]
						+ this.distances[4] + this.distances[5];
				break;
			case 10: // 5 points
				this.distances[0] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[1]);
				this.distances[1] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[2]);
				this.distances[2] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[2]);
				this.distances[3] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[3]);
				this.distances[4] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[3]);
				this.distances[5] = Geometry.pointManhattanDistance(touchPoints[2], touchPoints[3]);
				this.distances[6] = Geometry.pointManhattanDistance(touchPoints[0], touchPoints[4]);
				this.distances[7] = Geometry.pointManhattanDistance(touchPoints[1], touchPoints[4]);
				this.distances[8] = Geometry.pointManhattanDistance(touchPoints[2], touchPoints[4]);
				this.distances[9] = Geometry.pointManhattanDistance(touchPoints[3], touchPoints[4]);
				this.distanceSum = this.distances[0] + this.distances[1] + this.distances[2] + this.distances[3]
						+ this.distances[4] + this.distances[5] + this.distances[6] + this.distances[7]
						+ this.distances[8] + this.distances[9];

				List<Gesture> codeList = codepool.getTouchCodes();
				for (int codeIndex = 0; codeIndex < codeList.size(); codeIndex++)
				{
					Gesture curCode = codeList.get(codeIndex);

					// Each code gets its own scale. A distance sum of 500 against a total delta of
					// 250 gives 2, so a touch at (100, 40) is stored as (50, 20). Touches all at
					// one spot give a sum of 0, hence scale 0 and non-finite points.
					decodeData[codeIndex].scale = (this.distanceSum) / curCode.getTotalDelta();

					decodeData[codeIndex].points[0].x = (touchPoints[0].x) / decodeData[codeIndex].scale;
					decodeData[codeIndex].points[0].y = (touchPoints[0].y) / decodeData[codeIndex].scale;

					decodeData[codeIndex].points[1].x = (touchPoints[1].x) / decodeData[codeIndex].scale;
					decodeData[codeIndex].points[1].y = (touchPoints[1].y) / decodeData[codeIndex].scale;

					decodeData[codeIndex].points[2].x = (touchPoints[2].x) / decodeData[codeIndex].scale;
					decodeData[codeIndex].points[2].y = (touchPoints[2].y) / decodeData[codeIndex].scale;

					decodeData[codeIndex].points[3].x = (touchPoints[3].x) / decodeData[codeIndex].scale;
					decodeData[codeIndex].points[3].y = (touchPoints[3].y) / decodeData[codeIndex].scale;

					decodeData[codeIndex].points[4].x = (touchPoints[4].x) / decodeData[codeIndex].scale;
					decodeData[codeIndex].points[4].y = (touchPoints[4].y) / decodeData[codeIndex].scale;
				}

				break;
			default:
				break;
			}
		}
		return touchcountMatches;
	}

	/**
	 * Returns the points loaded by loadPoints, divided by the scale.
	 *
	 * @return Point2[] A number of points.
	 */
	public Point2[] getPoints()
	{
		return this.points;
	}

	/**
	 * Returns the scale currently in use.
	 *
	 * @return Float representing the scale that is currently in use.
	 */
	public Float getScale()
	{
		return this.scale;
	}

	/**
	 * Sets the scale manually and marks the scale as set.
	 *
	 * @param scale
	 *            The new scale.
	 */
	public void setScaleMarked(float scale)
	{
		this.scale = scale;
		// setScale leaves scaleSet alone; only this method sets it, and nothing here clears it.
		this.scaleSet = true;
	}

	/**
	 * Returns true if the scale has been manually set with
	 * setScaleMarked(scale).
	 *
	 * @return true if the scale has been manually set, false otherwise.
	 */
	public boolean isScaleSet()
	{
		return this.scaleSet;
	}

	/**
	 * Returns the internal array itself, refilled in place on every successful updateScale call.
	 */
	public PointSet[] getDecodeData()
	{
		return decodeData;
	}

	/** The scale to try and convert the data to. */
	private Float scale;
	/** The scaled points of the TouchList. */
	private Point2[] points;
	/** The distances between the points. */
	private float[] distances;
	/** The sum of the distances between the points. */
	private float distanceSum;

	/** Indicates if the scale has been externally set. */
	private boolean scaleSet = false;

	/**
	 * Null when built without a pool; otherwise one entry per code, in pool order.
	 */
	private PointSet[] decodeData; // One per code
}
