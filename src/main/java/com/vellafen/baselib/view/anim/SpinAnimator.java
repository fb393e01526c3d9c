/*
 * Rotates a view through the given angles in degrees over a three-second cycle that repeats
 * forever from the first value. It eases in and out, so with values 0f, 360f the view speeds up,
 * slows to a near stop at each full turn, and then starts again. BaseAnimator handles lazy
 * creation and starts or cancels it with the lifecycle.
 */
package com.vellafen.baselib.view.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.lifecycle.Lifecycle;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class SpinAnimator extends BaseAnimator {
    public Lifecycle lifecycle;
    public View view;
    public float[] values;

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public Animator createAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "rotation", Arrays.copyOf(this.values, this.values.length));
        animator.setDuration(3000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Easing each cycle on its own is what gives the visible pause at each loop point, unlike
        // the linear RotationAnimator.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        Intrinsics.checkNotNullExpressionValue(animator, "ObjectAnimator.ofFloat(v…lator()\n                }");
        return animator;
    }

    public SpinAnimator(Lifecycle lifecycle, View view, float... values) {
        super(lifecycle);
        this.lifecycle = lifecycle;
        this.view = view;
        this.values = values;
    }

    protected SpinAnimator() {
        super(null);
    }
}
