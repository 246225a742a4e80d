/*
 * A Point2 carrying an id and a penalty; id defaults to -1 and penalty to 0 when not given. copy
 * and clone return a new PenaltyPoint with all four values, while set changes position and id but
 * leaves penalty.
 */
package com.mivelix.decoder;

public class PenaltyPoint extends Point2 {
	public long id;
	public float penalty;

	public PenaltyPoint(float x, float y) {
		super(x, y);
		this.id = -1;
	}

	public PenaltyPoint(float x, float y, long id) {
		super(x, y);
		this.id = id;
	}

	public PenaltyPoint(float x, float y, long id, float penalty) {
		super(x, y);
		this.id = id;
		this.penalty = penalty;
	}
	
	public PenaltyPoint copy() {
		return new PenaltyPoint(x, y, id, penalty);
	}

	public void set(float x, float y, long id) {
		this.x = x;
		this.y = y;
		this.id = id;
	}
	
	@Override
	public String toString() {
		return "PTPenaltyPoint id=" + id + " [" + x + "," + y + "]";
	}
	
	@Override
	public Point2 clone() {
		return copy();
	}
}
