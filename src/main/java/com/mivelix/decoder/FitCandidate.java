/*
 * Holds one template match from PatternFitter: its summed distance, rotation angle in radians,
 * mirrored flag and the rotated points. Natural ordering is by ascending distance, so a sorted
 * list starts with the closest fit.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;

public class FitCandidate implements Comparable {

    public FitResult source;
    public float distance;
    public float angle;
    public Point2[] fittedPoints;
    public boolean flipped;

    FitCandidate(FitResult source, float distance, Point2[] fittedPoints, boolean flipped, float angle) {
        this.source = source;
        this.distance = distance;
        this.fittedPoints = fittedPoints;
        this.flipped = flipped;
        this.angle = angle;
    }

    public int compareDistance(FitCandidate candidate) {
        // Equal distances, and any comparison involving NaN, yield 0.
        return this.distance < candidate.distance ? -1 : (this.distance > candidate.distance ? 1 : 0);
    }

    public void draw(Canvas canvas) {
        for (int n = 0; n < this.fittedPoints.length; n++){
            this.fittedPoints[n].draw(canvas);
        }
    }

    public void drawStyled(Canvas canvas, Paint paint) {
        for (int n = 0; n < this.fittedPoints.length; n++) {
            this.fittedPoints[n].drawWith(canvas, paint);
        }
    }

    public int compareTo(Object candidate) {
        return this.compareDistance((FitCandidate)candidate);
    }

    public String toString() {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Name and id are joined without a separator and the flipped flag follows the scale
        // directly, for example scale=1.5true.
        return source.template.getName() + source.template.getId() + " " + df.format(Math.toDegrees(angle)) + "° "
                + "diff=" + df.format(distance) + " "
                + "scale=" + df.format(source.baseline) + flipped;
    }
}
