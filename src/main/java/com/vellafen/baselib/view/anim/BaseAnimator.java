/*
 * Base class for looping view animations that follow a lifecycle. A subclass builds the Animator
 * in createAnimator, which runs once, on the first getAnimator call. play(delay) marks the
 * animation as wanted, sets its start delay and re-subscribes to getLifecycle(). ON_RESUME then
 * starts it if it is not already running, and ON_PAUSE cancels it. Until play is called, resume
 * events do nothing.
 */
package com.vellafen.baselib.view.anim;

import android.animation.Animator;

import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAnimator implements LifecycleObserver {
    public final Lifecycle lifecycle;
    /**
     * Set to true by play and never cleared here, so after the first play every later resume
     * restarts the animation.
     */
    public AtomicBoolean started;
    public final Lazy animator;

    /**
     * 动画默认不启动，调用 play 后才会在 resume 时启动
     */
    public BaseAnimator(Lifecycle lifecycle) {
        // Rejects a null lifecycle before any field is assigned.
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        this.lifecycle = lifecycle;
        this.started = new AtomicBoolean(false);
        // Deferring createAnimator until first use lets subclass constructors assign their view
        // and values after super() returns, before the animator reads them.
        this.animator = LazyKt.lazy(new Function0<Animator>() {
            @Override
            public final Animator invoke() {
                return BaseAnimator.this.createAnimator();
            }
        });
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * 创建动画
     */
    public abstract Animator createAnimator();

    public final Animator getAnimator() {
        return (Animator) animator.getValue();
    }

    public void play(long delay) {
        this.started.set(true);
        getAnimator().setStartDelay(delay);
        // Removing and then adding the observer forces the lifecycle to replay events up to its
        // current state, so if the page is already resumed, onResume runs right away and the
        // animation starts.
        getLifecycle().removeObserver(this);
        getLifecycle().addObserver(this);
    }

    // 默认参数版本的 play，delay 默认为 0
    public static void play$default(BaseAnimator baseAnimator, long delay, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: play");
        } else {
            if ((mask & 1) != 0) {
                delay = 0;
            }

            baseAnimator.play(delay);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        cancelAnimation();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        startAnimation();
    }

    public void startAnimation() {
        if (started.get()){
            // The isRunning guard stops a repeated resume from restarting an animation that is
            // already playing.
            if (!getAnimator().isRunning()) {
                getAnimator().start();
            }
        }
    }

    public void cancelAnimation() {
        // isStarted is also true during the start delay, so a pause before the delay ends still
        // cancels the pending start.
        if (getAnimator().isStarted()) {
            getAnimator().cancel();
        }
    }
}
