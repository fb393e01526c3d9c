/*
 * Handles taps on the download notifications: each broadcast carries the notification's url, id
 * and type, and the handling is posted through HandlerUtil. Nothing happens unless Notify holds a
 * downloaded file for the url; a CLICKED broadcast then installs the file when the type is
 * TYPE_INSTALL, cancels the notification and clears the downloader's task for that url.
 */
package com.brilavan.core.common.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.utils.ApkUtil;
import com.brilavan.core.common.utils.HandlerUtil;

import java.io.File;

/**
 * 点击通知 广播接收器
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                String action = intent.getAction();
                String url = intent.getStringExtra("url");
                int type = intent.getIntExtra("type", -1);
                File file = Notify.getInstance(context).getFile(url);
                // The file is only recorded by Notify.finish, so taps made while the download is
                // still running are ignored.
                if (file != null) {
                    if (action.equals(Notify.CLICKED)) {
                        int notifyId = intent.getIntExtra("id", 0);
                        if (type == Notify.TYPE_INSTALL) {
                            ApkUtil.installApk(context, file);
                        }
                        Notify.getInstance(context).cancel(notifyId);
                        //清理控制任务
                        ApkDownloader.getInstance(context).clearCurrentTask(url);
                    }
                }
            }
        });
    }
}
