/*
 * Keeps a sliding history of TouchPatterns, at most Config.MAX_HISTORY entries, along with the
 * largest touch count seen. add appends patterns, updateStable picks the best-scoring pattern
 * within a time window, and collectCandidates rebuilds touches that vanished from the newest
 * pattern into DebugOverlay results for drawAll. Both of the latter need a prior add: one reads
 * the last history element, the other the first field. clear resets history, results and counters
 * but not pointerCount or radius.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

public class DecodeFrame
{
	private TouchPattern first;
	private TouchPattern stable;
	private final Vector history = new Vector();
	private int stableIndex = 0;
	private int peakCount = 0;
	private final List results = new ArrayList();
	private int pointerCount = 0;
	private int radius;

	public TouchPattern getFirst()
	{
		return first;
	}

	/**
	 * Returns null for an index outside the history, because Vector.get reports that with
	 * ArrayIndexOutOfBoundsException.
	 */
	public final Float getScoreAt(int index)
	{
		Float value = null;
		try
		{
			value = ((TouchPattern) history.get(index)).getScore();
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
		}
		return value;
	}

	public void drawAll(Canvas canvas)
	{
		final int size = results.size();
		for (int i = 0; i < size; ++i)
			((DebugOverlay) results.get(i)).draw(canvas);
	}

	public void drawAt(Canvas canvas, int pos)
	{
		if (pos < history.size())
			((TouchPattern) history.get(pos)).drawTouches(canvas);
	}

	/**
	 * After the first call, first becomes the pattern that was newest before this call: adding A,
	 * B, C leaves first at A, A, then B.
	 */
	public void add(TouchPattern value)
	{
		if (first == null)
			first = value;
		else
			first = (TouchPattern) history.lastElement();

		history.add(value);
		int nrOfTouchPoints = value.getTouches().length;
		if (nrOfTouchPoints > peakCount)
			peakCount = nrOfTouchPoints;

		int size = history.size();
		// Checked on every add, so size peaks at MAX_HISTORY + 1 and the removed index is 0, the
		// oldest pattern. stableIndex shifts down to keep pointing at the same entry; at 0 it
		// stays 0.
		if (size > Config.MAX_HISTORY)
		{
			history.remove(size - Config.MAX_HISTORY - 1);
			if (stableIndex > 0)
				stableIndex--;
		}
	}

	/**
	 * Returns null instead of throwing when the history is empty.
	 */
	public TouchPattern getLast()
	{
		TouchPattern tpn = null;
		try
		{
			tpn = (TouchPattern) history.lastElement();
		}
		catch (NoSuchElementException ex)
		{
		}
		return tpn;
	}

	public void setRadius(int value)
	{
		radius = value;
	}

	public void setPointerCount(int value)
	{
		pointerCount = value;
	}

	public void drawHistory(Canvas canvas)
	{
		int size = history.size();
		for (int i = 0; i < size; ++i)
			((TouchPattern) history.get(i)).draw(canvas);
	}

	public TouchPattern getStable()
	{
		return stable;
	}

	public int getPeakCount()
	{
		return peakCount;
	}

	public final int getPointerCount()
	{
		return pointerCount;
	}

	public final int getStableIndex()
	{
		return stableIndex;
	}

	public final List getResults()
	{
		return results;
	}

	/*
	 * Rebuilds touches that were lost from earlier patterns, using two touches
	 * still present in the latest pattern as reference.
	 */
	public boolean collectCandidates()
	{
		results.clear();
		TouchPattern current;
		List landmarks;
		DebugOverlay overlay;
		Touch[] touches;
		Long lostIdRef, lostIdLast;
		long lostIdCurrent;
		float threshold;
		boolean hasNearbyTouch;
		boolean updated = false;

		current = (TouchPattern) history.lastElement();
		touches = current.getTouches();
		// Only a newest pattern with two to four touches is examined; otherwise results stays
		// empty and false is returned.
		if (touches.length < 2 || touches.length > 4)
			return updated;
		landmarks = new ArrayList();
		for (int i = 0; i < touches.length; ++i)
			landmarks.add(touches[i]);
		Collections.sort(landmarks);
		int totalScans = history.size();
		// Walks from newest to oldest and stops before index 0, so the oldest stored pattern is
		// never examined.
		for (int tpnIndex = totalScans - 1; tpnIndex > 0; --tpnIndex)
		{
			TouchPattern tpn = (TouchPattern) history.get(tpnIndex);

			if (tpn.getAnchorId() == -1L)
				continue;

			overlay = new DebugOverlay();
			overlay.touch = tpn.getTouch(tpn.getAnchorId());
			// A current touch within six times the scale of the anchor touch means that touch is
			// still present, so the pattern is skipped.
			threshold = ScoreUtil.getScale() * 6.0f;
			hasNearbyTouch = false;
			for (int tpnTouchIndex = 0; tpnTouchIndex < touches.length; ++tpnTouchIndex)
			{
				if (Geometry.sampleDistance(overlay.touch, touches[tpnTouchIndex]) < threshold)
					hasNearbyTouch = true;
			}
			if (hasNearbyTouch)
				continue;
			lostIdRef = null;
			lostIdLast = null;
			lostIdCurrent = tpn.getAnchorId();
			// The reference pair is the first two sorted landmarks whose ids differ from the lost
			// id. With only two landmarks, one being the lost id, get(2) throws and the pattern is
			// skipped.
			if (lostIdCurrent != ((Touch) landmarks.get(0)).getTouchId())
			{
				lostIdRef = ((Touch) landmarks.get(0)).getTouchId();
				overlay.reference = tpn.getTouch(lostIdRef);
				if (lostIdCurrent != ((Touch) landmarks.get(1)).getTouchId())
				{
					lostIdLast = ((Touch) landmarks.get(1)).getTouchId();
					overlay.lastTouch = tpn.getTouch(lostIdLast);
				}
				else
				{
					try
					{
						lostIdLast = ((Touch) landmarks.get(2)).getTouchId();
						overlay.lastTouch = tpn.getTouch(lostIdLast);
					}
					catch (IndexOutOfBoundsException ex)
					{
						continue;
					}
				}
			}
			else
			{
				lostIdRef = ((Touch) landmarks.get(1)).getTouchId();
				overlay.reference = tpn.getTouch(lostIdRef);
				try
				{
					lostIdLast = ((Touch) landmarks.get(2)).getTouchId();
					overlay.lastTouch = tpn.getTouch(lostIdLast);
				}
				catch (IndexOutOfBoundsException ex)
				{
					continue;
				}
			}
			if (overlay.reference == null)
				continue;
			if (overlay.lastTouch == null)
				continue;
			overlay.refTouchMarker = new Vector2D(overlay.lastTouch.getX() - overlay.reference.getX(),
					overlay.lastTouch.getY() - overlay.reference.getY());
			overlay.lostTouchMarker = new Vector2D(overlay.touch.getX() - overlay.reference.getX(),
					overlay.touch.getY() - overlay.reference.getY());
			overlay.latest = current.getTouch(lostIdRef);
			if (overlay.latest == null)
				continue;
			overlay.candidate = current.getTouch(lostIdLast);
			if (overlay.candidate == null)
				continue;
			overlay.latestMarker = new Vector2D(overlay.candidate.getX() - overlay.latest.getX(),
					overlay.candidate.getY() - overlay.latest.getY());
			// If the pair only moved, the angle is 0: reference (0,0) now at (100,100) with the lost
			// touch at offset (0,5) is rebuilt at (100,105).
			overlay.angle = overlay.latestMarker.getAngle() - overlay.refTouchMarker.getAngle();
			overlay.rebuildMarker = new Vector2D(overlay.lostTouchMarker);
			overlay.rebuildMarker.rotate(-overlay.angle);
			// The rebuilt touch carries ACTION_FLAG, the lost id, and the lost touch's begin and
			// end times.
			overlay.rebuildSample = new Touch(overlay.latest.getX() + overlay.rebuildMarker.getX(),
					overlay.latest.getY() + overlay.rebuildMarker.getY(), new TouchAction(TouchAction.ACTION_FLAG),
					lostIdCurrent, overlay.touch.getTimeBegan(), overlay.touch.getTimeEnded());

			// A rebuild within the threshold of one already collected is dropped, so several old
			// patterns do not yield duplicates.
			hasNearbyTouch = false;
			final int size = results.size();
			for (int i = 0; i < size; ++i)
			{
				if (Geometry.sampleDistance(((DebugOverlay) results.get(i)).rebuildSample,
						overlay.rebuildSample) < threshold)
					hasNearbyTouch = true;
			}
			if (hasNearbyTouch)
				continue;
			results.add(overlay);
			updated = true;
		}
		return updated;
	}

	public void clear()
	{
		history.clear();
		first = null;
		stable = null;
		stableIndex = 0;
		peakCount = 0;
		results.clear();
	}

	public void updateStable()
	{
		stable = null;
		// Scans newest to oldest and stops at the first pattern more than TIME_WINDOW_MS older
		// than first. Example: first at 1000, patterns at 1000 (score 0.4), 800 (0.7), 400 (0.9);
		// 400 is 600 ms off, so the scan ends and 800 wins. Ties keep the newer pattern; if no
		// score exceeds 0, stable stays null and stableIndex keeps its old value.
		long indexTime = first.getTime();
		long deltaTime;
		float score = 0;
		TouchPattern tpn;
		for (int i = history.size() - 1; i >= 0; --i)
		{
			tpn = (TouchPattern) history.get(i);
			deltaTime = indexTime - tpn.getTime();
			if (!(deltaTime <= Config.TIME_WINDOW_MS))
				break;
			if (tpn.getScore() > score)
			{
				score = tpn.getScore();
				stable = tpn;
				stableIndex = i;
			}
		}
	}

	@Override
	public String toString()
	{
		return "Continuum size=" + history.size() + " stableTPNIndex=" + stableIndex + " peakPointerCount="
				+ peakCount;
	}
}
