/*
 * Animates one WaveView's shift from 0 to 1 each second and repeats until cancelled.
 */
package com.ixralin.obbetia.nankin.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves a WaveView's waves sideways, one wavelength a second, from start() until cancel().
 */
public class WaveHelper {
    private final WaveView waveView;
    private ObjectAnimator animator;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
    }

    public void start() {
        // A running animation is kept, so calling start twice does not stack two animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        // ObjectAnimator finds setWaveShiftRatio from this property name. Linear timing with a
        // restart from 0 gives a steady motion with no jump, since a shift of 1 draws the same as
        // 0.
        animator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            // Dropping the animator lets the next start build a new one.
            animator = null;
        }
    }
}
