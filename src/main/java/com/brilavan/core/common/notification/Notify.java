package com.brilavan.core.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.brilavan.core.common.R;

import e.i.e.i_2;

import java.io.File;
import java.util.HashMap;

/**
 * 通知类
 */
public class Notify {
    public static final String CLICKED = "notification_clicked";
    public static final int TYPE_INSTALL = 1;
    public static final int TYPE_WEBVIEW = 2;
    public static final int TYPE_ACTIVITY = 3;
    public static final int TYPE_OTHER = 4;

    public static final int NOTI_TYPE_DEFAULT = 1;
    public static final int NOTI_TYPE_STYLE = 2;
    public static final int NOTI_TYPE_STYLE1 = 3;
    /**
     * Files of finished downloads, keyed by url; the click receiver reads them through getFile.
     */
    public HashMap<String, File> files;
    /**
     * Notification id per url, filled by show() and read by the update methods.
     */
    public HashMap<String, Integer> notificationIds;
    public Notification notification;
    public NotificationManager notificationManager;
    public Context context;
    /**
     * The builder and views from the most recent show() call; every later update works on these,
     * whatever url it is given.
     */
    public i_2.c builder;
    public static Notify instance;
    public RemoteViews remoteViews;
    public int smallIcon= R.drawable.app_icon;

    public void setSmallIcon(int icon) {
        smallIcon = icon;
    }

    public Notify(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        notificationIds = new HashMap<>();
        files = new HashMap<>();
    }


    /**
     * Lazily created; the context from the first call is kept for all later calls.
     */
    public static Notify getInstance(Context context) {
        if (instance == null) {
            instance = new Notify(context);
        }
        return instance;
    }

    /**
     * An empty or null url shows nothing. An unknown notiType falls through to the default layout.
     */
    public void show(String title, String body, String url, int type, int notiType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The same url always maps to the same id, so showing it again replaces the earlier
        // notification.
        int notifyId = computeId(url);
        notificationIds.put(url, notifyId);
        switch (notiType) {
            default:
            case NOTI_TYPE_DEFAULT:
                builder = buildNotification(context, notifyId, title, body, url, smallIcon, type);
                break;
            case NOTI_TYPE_STYLE:
                builder = buildStyledNotification(context, notifyId, title, body, url, smallIcon, type);
                break;
            case NOTI_TYPE_STYLE1:
                break;
        }
        notification = builder.d();
        // Cancels any notification already shown under this id before posting the new one.
        this.cancel(notifyId);
        notificationManager.notify(notifyId, notification);
    }

    public void cancel(int notifyId) {
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
            notificationIds.remove(notifyId);
        }
    }

    public void cancel(String url) {
        if (notificationManager != null) {
            // Precondition: url must have gone through show(); an unknown url has no id, and
            // unboxing the missing value throws.
            int notifyId = notificationIds.get(url);
            notificationManager.cancel(notifyId);
            notificationIds.remove(notifyId);
            files.remove(url);
        }
    }

    /**
     * The styled layout gets the text on its view. The default layout gets it through the builder.
     */
    public void setNotifyTitle(String content, String url) {
        if (notificationManager != null) {
            if (builder != null) {
                if (remoteViews != null) {
                    remoteViews.setTextViewText(R.id.notification_style_title, content);
                } else {
                    builder.r(content);
                }
                // Unboxing throws if url was never passed to show().
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.d());
            }
        }
    }

    public void setNotifyIcon(Bitmap bitmap, String url) {
        if (notificationManager != null) {
            if (builder != null) {
                builder.D(bitmap);
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.d());
            }
        }
    }

    /**
     * progress is out of 100. The styled layout shows the bar and hides the subtitle. The default
     * layout shows text such as "42%", and from 100 on shows 下载完成.
     */
    public void updateProgress(int progress, String url) {
        if (notificationManager != null) {
            if (builder != null) {
                if (remoteViews != null) {
                    remoteViews.setViewVisibility(R.id.notification_style_bar, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.notification_style_subtitle, View.GONE);
                    remoteViews.setProgressBar(R.id.notification_style_bar, 100, progress, false);
                } else {
                    builder.q(progress + "%");
                    builder.K(100, progress, false);
                    if (progress >= 100) {
                        builder.q("下载完成");
                    }
                }
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.d());
            }
        }
    }

    /**
     * Only here is the file recorded. After that a click on the notification is handled by the
     * receiver.
     */
    public void finish(File file, String url) {
        if (notificationManager != null) {
            if (builder != null) {
                if (remoteViews != null) {
                    remoteViews.setViewVisibility(R.id.notification_style_bar, View.GONE);
                    remoteViews.setTextViewText(R.id.notification_style_title, "下载完成");
                    remoteViews.setViewVisibility(R.id.notification_style_subtitle, View.VISIBLE);
                    remoteViews.setProgressBar(R.id.notification_style_bar, 100, 100, false);
                } else {
                    builder.q("下载完成");
                    builder.K(100, 100, false);
                }
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.d());
                files.put(url, file);
            }
        }
    }

    public File getFile(String url) {
        return files.get(url);
    }

    public final i_2.c buildNotification(Context context, int notifyId, String title, String body, String url, int resId, int type) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(Notify.CLICKED);
        intent.putExtra("type", type);
        intent.putExtra("id", notifyId);
        intent.putExtra("url", url);
        // Using notifyId as the request code gives each url its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from Android O on. Each id gets its own silent, non-vibrating,
        // minimum-importance channel named after the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(notifyId), title, NotificationManager.IMPORTANCE_MIN);
            mChannel.setDescription(body);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(mChannel);
        }
        i_2.c notificationBuilder = new i_2.c(context, String.valueOf(notifyId));
        notificationBuilder.r(title);
        notificationBuilder.q(body);
        notificationBuilder.P(resId);
        notificationBuilder.b0(System.currentTimeMillis());
        notificationBuilder.D(BitmapFactory.decodeResource(context.getResources(), resId));
        notificationBuilder.p(pi);
        notificationBuilder.J(Color.WHITE);
        notificationBuilder.v(8);
        notificationBuilder.a0(1);
        notificationBuilder.H(true);
        notificationBuilder.I(true);
        notificationBuilder.h(true);
        return notificationBuilder;
    }

    /**
     * show() passes its title into content and its body into title, so content is the heading and
     * title the subtitle.
     */
    public final i_2.c buildStyledNotification(Context context, int notifyId, String content, String title, String url, int resId, int type) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_style);
        remoteViews.setImageViewResource(R.id.notification_style_icon, resId);
        remoteViews.setTextViewText(R.id.notification_style_title, content);
        remoteViews.setTextViewText(R.id.notification_style_subtitle, title);
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(Notify.CLICKED);
        intent.putExtra("type", type);
        intent.putExtra("id", notifyId);
        intent.putExtra("url", url);
        PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(notifyId), content, NotificationManager.IMPORTANCE_MIN);
            mChannel.setDescription(title);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(mChannel);
        }
        i_2.c notificationBuilder = new i_2.c(context, String.valueOf(notifyId));
        notificationBuilder.r(content);
        notificationBuilder.q(title);
        notificationBuilder.P(resId);
        notificationBuilder.b0(System.currentTimeMillis());
        notificationBuilder.k(String.valueOf(notifyId));
        notificationBuilder.D(BitmapFactory.decodeResource(context.getResources(), resId));
        notificationBuilder.p(pi);
        notificationBuilder.J(Color.WHITE);
        notificationBuilder.t(remoteViews);
        notificationBuilder.n(remoteViews);
        notificationBuilder.a0(1);
        notificationBuilder.H(true);
        notificationBuilder.h(true);
        return notificationBuilder;
    }


    public Notification getNotification() {
        return notification;
    }

    /**
     * Shift-and-fold byte hash. Any bits above bit 27 are folded back and cleared, so the result
     * always stays below 2^28. Example: "ab" gives (97 << 4) + 98 = 1650.
     */
    public long gbmcGetHash(byte[] bytes) {
        int i = 0;
        int n = bytes.length;
        long lid = 0;
        while (i < n) {
            lid = (lid << 4) + (bytes[i++] & 0xff);
            long g = lid & ~0xFFFFFFFL;
            if (g != 0) {
                lid = lid ^ g >> 24 ^ g;
            }
        }
        return lid;
    }


    /**
     * Uses the platform default charset. The hash stays below 2^28, so the int id is never
     * negative.
     */
    public final int computeId(String url) {
        return (int) (gbmcGetHash(url.getBytes()) & 0xffffffff);
    }
}
