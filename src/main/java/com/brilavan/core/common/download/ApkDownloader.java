/*
 * Schedules APK downloads as WorkManager jobs and routes their progress back to per-download
 * listeners. download records the per-URL notify and auto-install flags, fills in a title, and
 * hands the Builder to enqueueDownload. enqueueDownload derives an id from the URL, stores the
 * builder under it and queues a unique DownWorker job named by that id. The worker posts DownMsg
 * events on EventBus, and onMessageEvent delivers each one to the listener added under the same id
 * with addListener. cancelDownload and clearCurrentTask stop the job and drop the bookkeeping.
 */
package com.brilavan.core.common.download;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.brilavan.core.common.notification.Notify;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApkDownloader {

    public Context context;
    /**
     * Builders of queued downloads keyed by download id. An entry is replaced when the same id is
     * enqueued again and is removed only by clearCurrentTask.
     */
    public HashMap<Long, Builder> builders;
    /**
     * Keyed by URL rather than id; set in download and dropped in clearCurrentTask. The worker
     * reads its own copies from the job input.
     */
    public HashMap<String,Boolean> autoInstallFlags;
    /**
     * clearCurrentTask cancels the URL's notification only when this flag is true.
     */
    public HashMap<String,Boolean> notifyFlags;
    /**
     * Set by getInstance; the first caller's context is kept for all later calls.
     */
    public static ApkDownloader instance;
    /**
     * One listener per download id; a later addListener for the same id replaces the earlier one.
     */
    public HashMap<Long,DownMsgInterface> listeners;

    public ApkDownloader(Context context) {
        this.context = context;
        builders = new HashMap<>();
        autoInstallFlags = new HashMap<>();
        notifyFlags = new HashMap<>();
        listeners = new HashMap<>();
        // Registering here is what lets onMessageEvent receive the DownMsg events posted by
        // DownWorker.
        EventBus.getDefault().register(this);
    }

    public static ApkDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new ApkDownloader(context);
        }
        return instance;
    }

    public interface DownMsgInterface{
        void downMsgListener(DownMsg msg);
    }

    public final long enqueueDownload(Builder builder) {
        String title = Builder.getTitle(builder);
        String path = Builder.getPath(builder);
        String url = Builder.getUrl(builder);
        File file;
        // An empty path falls back to the app cache download folder. Either way, the title is
        // appended as a child of that folder.
        if (!TextUtils.isEmpty(path)) {
            file = new File(path, title);
        } else {
            file = new File(getDownloadDir(context), title);
        }
        // The title entry is created as a directory, and its path is what the worker receives as
        // the folder to write into. The file therefore lands at folder/title/title plus the URL's
        // suffix.
        if (!file.exists()) {
            file.mkdirs();
        }
        // The id comes from Notify's hash of the URL bytes, narrowed to an int. It also names the
        // unique work and keys builders and listeners.
        long downloadId = (int) (Notify.getInstance(context).gbmcGetHash(url.getBytes()) & 0xffffffff);

        // A known id cancels its earlier job first; otherwise ExistingWorkPolicy.KEEP would keep
        // the old job and drop this request. This also drops the id's listener, so addListener
        // must come after enqueueing.
        if(builders.containsKey(downloadId)){
            cancelDownload(downloadId);
        }

        builders.put(downloadId, builder);
        // The job waits until a network connection exists.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The worker never sees the Builder, so everything it needs travels in this Data. The keys
        // must match those read in DownWorker.startDownload.
        Data inputData = new Data.Builder()
                .putString("url", url)
                .putString("path", file.getPath())
                .putLong("downloadId", downloadId)
                .putBoolean("isNotify", Builder.isNotify(builder))
                .putInt("clickType", Builder.getClickType(builder))
                .putInt("notifyType", Builder.getNotifyType(builder))
                .putBoolean("isAutoInstall", Builder.isAutoInstall(builder))
                .putString("title", title)
                .putString("des", Builder.getDesc(builder))
                .build();
        // The URL tag lets the work be looked up by URL. When the worker returns Result.retry,
        // WorkManager waits with linear backoff based on 10 seconds.
        OneTimeWorkRequest downloadWork = new OneTimeWorkRequest.Builder(DownWorker.class)
                .addTag(url)
                .setInputData(inputData)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork(String.valueOf(downloadId),ExistingWorkPolicy.KEEP,downloadWork);
        return downloadId;
    }

    public void addListener(long downloadId,DownMsgInterface listener){
        listeners.put(downloadId,listener);
    }

    /**
     * Prefers the external cache and falls back to the internal cache when that is unavailable.
     * The result ends with a slash, as in cache/download/apk/.
     */
    public final String getDownloadDir(Context context) {
        StringBuilder sb = new StringBuilder();
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            sb.append(externalCacheDir.getPath());
        } else {
            sb.append(context.getCacheDir().getPath());
        }
        sb.append("/download/apk/");
        return sb.toString();
    }

    /**
     * Stops the unique job and drops its listener, but keeps the builder and the URL flags.
     */
    public final void cancelDownload(long downloadId) {
        WorkManager.getInstance(context)
                .cancelUniqueWork(String.valueOf(downloadId));
        if(listeners != null && listeners.containsKey(downloadId)){
            listeners.remove(downloadId);
        }
    }

    /**
     * Finds the id by scanning builders for one with this URL; the first match wins.
     */
    public void clearCurrentTask(String url){
        try {
            // Stays 0 when no builder has this URL, and the later steps then act on the id 0.
            long downloadId = 0;
            if(builders != null) {
                for (long id : builders.keySet()) {
                    Builder builder = builders.get(id);
                    String bUrl = Builder.getUrl(builder);
                    if (!TextUtils.isEmpty(bUrl) && url.equals(bUrl)) {
                        downloadId = id;
                        break;
                    }
                }
            }
            //cancel notification
            if(notifyFlags != null && notifyFlags.containsKey(url) && notifyFlags.get(url)){
                // Only a download started with notify set has a notification to cancel.
                Notify.getInstance(context).cancel(url);
            }

            //cancel task
            WorkManager.getInstance(context)
                    .cancelUniqueWork(String.valueOf(downloadId));

            //remove listener
            if(listeners != null && listeners.containsKey(downloadId)){
                listeners.remove(downloadId);
            }
            //remove builder
            if(builders != null && builders.containsKey(downloadId)){
                builders.remove(downloadId);
            }

            //remove autoInstallFlag
            if(autoInstallFlags != null && autoInstallFlags.containsKey(url)){
                autoInstallFlags.remove(url);
            }
            //remove notifyFlag
            if(notifyFlags!=null && notifyFlags.containsKey(url)){
                notifyFlags.remove(url);
            }
        }catch (IllegalArgumentException e){}
    }

    /**
     * Returns 0 for a null builder without queueing anything; otherwise returns the id from
     * enqueueDownload.
     */
    public long download(Builder builder){
        long downloadId = 0;
        if (builder != null) {
            String url = Builder.getUrl(builder);
            autoInstallFlags.put(url,Builder.isAutoInstall(builder));
            notifyFlags.put(url,Builder.isNotify(builder));
            String title = Builder.getTitle(builder);
            if(TextUtils.isEmpty(title)){
                // A missing title becomes the current time in milliseconds, which names both the
                // directory and the saved file.
                title = String.valueOf(System.currentTimeMillis());
                builder.setTitle(title);
            }
            downloadId = enqueueDownload(builder);
        }
        return downloadId;
    }

    /**
     * 下载信息通知
     * @param msg 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownMsg msg){
        // Runs on the main thread; a message whose id has no listener is ignored.
        if(msg !=null){
            DownMsgInterface listener = listeners.get(msg.getId());
            if(listener != null){
                listener.downMsgListener(msg);
            }
        }
    }

    /**
     * Mutable settings for one download, read back through static getters that take the builder.
     * The defaults are an empty description and path, no notification, no auto-install, the
     * default notify type and install as the click action.
     */
    public static class Builder {
        public String url;
        public String title;
        public String desc = "";
        public String path = "";
        public boolean notify;
        public int notifyType = Notify.NOTI_TYPE_DEFAULT;
        public boolean autoInstall;
        public int clickType = Notify.TYPE_INSTALL;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setNotify(boolean notify) {
            this.notify = notify;
            return this;
        }

        public Builder setNotifyType(int notifyType) {
            this.notifyType = notifyType;
            return this;
        }

        public Builder setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }


        public Builder setClickType(int clickType) {
            this.clickType = clickType;
            return this;
        }

        public static String getUrl(Builder builder) {
            return builder.url;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getDesc(Builder builder) {
            return builder.desc;
        }

        public static String getPath(Builder builder) {
            return builder.path;
        }

        public static boolean isNotify(Builder builder) {
            return builder.notify;
        }

        public static int getNotifyType(Builder builder) {
            return builder.notifyType;
        }

        public static boolean isAutoInstall(Builder builder) {
            return builder.autoInstall;
        }


        public static int getClickType(Builder builder) {
            return builder.clickType;
        }


    }
}
