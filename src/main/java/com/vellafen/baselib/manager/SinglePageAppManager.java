package com.vellafen.baselib.manager;

import android.content.IntentFilter;

import app.base.lib.manager.LocalReceiver;

import e.n.d.f_2;
import e.q.b0;
import e.q.j_2;
import e.q.q;

import k.e_2;

/**
 * 页面可见时注册本地广播接收器，不可见时注销
 */
public final class SinglePageAppManager implements q {

    public e_2 filter;

    public LocalReceiver receiver;

    public f_2 context;

    public final IntentFilter getIntentFilter() {
        return (IntentFilter) filter.getValue();
    }

    /**
     * Registering on resume and unregistering on pause keeps the receiver attached only while the
     * page is in the foreground.
     */
    @b0(j_2.b.ON_RESUME)
    public final void register() {
        e.s.a.a.b(context).c(receiver, getIntentFilter());
    }

    @b0(j_2.b.ON_PAUSE)
    public final void unregister() {
        e.s.a.a.b(context).e(receiver);
    }


}
