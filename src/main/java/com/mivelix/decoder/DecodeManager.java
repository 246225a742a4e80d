/*
 * Runs the decode pipeline for incoming touch frames and reports the outcome. processFrame accepts
 * at most one frame per 500 units of pattern time and may widen the pattern to five touches using
 * the frame's rebuilt samples. It then calls the scale matcher, pre-fitter, pattern fitter and
 * penalty matcher in that order, each reading the previous stage's results, and posts a
 * directional best fit as an event and passes it to every listener. The stopwatch and the
 * successReported flag are shared with checkTimeout, which posts a failure event when no success
 * was recorded within 3000 ms of timing.
 */
package com.mivelix.decoder;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import com.mivelix.coreandroid.DecoderSdk;
import com.mivelix.coreandroid.OverlayBitmap;
import com.mivelix.http.EventPostThread;

public class DecodeManager {

    final private ScaleMatcher scaler;
    final private PatternFitter fitter;
    final private PreFitter preFitter;
    /**
     * Raw list of PTDecodeListener objects; duplicates are not filtered, so a listener added twice
     * is notified twice.
     */
    final private ArrayList listeners = new ArrayList();
    /**
     * Set the first time more than two touches are seen and cleared when fewer than two remain;
     * while false, every processed frame resets the stopwatch.
     */
    private boolean rotationLocked = false;
    /**
     * Set only in strict mode once a result is emitted, cleared together with rotationLocked, and
     * checked by checkTimeout to suppress the failure event.
     */
    private boolean successReported = false;
    private final Stopwatch timer;
    private boolean extended;
    private final TouchCodeMatcher matcher;
    private Long lastFrameTime;
    private OverlayBitmap overlay = new OverlayBitmap(539, 856);

    public DecodeManager(TouchCodePool pool) {
        scaler = new ScaleMatcher(pool);
        preFitter = new PreFitter();
        fitter = new PatternFitter();
        matcher = new TouchCodeMatcher();
        timer = new Stopwatch();
    }

    private void notifyListeners(PTDecodeResult fit) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            PTDecodeListener listener = (PTDecodeListener)iterator.next();
            listener.onDecodeUpdate(fit);
        }
    }

    private void emitResult(FitCandidate bestFit) {
        // Feeds the matched baseline back to the scale matcher before reporting, and stops the
        // stopwatch so the result carries the milliseconds elapsed since its last reset.
        scaler.setScale(bestFit.source.baseline);
        timer.stop();

        PTDecodeResult result = new PTDecodeResult(bestFit.source.template.getName(),
                bestFit.source.template.getNumber(),
                bestFit.source.baseline,
                bestFit.angle,
                bestFit.flipped,
                -1,
                extended,
                timer.getMillis());

        SdkLog.log(Level.INFO, "PTHttpPostEventThread - success " + result.toString());
        // The event is posted on its own thread, while listeners are notified synchronously on the
        // caller's thread.
        new EventPostThread(result).start();

        notifyListeners(result);
    }

    /**
     * The first frame only records its time and returns false. Example: frame times 0, 300, 600
     * give false, false, true, and lastFrameTime becomes 600, so the next update needs 1100 or
     * later. frame.getLast() must be non-null here.
     */
    private boolean isTimeToUpdate(DecodeFrame frame) {
        boolean rval = false;
        long now = frame.getLast().getTime();

        if(lastFrameTime == null) {
            lastFrameTime = now;
        } else if((now - lastFrameTime) >= 500L){
            lastFrameTime = now;
            rval = true;
        }

        return rval;
    }

    public OverlayBitmap getOverlay() {
        return overlay;
    }

    public void setScale(float s) {
        if(scaler != null)
            scaler.setScale(s);
    }

    public void draw(Canvas canvas) {
        fitter.draw(canvas);
    }

    public void addListener(PTDecodeListener listener) {
        listeners.add(listener);
    }

    public void processFrame(DecodeFrame frame, TouchCodePool pool) {
        if(isTimeToUpdate(frame)) {

            boolean rebuilt = frame.collectCandidates();
            TouchPattern pattern = frame.getLast();

            if (pattern != null) {
                extended = false;

                if(rebuilt) {
                    Touch[] existingTouches = pattern.getTouches();
                    List<DebugOverlay> extraTouches = frame.getResults();
                    int extraTouchCnt = extraTouches.size();

                    // Only an exact total of five widens the pattern: 3 existing plus 2 extra
                    // touches give five, while 4 plus 2 leave the pattern as it was.
                    if(existingTouches.length + extraTouchCnt == 5) {
                        extended = true;

                        Touch[] touches = new Touch[5];
                        int i = 0;

                        for(; i < existingTouches.length; i++) {
                            touches[i] = existingTouches[i];
                        }

                        for(int j = 0; i < (existingTouches.length + extraTouchCnt); i++, j++) {
                            touches[i] = extraTouches.get(j).rebuildSample;
                        }

                        pattern = new TouchPattern(pattern.getTime(), touches);
                    }
                }

                int numTouches = pattern.getTouches().length;

                // Fewer than two touches end the gesture and clear both flags; exactly two touches
                // change neither flag.
                if (numTouches < 2) {

                    rotationLocked = false;
                    successReported = false;

                } else if (numTouches > 2) {

                    /*
                     * Reset the stopwatch only the first time a 3rd finger
                     * is set down.
                     */
                    if (!rotationLocked) {
                        timer.reset();
                        rotationLocked = true;
                    }

                }

                // Keep the stopwatch reset while fewer than 3 fingers have been down.
                if (!rotationLocked) {
                    timer.reset();
                }


                // The later stages run only when the scale update reports true; each reads the
                // previous stage's output, so their order must be kept.
                if (scaler.updateScale(pattern.getTouches(), pool)) {
                    preFitter.prefitSamples(pool, scaler.getDecodeData());
                    fitter.fitCandidates(preFitter.getResults());
                    matcher.computePenalties(fitter.getCandidates());
                    FitCandidate bestFit = fitter.getBestCandidate();

                    if (bestFit != null && bestFit.source.template.isDirectional()) {
                        // Strict mode emits once per gesture until the touches drop below two;
                        // otherwise every accepted frame with a directional best fit emits again.
                        if(Config.strictMode && !successReported) {
                            successReported = true;
                            emitResult(bestFit);
                        } else if(!Config.strictMode) {
                            emitResult(bestFit);
                        }
                    }
                }
            }
        }
    }

    public void removeListener(PTDecodeListener listener) {
        listeners.remove(listener);
    }

    public FitResult getBestPrefit() {
        return preFitter.getBest();
    }

    public FitCandidate getBestFit() {
        return fitter.getBestCandidate();
    }

    public Penalty getFirstPenalty() {
        return matcher.getFirstPenalty();
    }

    public boolean isExtended() {
        return extended;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void checkTimeout() {
        timer.stop();

        // The failure event carries the active pointer count in its name and zeros for the fit
        // fields.
        if(!successReported && timer.getMillis() >= 3000L) {
            PTDecodeResult result = new PTDecodeResult("FAILED peakPoints=" + DecoderSdk.getActivePointers(),
                    0,
                    0,
                    0,
                    false,
                    -1,
                    false,
                    timer.getMillis());

            SdkLog.log(Level.INFO, "PTHttpPostEventThread - failure " + result.toString());
            new EventPostThread(result).start();
        }
    }

    public void saveFit() {
        FitCandidate bestFit = fitter.getBestCandidate();

        if (bestFit != null) {
            // Renders the matcher's state with the best template into the overlay; with no
            // candidates nothing is drawn.
            overlay.renderSamples(matcher, bestFit.source.template);
        }
    }

}
