package com.vellafen.baselib.view.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import e.q.j_2;

import java.util.Arrays;

import k.z.d.l_2;

public final class ZoomAnimator extends BaseAnimator {
    public final j_2 lifecycle;
    public final View view;
    public final float[] values;

    public ZoomAnimator(j_2 lifecycle, View view, float... values) {
        super(lifecycle);
        l_2.e(lifecycle, "lifecycle");
        l_2.e(view, "view");
        l_2.e(values, "values");

        this.lifecycle = lifecycle;
        this.view = view;
        this.values = values;
    }

    @Override
    public j_2 getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public Animator createAnimator() {
        // The same values drive both axes, so the view scales uniformly. For example, 1, 1.2, 1
        // grows the view to 120% and back within each 1000 ms cycle.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.view, "scaleX", Arrays.copyOf(this.values, this.values.length));
        scaleX.setDuration(1000L);
        scaleX.setRepeatCount(-1);
        scaleX.setRepeatMode(1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.view, "scaleY", Arrays.copyOf(this.values, this.values.length));
        scaleY.setDuration(1000L);
        scaleY.setRepeatCount(-1);
        scaleY.setRepeatMode(1);
        // AnimatorSet has no repeat count of its own, so each child repeats forever. Equal
        // durations keep the two axes in step.
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(new Animator[]{scaleX, scaleY});
        return animator;
    }
}
