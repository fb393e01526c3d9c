/*
 * Registers the given local broadcast receiver when the activity resumes and unregisters it when
 * it pauses, so the receiver only gets broadcasts while the page is in the foreground. The
 * constructor subscribes itself to the activity lifecycle, so building the object is the only call
 * needed. The IntentFilter comes from the supplied Lazy and is first read on the first resume.
 */
package com.vellafen.baselib.manager;

import android.content.IntentFilter;

import com.vellafen.baselib.manager.LocalReceiver;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import kotlin.Lazy;

/**
 * 页面可见时注册本地广播接收器，不可见时注销
 */
public final class SinglePageAppManager implements LifecycleObserver {

    public Lazy filter;

    public LocalReceiver receiver;

    public FragmentActivity context;

    public SinglePageAppManager(FragmentActivity context, LocalReceiver receiver, Lazy filter) {
        this.context = context;
        this.receiver = receiver;
        this.filter = filter;
        // Subscribing here, after all fields are set, matters because an activity that is already
        // resumed delivers ON_RESUME to the new observer at once, and register reads receiver and
        // filter.
        context.getLifecycle().addObserver(this);
    }

    public final IntentFilter getIntentFilter() {
        // The Lazy must produce an IntentFilter, or this cast throws a ClassCastException on the
        // first resume.
        return (IntentFilter) filter.getValue();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, getIntentFilter());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void unregister() {
        // Each ON_PAUSE follows a matching ON_RESUME, so every unregister call pairs with one
        // earlier register.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


}
