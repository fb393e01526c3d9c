/*
 * Moves a view up and down through the given translationY values, in pixels, over a 1.5 second
 * cycle that repeats forever from the first value with eased motion. For example, values 0f, -20f,
 * 0f lift the view 20 pixels and drop it back once per cycle. BaseAnimator handles lazy creation
 * and starting or cancelling with the lifecycle.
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

public final class JumpAnimator extends BaseAnimator {
    public final Lifecycle lifecycle;
    public final View view;
    public final float[] values;

    public JumpAnimator(Lifecycle lifecycle, View view, float... values) {
        super(lifecycle);
        // These checks run after super(), so a null lifecycle is already rejected by the base
        // constructor.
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
        // Values are copied when the animator is built, so later writes to the values array do not
        // change the motion; with a single value, ObjectAnimator animates from the current
        // translation to it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "translationY", Arrays.copyOf(this.values, this.values.length));
        animator.setDuration(1500L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        Intrinsics.checkNotNullExpressionValue(animator, "ObjectAnimator.ofFloat(v…lator()\n                }");
        return animator;
    }
}
