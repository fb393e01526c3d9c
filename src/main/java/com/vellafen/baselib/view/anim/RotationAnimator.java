/*
 * Rotates a view through the given angles in degrees every 500 ms at constant speed, repeating
 * forever from the first value. For example, values 0f, 360f give two full turns a second with no
 * pause between them. Creation and lifecycle start and stop come from BaseAnimator.
 */
package com.vellafen.baselib.view.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.lifecycle.Lifecycle;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class RotationAnimator extends BaseAnimator {
    /**
     * These non-final fields are read only when the animator is first built, so changing them
     * afterwards is ignored.
     */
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
        animator.setDuration(500L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Linear timing keeps the speed even at the cycle edges, so a 0 to 360 loop shows no
        // slowdown at the wrap.
        animator.setInterpolator(new LinearInterpolator());
        Intrinsics.checkNotNullExpressionValue(animator, "ObjectAnimator.ofFloat(v…lator()\n                }");
        return animator;
    }

    public RotationAnimator(Lifecycle lifecycle, View view, float... values) {
        super(lifecycle);
        this.lifecycle = lifecycle;
        this.view = view;
        this.values = values;
    }

    protected RotationAnimator() {
        super(null);
    }
}
