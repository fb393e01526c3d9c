package com.vellafen.baselib.util;

import app.base.lib.util.Counter;

import e.q.j_2;
import e.q.o_2;
import e.q.r_2;

import k.z.d.l_2;

public final class Counter$1 implements o_2 {
    public Counter counter;

    /**
     * 生命周期到达计数器指定的事件时停止计数器
     */
    @Override
    public void onStateChanged(final r_2 source, final j_2.b event) {
        l_2.e(source, "source");
        l_2.e(event, "event");
        // Only the lifecycle event configured on the counter stops it, and every other event is
        // ignored.
        if (event == Counter.getEvent(counter)) {

            counter.stop();
            throw null;
        }
    }
}
