/*
 * Counter ties itself to a LifecycleOwner. The constructor registers its own StopObserver, which
 * holds a reference back to the counter, and every event that the lifecycle then dispatches
 * reaches onStateChanged. That method compares the event with the one stored on the counter, read
 * through getEvent, and calls stop on a match. stop unregisters the observer, so no further events
 * arrive after that.
 */
package com.vellafen.baselib.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

/**
 * 绑定在生命周期上的计数器，生命周期到达指定事件时停止
 */
public final class Counter {
    private final Lifecycle lifecycle;
    private final Lifecycle.Event event;
    private final StopObserver observer = new StopObserver();

    public Counter(LifecycleOwner owner, Lifecycle.Event event) {
        this.lifecycle = owner.getLifecycle();
        this.event = event;
        // The back reference is set before addObserver because registering can dispatch catch-up
        // events at once, and onStateChanged reads counter.
        observer.counter = this;
        lifecycle.addObserver(observer);
    }

    public static Lifecycle.Event getEvent(Counter counter) {
        return counter.event;
    }

    public void stop() {
        lifecycle.removeObserver(observer);
    }

    public static final class StopObserver implements LifecycleEventObserver {
        public Counter counter;

        /**
         * 生命周期到达计数器指定的事件时停止计数器
         */
        @Override
        public void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
            Intrinsics.checkNotNullParameter(source, "source");
            Intrinsics.checkNotNullParameter(event, "event");
            // Only the lifecycle event configured on the counter stops it, and every other event is
            // ignored.
            if (event == Counter.getEvent(counter)) {

                counter.stop();
            }
        }
    }
}
