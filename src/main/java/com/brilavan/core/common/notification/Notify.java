/*
 * Posts and updates one download notification per url: show hashes the url into a notification id,
 * builds either a standard or a custom-layout notification, and records the id, builder and layout
 * under that url. updateProgress, setNotifyTitle, setNotifyIcon and finish look those records up,
 * edit the stored builder or layout and repost under the same id, doing nothing for a url without
 * an id. finish also records the downloaded file, which the click receiver reads through getFile
 * before acting; cancel(String) drops the id and file. The single shared instance comes from
 * getInstance.
 */
package com.brilavan.core.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.brilavan.core.common.R;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.HashMap;

/**
 * 通知类
 */
public class Notify {
    /**
     * Action put on each notification's content intent; the receiver acts only on broadcasts with
     * this action.
     */
    public static final String CLICKED = "notification_clicked";
    /**
     * Values for the type extra carried by the click intent; of these the receiver reacts only to
     * TYPE_INSTALL, by installing the file.
     */
    public static final int TYPE_INSTALL = 1;
    public static final int TYPE_WEBVIEW = 2;
    public static final int TYPE_ACTIVITY = 3;
    public static final int TYPE_OTHER = 4;

    /**
     * Values for show's notiType: NOTI_TYPE_STYLE selects the custom layout, while
     * NOTI_TYPE_DEFAULT, NOTI_TYPE_STYLE1 and any unlisted value fall to the standard builder.
     */
    public static final int NOTI_TYPE_DEFAULT = 1;
    public static final int NOTI_TYPE_STYLE = 2;
    public static final int NOTI_TYPE_STYLE1 = 3;
    /**
     * Url to downloaded file, filled only by finish, read by getFile and cleared by
     * cancel(String); an entry here is what lets a tap on the notification take effect.
     */
    public HashMap<String, File> files;
    /**
     * Url to the notification id set by show; every update method requires the url to be present
     * here.
     */
    public HashMap<String, Integer> notificationIds;
    /**
     * Last notification built by show; later updates build new notifications without storing them
     * here.
     */
    public Notification notification;
    public NotificationManager notificationManager;
    public Context context;
    /**
     * The builder and views from the most recent show() call. builders and views keep them per url,
     * and each update works on its url's own.
     */
    public NotificationCompat.Builder builder;
    public HashMap<String, NotificationCompat.Builder> builders;
    public HashMap<String, RemoteViews> views;
    public static Notify instance;
    /**
     * Layout made by the latest buildStyledNotification, or null after a standard show; show
     * copies it into views, so a null entry makes updates use the builder's own text and progress.
     */
    public RemoteViews remoteViews;
    /**
     * Used as the small, large and layout icon; a change applies only to notifications built by
     * later show calls.
     */
    public int smallIcon= R.drawable.app_icon;

    public void setSmallIcon(int icon) {
        smallIcon = icon;
    }

    public Notify(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        notificationIds = new HashMap<>();
        files = new HashMap<>();
        builders = new HashMap<>();
        views = new HashMap<>();
    }


    /**
     * Creates the shared instance on the first call and reuses it afterwards; the context given on
     * that first call is the one kept, later ones are ignored.
     */
    public static Notify getInstance(Context context) {
        if (instance == null) {
            instance = new Notify(context);
        }
        return instance;
    }

    public void show(String title, String body, String url, int type, int notiType) {
        // TextUtils.isEmpty is true for null as well, so a null or empty url posts nothing and
        // records nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The id depends only on the url, so showing the same url again reuses its id and channel
        // and replaces the stored builder and layout.
        int notifyId = computeId(url);
        notificationIds.put(url, notifyId);
        switch (notiType) {
            default:
            case NOTI_TYPE_DEFAULT:
            case NOTI_TYPE_STYLE1:
                // Cleared so the views entry for this url is null and later updates edit the
                // builder; the styled branch instead keeps the field set by
                // buildStyledNotification.
                remoteViews = null;
                builder = buildNotification(context, notifyId, title, body, url, smallIcon, type);
                break;
            case NOTI_TYPE_STYLE:
                builder = buildStyledNotification(context, notifyId, title, body, url, smallIcon, type);
                break;
        }
        builders.put(url, builder);
        // Must run after the switch, since buildStyledNotification hands its layout over only
        // through the remoteViews field.
        views.put(url, remoteViews);
        notification = builder.build();
        // Removes any notification already showing under this id before the new one is posted.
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
        // A url that never went through show(), or was cancelled already, has no id: nothing to do.
        if (notificationManager != null && notificationIds.containsKey(url)) {
            int notifyId = notificationIds.get(url);
            notificationManager.cancel(notifyId);
            notificationIds.remove(url);
            files.remove(url);
        }
    }

    public void setNotifyTitle(String content, String url) {
        if (notificationManager != null) {
            NotificationCompat.Builder builder = builders.get(url);
            RemoteViews remoteViews = views.get(url);
            if (builder != null && notificationIds.containsKey(url)) {
                // A custom layout shows its own title view, so the text goes there instead of into
                // the builder's content title.
                if (remoteViews != null) {
                    remoteViews.setTextViewText(R.id.notification_style_title, content);
                } else {
                    builder.setContentTitle(content);
                }
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.build());
            }
        }
    }

    public void setNotifyIcon(Bitmap bitmap, String url) {
        if (notificationManager != null) {
            NotificationCompat.Builder builder = builders.get(url);
            if (builder != null && notificationIds.containsKey(url)) {
                // Set on the builder for both styles, then the notification is rebuilt and
                // reposted.
                builder.setLargeIcon(bitmap);
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.build());
            }
        }
    }

    /**
     * Progress is read on a 0 to 100 scale, the bar's maximum. With the standard style, 45 shows
     * "45%" and a bar at 45 of 100; at 100 or above the text becomes the completion message
     * instead.
     */
    public void updateProgress(int progress, String url) {
        if (notificationManager != null) {
            NotificationCompat.Builder builder = builders.get(url);
            RemoteViews remoteViews = views.get(url);
            if (builder != null && notificationIds.containsKey(url)) {
                if (remoteViews != null) {
                    // The custom layout shows the bar in the subtitle's place while downloading.
                    remoteViews.setViewVisibility(R.id.notification_style_bar, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.notification_style_subtitle, View.GONE);
                    remoteViews.setProgressBar(R.id.notification_style_bar, 100, progress, false);
                } else {
                    builder.setContentText(progress + "%");
                    builder.setProgress(100, progress, false);
                    if (progress >= 100) {
                        builder.setContentText("下载完成");
                    }
                }
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.build());
            }
        }
    }

    public void finish(File file, String url) {
        if (notificationManager != null) {
            NotificationCompat.Builder builder = builders.get(url);
            RemoteViews remoteViews = views.get(url);
            if (builder != null && notificationIds.containsKey(url)) {
                if (remoteViews != null) {
                    // Hides the bar and brings the subtitle back, reversing what updateProgress
                    // did to the custom layout.
                    remoteViews.setViewVisibility(R.id.notification_style_bar, View.GONE);
                    remoteViews.setTextViewText(R.id.notification_style_title, "下载完成");
                    remoteViews.setViewVisibility(R.id.notification_style_subtitle, View.VISIBLE);
                    remoteViews.setProgressBar(R.id.notification_style_bar, 100, 100, false);
                } else {
                    builder.setContentText("下载完成");
                    builder.setProgress(100, 100, false);
                }
                int notifyId = notificationIds.get(url);
                notificationManager.notify(notifyId, builder.build());
                // Stored only while the url is still tracked, so a url cancelled before finish
                // keeps no file and the receiver ignores taps on it.
                files.put(url, file);
            }
        }
    }

    public File getFile(String url) {
        return files.get(url);
    }

    /**
     * The url only rides in the click intent's extras; on Android O and later the title and body
     * also become the channel's name and description.
     */
    public final NotificationCompat.Builder buildNotification(Context context, int notifyId, String title, String body, String url, int resId, int type) {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(Notify.CLICKED);
        intent.putExtra("type", type);
        intent.putExtra("id", notifyId);
        intent.putExtra("url", url);
        // Using the notification id as request code gives each url its own PendingIntent, so
        // FLAG_UPDATE_CURRENT only refreshes the extras of that url's intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One channel per notification id, with minimum importance, no vibration and no sound.
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(notifyId), title, NotificationManager.IMPORTANCE_MIN);
            mChannel.setDescription(body);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(notifyId));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setSmallIcon(resId);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resId));
        notificationBuilder.setContentIntent(pi);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationBuilder.setDefaults(8);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Ongoing keeps the user from swiping the notification away while it is shown.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setAutoCancel(true);
        return notificationBuilder;
    }

    public final NotificationCompat.Builder buildStyledNotification(Context context, int notifyId, String title, String body, String url, int resId, int type) {
        // Assigns the shared remoteViews field rather than a local, which is how show learns which
        // layout to store under the url.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_style);
        remoteViews.setImageViewResource(R.id.notification_style_icon, resId);
        remoteViews.setTextViewText(R.id.notification_style_title, title);
        remoteViews.setTextViewText(R.id.notification_style_subtitle, body);
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(Notify.CLICKED);
        intent.putExtra("type", type);
        intent.putExtra("id", notifyId);
        intent.putExtra("url", url);
        PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(notifyId), title, NotificationManager.IMPORTANCE_MIN);
            mChannel.setDescription(body);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(notifyId));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setSmallIcon(resId);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setChannelId(String.valueOf(notifyId));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resId));
        notificationBuilder.setContentIntent(pi);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        // The layout becomes the collapsed content view; setContent sets the same view through the
        // older call.
        notificationBuilder.setCustomContentView(remoteViews);
        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(true);
        return notificationBuilder;
    }


    /**
     * Returns the notification built by the latest show, not any version reposted by the update
     * methods.
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Folds each byte into a 28-bit value: shift left 4 bits, add the byte, and when bits above 27
     * appear, XOR them shifted down 24 into the low bits and clear them. For bytes 0x61, 0x62:
     * 0x61, then 0x610 + 0x62 = 0x672, which is 1650. An empty array gives 0, and results stay
     * below 2^28.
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
     * Hashes the url's bytes in the platform default charset; since the hash is below 2^28, the
     * int cast keeps the id non-negative.
     */
    public final int computeId(String url) {
        return (int) (gbmcGetHash(url.getBytes()) & 0xffffffff);
    }
}
