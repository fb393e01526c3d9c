/*
 * Scales a view evenly by running scaleX and scaleY animators over the same values in parallel,
 * one second per cycle, repeating forever. For example, values 1f, 1.2f, 1f make the view grow by
 * 20 percent and shrink back every second. No interpolator is set, so ObjectAnimator's default
 * easing applies. BaseAnimator starts and cancels the combined set with the lifecycle.
 */
package com.vellafen.baselib.view.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ZoomAnimator extends BaseAnimator {
    public final Lifecycle lifecycle;
    public final View view;
    public final float[] values;

    public ZoomAnimator(Lifecycle lifecycle, View view, float... values) {
        super(lifecycle);
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(values, "values");

        this.lifecycle = lifecycle;
        this.view = view;
        this.values = values;
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public Animator createAnimator() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.view, "scaleX", Arrays.copyOf(this.values, this.values.length));
        scaleX.setDuration(1000L);
        // The repeat is set on each child because an AnimatorSet has no repeat count; the equal
        // durations keep both axes in step.
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.view, "scaleY", Arrays.copyOf(this.values, this.values.length));
        scaleY.setDuration(1000L);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        AnimatorSet animator = new AnimatorSet();
        // BaseAnimator calls start, cancel and isRunning on this set, and the set passes them on
        // to both children.
        animator.playTogether(new Animator[]{scaleX, scaleY});
        return animator;
    }
}
