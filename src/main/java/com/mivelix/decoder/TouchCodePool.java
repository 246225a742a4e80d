/*
 * Holds Gesture entries in insertion order until sort applies their natural ordering, and looks
 * them up by total delta. findIndexAbove scans forward and findIndexBelow scans backward, jumping
 * 50 entries whenever the entry 50 away is still on the wrong side of the threshold. Skipped
 * entries are never checked, so the result depends on the deltas running in order.
 */
package com.mivelix.decoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TouchCodePool {

	private final List touchCodes = new ArrayList();

	public final int size() {
		return touchCodes.size();
	}

	/**
	 * Returns the first checked index whose delta exceeds threshold, or -1 when the list is empty
	 * or no checked entry qualifies.
	 */
	public int findIndexAbove(float threshold) {
		for (int i = 0, max = touchCodes.size(); i < max; ++i) {

			if (((Gesture) touchCodes.get(i)).getTotalDelta() > threshold) {
				return i;
			}

			try {
				Gesture nextChunk = (Gesture) touchCodes.get(i + 50);
				if (nextChunk != null && nextChunk.getTotalDelta() < threshold) {
					i = i + 49; // with the loop step this skips ahead by 50
				}
			} catch (IndexOutOfBoundsException exception) {
				// no entry 50 ahead, step by one
			}
		}

		return -1;
	}

	public String getLabel(int index) {
		// An out-of-range index throws.
		return ((Gesture) touchCodes.get(index)).describe();
	}

	public void add(Gesture touchCode) {
		touchCodes.add(touchCode);
	}

	public byte[] serialize(boolean includeSources, boolean includeStrokes, boolean includeSegments, boolean includeDetails, boolean includeSlices) {
		return null;
	}

	public int findIndexBelow(float threshold) {
		for (int i = touchCodes.size() - 1; i >= 0; i--) {
			if (((Gesture) touchCodes.get(i)).getTotalDelta() < threshold) {
				return i;
			}

			try {
				Gesture nextChunk = (Gesture) touchCodes.get(i - 50);
				if (nextChunk != null && nextChunk.getTotalDelta() > threshold) {
					i = i - 49; // with the loop step this skips back by 50
				}
			} catch (IndexOutOfBoundsException exception) {
				// no entry 50 back, step by one
			}
		}

		return -1;
	}

	/**
	 * Returns the live list, so changes made through it alter the pool.
	 */
	public final List getTouchCodes() {
		return touchCodes;
	}

	public void clear() {
		touchCodes.clear();
	}

	public void sort() {
		Collections.sort(touchCodes);
	}

	public String dump() {
		String dump = "PTTouchCodePool:\n";
		for (int i = 0, max = touchCodes.size(); i < max; ++i) {
			dump += touchCodes.get(i).toString() + "\n";
		}
		return dump;
	}

	public String getSummary() {
		return null;
	}
}
