package com.vellafen.baselib.view.anim;

import android.animation.Animator;

import e.q.b0;
import e.q.j_2;
import e.q.q;

import java.util.concurrent.atomic.AtomicBoolean;

import k.e_2;
import k.g_2;
import k.z.c.a;
import k.z.d.l_2;

public abstract class BaseAnimator implements q {
    public final j_2 lifecycle;
    public AtomicBoolean started;
    public final e_2 animator;

    /**
     * 动画默认不启动，调用 play 后才会在 resume 时启动
     */
    public BaseAnimator(j_2 lifecycle) {
        l_2.e(lifecycle, "lifecycle");
        this.lifecycle = lifecycle;
        this.started = new AtomicBoolean(false);
        this.animator = g_2.b(new a<Animator>() {
            @Override
            public final Animator invoke() {
                return BaseAnimator.this.createAnimator();
            }
        });
    }

    public j_2 getLifecycle() {
        return lifecycle;
    }

    /**
     * 创建动画
     */
    public abstract Animator createAnimator();

    public final Animator getAnimator() {
        return (Animator) animator.getValue();
    }

    /**
     * The started flag gates onResume, so the animation runs only after play has been called. The
     * delay is set on the animator before any start.
     */
    public void play(long delay) {
        this.started.set(true);
        getAnimator().setStartDelay(delay);
        getLifecycle().c(this);
        getLifecycle().a(this);
    }

    // 默认参数版本的 play，delay 默认为 0
    public static void play$default(BaseAnimator baseAnimator, long delay, int mask, Object marker) {
        // A non-null marker means a super call with default arguments, which this target rejects.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: play");
        } else {
            // Bit 0 set means the caller left out the delay, so it becomes 0.
            if ((mask & 1) != 0) {
                delay = 0;
            }

            baseAnimator.play(delay);
        }
    }

    /**
     * Pausing cancels rather than pauses, so after resume the animation restarts from its
     * beginning and waits out the start delay again.
     */
    @b0(j_2.b.ON_PAUSE)
    public final void onPause() {
        cancelAnimation();
    }

    @b0(j_2.b.ON_RESUME)
    public final void onResume() {
        startAnimation();
    }

    public void startAnimation() {
        if (started.get()){
            // This check avoids calling start again on an animator that is already running.
            if (!getAnimator().isRunning()) {
                getAnimator().start();
            }
        }
    }

    /**
     * The started flag stays set after a cancel, so the next resume starts the animation again.
     */
    public void cancelAnimation() {
        if (getAnimator().isRunning()) {
            getAnimator().cancel();
        }
    }
}
