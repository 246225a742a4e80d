/*
 * Pairs one fit candidate with the penalty points scored for its fitted points; toString renders
 * them on one line as index, touch id and penalty for each entry.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

public class Penalty {
	public final FitCandidate source;
	public final PenaltyPoint[] candidates;
	
	public Penalty(FitCandidate candidate, PenaltyPoint[] candidates) {
		super();
		
		this.source = candidate;
		this.candidates = candidates;
	}

	public void draw(Canvas canvas) {
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("penalty");
		for (int i = 0; i < candidates.length; ++i) {
			builder.append(" [");
			builder.append(i);
			builder.append("] id=");
			builder.append(candidates[i].id);
			builder.append(" ");
			builder.append(candidates[i].penalty);
		}
		return builder.toString();
	}

}
