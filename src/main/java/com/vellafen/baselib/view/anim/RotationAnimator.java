package com.vellafen.baselib.view.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import e.q.j_2;

import java.util.Arrays;

import k.z.d.l_2;

public final class RotationAnimator extends BaseAnimator {
    public j_2 lifecycle;
    public View view;
    public float[] values;

    @Override
    public j_2 getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public Animator createAnimator() {
        // The values are angles in degrees at constant speed, 500 ms per cycle. For example, 0 and
        // 360 turn the view two full circles per second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "rotation", Arrays.copyOf(this.values, this.values.length));
        animator.setDuration(500L);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(1);
        animator.setInterpolator(new LinearInterpolator());
        l_2.d(animator, "ObjectAnimator.ofFloat(v…lator()\n                }");
        return animator;
    }

    protected RotationAnimator() {
        super(null);
    }
}
