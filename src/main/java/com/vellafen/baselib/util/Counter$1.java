package com.vellafen.baselib.util;

import com.vellafen.baselib.util.Counter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

public final class Counter$1 implements LifecycleEventObserver {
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
