package com.vellafen.baselib.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * 绑定在生命周期上的计数器，生命周期到达指定事件时停止
 */
public final class Counter {
    private final Lifecycle lifecycle;
    private final Lifecycle.Event event;
    private final Counter$1 observer = new Counter$1();

    public Counter(LifecycleOwner owner, Lifecycle.Event event) {
        this.lifecycle = owner.getLifecycle();
        this.event = event;
        observer.counter = this;
        lifecycle.addObserver(observer);
    }

    public static Lifecycle.Event getEvent(Counter counter) {
        return counter.event;
    }

    public void stop() {
        lifecycle.removeObserver(observer);
    }
}
