package com.mivelix.decoder;

/**
 * Per-code output of ScaleMatcher.updateScale: the code's scale and five touches divided by it.
 */
public class PointSet
{
	public float scale;
	/** The points divided by the scale. */
	public Point2[] points;
}
