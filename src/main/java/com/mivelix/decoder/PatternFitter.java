/*
 * Matches observed touch points to gesture templates by moving the points' centroid onto the
 * template center, rotating them about that center, and scoring how close they land to the
 * template touches; a mirrored copy is tried when the plain shape fits poorly. In fitCandidates,
 * each trace tries the rotation that carries each observed point onto the template's first touch,
 * keeps fits scoring under 100, and the ten closest are refined in a 4-degree window before a
 * final sort. The list persists until the next call and is read through getBestCandidate,
 * getCandidates and draw. fit scores two gestures the same way but returns only the distance.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class PatternFitter {

    private final List candidates = new ArrayList();

    /**
     * Returns the angle at c between a and b by the law of cosines; it is NaN when a or b
     * coincides with c, or when rounding pushes the cosine past plus or minus one, and callers
     * skip those angles.
     */
    private float computeAngle(Point2 a, Point2 b, Point2 c) {
        double[] ac = { a.getX() - c.getX(), c.getY() - a.getY() };
        double[] bc = { b.getX() - c.getX(), c.getY() - b.getY() };
        double[] ab = { b.getX() - a.getX(), b.getY() - a.getY() };

        double ac_len = Math.sqrt(ac[0] * ac[0] + ac[1] * ac[1]);
        double bc_len = Math.sqrt(bc[0] * bc[0] + bc[1] * bc[1]);
        double ab_len = Math.sqrt(ab[0] * ab[0] + ab[1] * ab[1]);

        double cos_c = (ac_len * ac_len + bc_len * bc_len - ab_len * ab_len) / (2 * ac_len * bc_len);
        // ac and bc point y up, where rotatePoints turns a positive angle clockwise: negative when
        // c->b lies counterclockwise of c->a, so that the rotation turns a onto b.
        double sign = ac[0] * bc[1] - ac[1] * bc[0] > 0 ? -1 : 1;
        return (float)(sign * Math.acos(cos_c));
    }

    /**
     * Sums, over the rotated points, the Manhattan distance to the nearest template touch. If any
     * point's nearest touch lies beyond Config.MATCH_RADIUS the whole fit scores Float.MAX_VALUE,
     * which never passes the 100 limit. Example: nearest distances 3 and 4 within the radius give
     * 7.
     */
    private Float sumMinDistances(Point2[] toRotate, Touch[] existingPattern) {

        float diff = 0.0f;

        for (int i = 0; i < toRotate.length; i++) {

            float min = Float.MAX_VALUE;

            for (int j = 0; j < existingPattern.length; j++) {
                float d = Geometry.pointManhattanDistance(toRotate[i], existingPattern[j]);

                if (d < min) {
                    min = d;
                }
            }

            if (min > Config.MATCH_RADIUS){
                return Float.MAX_VALUE;
            } else {
                diff += min;
            }

        }

        return diff;
    }

    /**
     * Mirrors y in place about the line y = screenHeight: y becomes 2h - y, so with h = 100 a
     * point at 130 moves to 70.
     */
    private void transformPoints(float screenHeight, Point2[] pts) {
        for (int i = 0; i < pts.length; i++) {
            pts[i].subtractY(screenHeight);
            pts[i].negateY();
            pts[i].offsetY(screenHeight);
        }
    }

    /**
     * Translates the points in place so their centroid lands on the reference center; centroid
     * (10,10) with center (50,40) shifts every point by (40,30).
     */
    private void alignToReference(Gesture reference, Point2[] toAlign) {
        Point2 c1 = Geometry.centroid(toAlign);
        Point2 c2 = reference.getCenter();

        float dx = c2.x - c1.x;
        float dy = c2.y - c1.y;

        for (int i = 0; i < toAlign.length; i++) {
            toAlign[i].x += dx;
            toAlign[i].y += dy;
        }
    }

    /**
     * Like sumMinDistances but Euclidean and with no radius cutoff, so every point contributes.
     */
    private Float sumNearestDistances(Point2[] toRotate, Touch[] existingGesture) {
        float dist = 0.0f;

        for (int i = 0; i < toRotate.length; i++) {

            float min = Float.MAX_VALUE;

            for (int j = 0; j < existingGesture.length; j++) {

                float d = Geometry.euclideanDistance(toRotate[i].x, toRotate[i].y,
                        existingGesture[j].x, existingGesture[j].y);

                if (d < min) {
                    min = d;
                }

            }

            dist += min;

        }

        return dist;
    }

    private void reset() {
    }

    /**
     * Index 0 holds the smallest distance after fitCandidates sorts; an empty list yields null.
     */
    public FitCandidate getBestCandidate() {
        try {
            return (FitCandidate)this.candidates.get(0);
        } catch(IndexOutOfBoundsException e) {
            return null;
        }
    }

    public Float fit(Gesture src, Gesture dst, Touch[] pts) {

        float minQuick = Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        float diff = 0.0f;

        // With no points given, the destination gesture's own touches are fitted.
        if (pts == null) {
            pts = dst.getTouchPoints();
        }

        Point2[] srcPts = new Point2[pts.length];

        for (int i = 0; i < pts.length; i++) {
            srcPts[i] = pts[i].copy();
        }

        alignToReference(src, srcPts);

        Touch[] dstPts = src.getTouchPoints();
        Point2 pivot = src.getCenter();
        float totalDiff;
        Point2[] output;
        float angle;

        for (int i = 0; i < srcPts.length; i++) {

            angle = computeAngle(srcPts[i], dstPts[0], pivot);

            if (Float.isNaN(angle)) {
                continue;
            }

            output = new Point2[srcPts.length];
            Geometry.rotatePoints(angle, pivot, srcPts, output);
            totalDiff = sumMinDistances(output, dstPts);

            if (totalDiff < minQuick) {
                minQuick = totalDiff;
            }

        }

        // The second pass mirrors the points about the pivot's y and scores with
        // sumNearestDistances; the smaller of the two passes is returned, or Float.MAX_VALUE when
        // every angle was NaN.
        transformPoints(pivot.getY(), srcPts);

        for (int i = 0; i < srcPts.length; i++) {

            angle = computeAngle(srcPts[i], dstPts[0], pivot);

            if (Float.isNaN(angle)) {
                continue;
            }

            output = new Point2[srcPts.length];
            Geometry.rotatePoints(angle, pivot, srcPts, output);
            totalDiff = sumNearestDistances(output, dstPts);

            if (totalDiff < min) {
                min = totalDiff;
            }
        }

        if (minQuick < min) {
            diff = minQuick;
        } else {
            diff = min;
        }

        return Float.valueOf(diff);
    }

    public void draw(Canvas canvas) {
        for (int n = 0, size = this.candidates.size(); n < size; n++) {
            ((FitCandidate)this.candidates.get(n)).draw(canvas);
        }
    }

    public void fitCandidates(List traces) {

        float diff;
        float minQuick;
        float minQuickAngle;
        float minAngle;
        float totalDiff;
        Point2[] srcPts;
        Point2[] output;
        float angle;

        this.candidates.clear();

        for (int j = 0, size = traces.size(); j < size; j++) {

            FitResult trace = (FitResult) traces.get(j);

            // Alignment, and the mirroring below, change trace.points in place; refinement later
            // rotates these same points, so a mirrored candidate is refined in its mirrored form.
            alignToReference(trace.template, trace.points);

            Touch[] dstPts = trace.template.getTouchPoints();
            Point2 pivot = trace.template.getCenter();
            srcPts = new Point2[trace.points.length];

            minQuick = Float.MAX_VALUE;
            minQuickAngle = Float.MAX_VALUE;

            for (int i = 0; i < trace.points.length; i++) {

                angle = computeAngle(trace.points[i], dstPts[0], pivot);

                if (Float.isNaN(angle)) {
                    continue;
                }

                output = new Point2[trace.points.length];
                Geometry.rotatePoints(angle, pivot, trace.points, output);
                totalDiff = sumMinDistances(output, dstPts);

                if (totalDiff < minQuick) {
                    minQuick = totalDiff;
                    srcPts = output;
                    minQuickAngle = angle;
                }
            }

            // A plain fit under 100 is kept without trying the mirror; otherwise only a mirrored
            // fit under 100 is kept, and a trace failing both adds no candidate.
            if (minQuick < 100.0f){
                this.candidates.add(new FitCandidate(trace, minQuick, srcPts, false, minQuickAngle));
            } else {
                minQuick = Float.MAX_VALUE;
                minQuickAngle = Float.MAX_VALUE;

                transformPoints(pivot.getY(), trace.points);

                for (int i = 0; i < trace.points.length; i++) {

                    angle = computeAngle(trace.points[i], dstPts[0], pivot);

                    if (Float.isNaN(angle)) {
                        continue;
                    }

                    output = new Point2[trace.points.length];
                    Geometry.rotatePoints(angle, pivot, trace.points, output);
                    totalDiff = sumMinDistances(output, dstPts);

                    if (totalDiff < minQuick) {
                        minQuick = totalDiff;
                        srcPts = output;
                        minQuickAngle = angle;
                    }
                }

                if (minQuick < 100.0f){
                    this.candidates.add(new FitCandidate(trace, minQuick, srcPts, true, minQuickAngle));
                }
            }

        }

        Collections.sort(this.candidates);

        // Only the ten closest candidates are refined; the rest keep their coarse angle.
        int END = (this.candidates.size() > 10) ? 10 : this.candidates.size();

        for (int n = 0; n < END; n++) {

            FitCandidate cand = (FitCandidate)this.candidates.get(n);

            if (cand.distance > 100.0f){
                SdkLog.log(Level.SEVERE, "FITTING stopped finerotation after " + n + " results");
                break;
            }

            Touch[] dstPts = cand.source.template.getTouchPoints();
            Point2 pivot = cand.source.template.getCenter();

            // Starting from the coarse result means refinement replaces it only with a strictly
            // smaller distance.
            minQuick = cand.distance;
            minQuickAngle = cand.angle;
            srcPts = cand.fittedPoints;

            // Refine the angle in small steps around the coarse fit.
            minAngle = cand.angle - 0.034906585f;

            // 0.034906585 rad is 2 degrees and 0.0034906585 rad is 0.2 degrees, so about 20 angles
            // from 2 degrees below to just under 2 degrees above the coarse angle are tried.
            for(; minAngle < cand.angle + 0.034906585f;
                minAngle += 0.0034906585f) {
                output = new Point2[cand.fittedPoints.length];
                // Each step rotates the aligned source points from scratch rather than the
                // previous output.
                Geometry.rotatePoints(minAngle, pivot, cand.source.points, output);
                diff = sumMinDistances(output, dstPts);

                if (diff < minQuick) {
                    minQuick = diff;
                    minQuickAngle = minAngle;
                    srcPts = output;
                }
            }

            cand.distance = minQuick;
            cand.fittedPoints = srcPts;
            cand.angle = minQuickAngle;

        }

        // Refined distances can change the order, so the list is sorted again.
        Collections.sort(this.candidates);

    }

    /**
     * Returns the live list, which the next fitCandidates call clears.
     */
    public final List getCandidates() {
        return this.candidates;
    }

}
