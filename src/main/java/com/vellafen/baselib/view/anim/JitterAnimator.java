/*
 * Makes a view wobble in an endless one-second loop. Over one cycle its scale dips to 0.9, swells
 * to 1.1, holds, then settles back at 1. Its rotation swings between -3 and 3 degrees ten times
 * per cycle, beginning and ending at 0 so the loops join smoothly. BaseAnimator decides when the
 * animation starts and stops.
 */
package com.vellafen.baselib.view.anim;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.internal.Intrinsics;

public final class JitterAnimator extends BaseAnimator {
    /**
     * Shadows the base field; getLifecycle returns this copy, which play uses to subscribe.
     */
    public Lifecycle lifecycle;
    public View view;


    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public Animator createAnimator() {
        // Keyframe times are fractions of interpolated progress: scale is 1.0 at 0, 0.9 at 0.25,
        // 1.1 at 0.5 and 0.75, and 1.0 again at 1.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, new Keyframe[]{Keyframe.ofFloat(0.0F, 1.0F), Keyframe.ofFloat(0.25F, 0.9F), Keyframe.ofFloat(0.5F, 1.1F), Keyframe.ofFloat(0.75F, 1.1F), Keyframe.ofFloat(1.0F, 1.0F)});
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, new Keyframe[]{Keyframe.ofFloat(0.0F, 1.0F), Keyframe.ofFloat(0.25F, 0.9F), Keyframe.ofFloat(0.5F, 1.1F), Keyframe.ofFloat(0.75F, 1.1F), Keyframe.ofFloat(1.0F, 1.0F)});
        // Sign changes every 0.1 of progress, ending at 0 to match the start value for RESTART
        // mode.
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, new Keyframe[]{Keyframe.ofFloat(0.0F, 0.0F), Keyframe.ofFloat(0.1F, -3.0F), Keyframe.ofFloat(0.2F, 3.0F), Keyframe.ofFloat(0.3F, -3.0F), Keyframe.ofFloat(0.4F, 3.0F), Keyframe.ofFloat(0.5F, -3.0F), Keyframe.ofFloat(0.6F, 3.0F), Keyframe.ofFloat(0.7F, -3.0F), Keyframe.ofFloat(0.8F, 3.0F), Keyframe.ofFloat(0.9F, -3.0F), Keyframe.ofFloat(1.0F, 0.0F)});
        // The view is read once, when the animator is first built, so reassigning the view field
        // later has no effect.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this.view, new PropertyValuesHolder[]{scaleY, scaleX, rotate});
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Easing is applied to the whole cycle, so the keyframe fractions follow eased progress,
        // not equal slices of the 1000 ms.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        Intrinsics.checkNotNullExpressionValue(animator, "ObjectAnimator.ofPropert…erpolator()\n            }");
        return animator;
    }

    public JitterAnimator(Lifecycle lifecycle, View view) {
        super(lifecycle);
        this.lifecycle = lifecycle;
        this.view = view;
    }

    protected JitterAnimator() {
        super(null);
    }

}
