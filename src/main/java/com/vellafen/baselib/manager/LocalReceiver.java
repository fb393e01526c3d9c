package com.vellafen.baselib.manager;

import android.content.BroadcastReceiver;

/**
 * 页面的本地广播接收器，由 SinglePageAppManager 在页面可见时注册
 */
public abstract class LocalReceiver extends BroadcastReceiver {
}
