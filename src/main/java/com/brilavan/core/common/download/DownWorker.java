/*
 * Runs one WorkManager download attempt. startWork turns an asynchronous OkHttp call into the
 * worker's future. The response handler streams the body into a file while updating the
 * notification and posting ENQUEUED, RUNNING, SUCCEEDED or FAILED events. Input comes from the
 * Data that ApkDownloader builds. A failed attempt asks WorkManager to retry while tries remain;
 * the last failure posts FAILED and fails the work, and onStopped cancels the call in flight.
 */
package com.brilavan.core.common.download;

import android.content.Context;
import android.text.TextUtils;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.brilavan.core.common.notification.Notify;
import com.brilavan.core.common.utils.ApkUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DownWorker extends ListenableWorker {
    public Call call;
    /**
     * Tries left after this run. With the run attempt count subtracted, runs 0, 1 and 2 may retry
     * and run 3 is the last, so there are four runs in all.
     */
    public int retryCount = 3;
    public OkHttpClient client;
    /**
     * Highest percent reported so far in this run, so each percent is posted once.
     */
    public int progress;

    public DownWorker(Context context, WorkerParameters params) {
        super(context, params);
        // WorkManager builds a new worker for each try: the tries left come from its attempt count.
        retryCount -= params.getRunAttemptCount();
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        // The future completes when the callback sets the completer, not when this method returns.
        return CallbackToFutureAdapter.getFuture(this::startDownload);
    }

    private Object startDownload(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The decrement here only affects this log line, because the next run builds a new
                // worker that recomputes the count.
                if (retryCount > 0) {
                    retryCount -= 1;
                    completer.set(ListenableWorker.Result.retry());
                    LogUtil.e("DownWorker", "retryCout:" + retryCount);
                } else {
                    // Ending with an exception marks the work failed, so WorkManager stops
                    // retrying.
                    completer.setException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only reached after the file is written and SUCCEEDED has been posted.
                completer.set(ListenableWorker.Result.success());
            }
        };

        Data inputData = getInputData();
        String url = inputData.getString("url");
        String path = inputData.getString("path");
        // Defaults apply only when a key is missing, and enqueueDownload sets every key.
        boolean isNotify = inputData.getBoolean("isNotify",false);
        int clickType = inputData.getInt("clickType",Notify.TYPE_INSTALL);
        int notifyType = inputData.getInt("notifyType",Notify.NOTI_TYPE_DEFAULT);
        long downloadId = inputData.getLong("downloadId",-1L);
        boolean autoInstall = inputData.getBoolean("isAutoInstall",true);
        String name = inputData.getString("title");
        String des = inputData.getString("des");
        download(url, path, downloadId, name,des , isNotify, autoInstall, clickType, notifyType, callback);
        return callback;
    }

    public void postDownMsg(DownMsg msg){
        EventBus.getDefault().post(msg);
    }

    public void download(String url, String path, long downloadId, String name, String des, boolean isNotify, boolean autoInstall, int clickType, int notifyType, Callback callback) {
        client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // FAILED is posted only on the last run, so listeners do not see failures that
                // will be retried.
                if (retryCount <=0 ) {
                    postDownMsg(new DownMsg(downloadId,DownMsg.FAILED, (int) downloadId, e.getMessage()));
                }
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    if(response.isSuccessful()) {
                        String realUrl = response.request().url().toString();
                        LogUtil.e("DownWorker", "realUrl------>" + realUrl);
                        String suffix = "";
                        // Uses the final request after any redirects, so the suffix comes from the
                        // URL actually served. For example, a last segment of app.apk gives .apk,
                        // and a segment with no dot gives no suffix.
                        String realName = response.request().url().encodedPathSegments().get(response.request().url().pathSize() - 1);
                        if(!TextUtils.isEmpty(realName) && (realName.lastIndexOf(".")) != -1){
                            suffix = realName.substring(realName.lastIndexOf("."));
                        }

                        LogUtil.e("DownWorker", "suffix------>" + suffix);
                        // path is the directory made by ApkDownloader and name is the title, so
                        // the file is path/title plus the suffix.
                        File file = new File(path, name + suffix);
                        long sum = 0;
                        long total = response.body().contentLength();
                        LogUtil.e("DownWorker", "total------>" + total);
                        showNotification(isNotify, name, des, clickType, notifyType, url);
                        postDownMsg(new DownMsg(downloadId,DownMsg.ENQUEUED,0, (int) (total * 1.0f / total * 100)));
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            sum += len;
                            fos.write(buf, 0, len);
                            // Example: 1024 of 4096 bytes gives 25. Only a rise above the last
                            // reported value posts RUNNING and updates the notification, so there
                            // is about one update per percent.
                            int progress = (int) (sum * 1.0f / total * 100);
                            if(progress > DownWorker.this.progress) {
                                DownWorker.this.progress = progress;
                                LogUtil.e("DownWorker", "progress------>" + progress);
                                updateProgressNotify(progress, url, isNotify);
                                postDownMsg(new DownMsg(downloadId, DownMsg.RUNNING, progress));
                            }
                        }
                        fos.flush();
                        // Finishing the notification and installing both happen before SUCCEEDED
                        // is posted and before the work completes.
                        finishDownload(file.getPath(), url, isNotify, autoInstall);
                        postDownMsg(new DownMsg(downloadId, DownMsg.SUCCEEDED, file.getPath()));
                        callback.onResponse(call, response);

                    }else {
                        // A non-success HTTP status is treated like a network failure, so it is
                        // retried the same way.
                        IOException e = new IOException();
                        if (retryCount <=0 ) {
                            postDownMsg(new DownMsg(downloadId,DownMsg.FAILED, (int) downloadId, e.getMessage()));
                        }
                        callback.onFailure(call, e);
                    }

                } catch (IOException e) {
                    if (retryCount <=0 ) {
                        postDownMsg(new DownMsg(downloadId,DownMsg.FAILED, (int) downloadId, e.getMessage()));
                    }
                    callback.onFailure(call, e);
                } finally {
                    // Closes both streams on every path; errors while closing are ignored.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    public final void finishDownload(String path, String url, boolean isNotify, boolean autoInstall) {
        File file = new File(path);
        if (isNotify){
            Notify.getInstance(getApplicationContext()).finish(file, url);
        }
        // Installation is handed to ApkUtil with the saved file.
        if (autoInstall) {
            ApkUtil.installApk(getApplicationContext(), file);
        }
    }

    public final void showNotification(boolean isNotify, String name, String des, int clickType, int notifyType, String url) {
        if (isNotify) {
            Notify.getInstance(getApplicationContext()).show(name, des, url, clickType, notifyType);
        }
    }

    public final void updateProgressNotify(int progress, String url, boolean isNotify) {
        if (isNotify) {
            Notify.getInstance(getApplicationContext()).updateProgress(progress, url);
        }
    }

    @Override
    public void onStopped() {
        // Cancelling the call stops the transfer when WorkManager stops the work, such as when it
        // is cancelled or its constraints no longer hold.
        super.onStopped();
        if (call != null) {
            call.cancel();
        }
    }
}
