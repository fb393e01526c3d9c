/*
 * Hands each WebView download request to ApkDownloader through the context given at construction.
 */
package com.brilavan.core.common.web.download;

import android.content.Context;
import android.webkit.DownloadListener;

import com.brilavan.core.common.download.ApkDownloader;

/**
 * Downloads what a page links to through ApkDownloader, with a notification, and installs it
 * when done.
 */
public class FileDownloadListener implements DownloadListener {
    public final Context context;

    public FileDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Only the url is used; user agent, content disposition, MIME type and length are ignored,
        // and each call builds a new request.
        ApkDownloader.getInstance(context)
                .download(new ApkDownloader.Builder(url).setNotify(true).setAutoInstall(true));
    }
}
