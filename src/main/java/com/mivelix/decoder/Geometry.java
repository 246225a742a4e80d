/*
 * Static math helpers for the decoder: Manhattan and Euclidean distances, a centroid, rotation
 * about a point, an approximate square root and two in-place ascending sorts of float arrays.
 */
package com.mivelix.decoder;

public class Geometry {
	
	/**
	 * Approximates the square root by halving the bits of the float representation.
	 */
	public static float approximateSqrt(float f) {
		int iBits = Float.floatToRawIntBits(f);
		iBits = 532483686 + (iBits >> 1);
		return Float.intBitsToFloat(iBits);		
	}

	/**
	 * Returns |a - b|; a=2 and b=5 give 3.
	 */
	public static float absDiff(float a, float b) {
		float diff = a - b;
		if (diff < 0) {
			diff = diff * -1;
		}
		return diff;
	}
	
	/** 
	 * Computes distance in units of Manhattan: |x1 - x2| + |y1 - y2|
	 */
	public static float manhattanDistance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		if (x < 0) {
			x = x * -1;
		}
		if (y < 0) {
			y = y * -1;
		}
		return x + y;
	}

	/** 
	 * Computes the Manhattan distance between two points.
	 */
	public static float pointManhattanDistance(Point2 p0, Point2 p1) {
		// Same sum as manhattanDistance, read through the getters; (0,0) and (3,-4) give 3 + 4 =
		// 7.
		float x = p0.getX() - p1.getX();
		float y = p0.getY() - p1.getY();
		if (x < 0) {
			x = x * -1;
		}
		if (y < 0) {
			y = y * -1;
		}
		return x + y;
	}

	/**
	 * Scratch values overwritten by each call of sampleDistance and euclideanDistance. They carry
	 * nothing between calls, but concurrent calls from several threads would share them.
	 */
	private static float deltaX;
	private static float deltaY;
	/**
	 * Computes the Euclidean distance between two touches.
	 */
	public static float sampleDistance(Touch touch0, Touch touch1) {
		deltaX  = touch0.x - touch1.x;
		deltaY =  touch0.y - touch1.y;
		// (0,0) and (3,4) give sqrt(9 + 16) = 5.
		return (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
	}
	
	/**
	 * Null entries are skipped and not counted in the divisor; (0,0), null, (4,2) gives (2,1). An
	 * empty array returns null.
	 */
	public static Point2 centroid(Point2[] points) {
		if (points.length == 0) {
			return null;
		}
		Point2 c = new Point2(0, 0);
		int cnt = 0;
		for (Point2 point : points) {
			if (point == null) {
				continue;
			}
			c.offsetX(point.x);
			c.offsetY(point.y);
			cnt++;
		}
		c.setX(c.x / cnt);
		c.setY(c.y / cnt);
		return c;
	}

	/**
	 * Rotates the points by the given angle around the centroid.
	 */
	public static void rotatePoints(float angle, Point2 centroid, Point2[] points, Point2[] rotatedPoints) {
		// The angle is in radians, as Math.sin and Math.cos take it. Each output is a new Point2
		// and points is left unchanged; rotatedPoints must be at least as long as points. Rotating
		// (1,0) by pi/2 about (0,0) gives about (0,1).
		float sin_a = (float)Math.sin(angle);
		float cos_a = (float)Math.cos(angle);	
		for (int i = 0; i < points.length; i++) {
			float dx = points[i].x - centroid.x;
			float dy = points[i].y - centroid.y;
			rotatedPoints[i] = new Point2(
					centroid.x + (dx * cos_a) - (dy * sin_a),
				    centroid.y + (dx * sin_a) + (dy * cos_a));
		}		
	}

	public static void bubbleSort(float[] array) {
	    boolean swapped = true;
	    float tmp;
	    // Repeats full passes until one makes no swap, so an already sorted array costs one pass.
	    while (swapped) {
	        swapped = false;
	        for (int i = 0; i < array.length - 1; i++) {
	            if (array[i] > array[i + 1]) {
	                tmp = array[i];
	                array[i] = array[i + 1];
	                array[i + 1] = tmp;
	                swapped = true;
	            }
	        }
	    }
	}

	public static void insertionSort(float[] array) {
		// Shifts larger elements right and drops array[i] into the gap; the order is ascending,
		// and equal values keep their order.
		for (int i = 1; i < array.length; i++) {
			float temp = array[i];
			int j = i;
			while (j > 0 && array[j - 1] > temp) {
				array[j] = array[j - 1];
				j--;
			}
			array[j] = temp;
		}
	}

	/**
	 * Computes the Euclidean distance between two coordinates.
	 */
	public static float euclideanDistance(float x1, float y1, float x2, float y2) {
		// Same as sampleDistance, but on raw coordinates.
		deltaX = x1 - x2;
		deltaY = y1 - y2;
		return (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

}
