/*
 * Update button of the forced-update dialog, which stays open: the first click starts a download
 * with its progress shown in the dialog, and a later click installs the downloaded APK. It
 * registers a DownloadProgressListener that updates this listener's button, progress bar and tag.
 */
package com.brilavan.core.kinetic.features.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.utils.ApkUtil;

import java.io.File;

public class UpdateButtonListener implements View.OnClickListener {
    public final UpdateDialogTask dialogTask;
    public final ProgressBar progressBar;
    public final TextView button;
    public final TextView titleView;

    public UpdateButtonListener(UpdateDialogTask dialogTask, ProgressBar progressBar, TextView button, TextView titleView) {
        this.dialogTask = dialogTask;
        this.progressBar = progressBar;
        this.button = button;
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        // Install only when all three hold: the bar reached 100, a downloader exists, and the
        // button tag holds the path written by DownloadProgressListener on success; any other
        // click, including after a failure, starts a new download.
        if (progressBar.getProgress() == 100 && null != dialogTask.manager.downloader
                && button.getTag() != null) {
            ApkUtil.installApk(dialogTask.activity, new File((String) button.getTag()));
        } else {
            titleView.setVisibility(View.GONE);
            button.setText("下载中...");
            // The button is disabled while downloading; DownloadProgressListener makes it
            // clickable again on success or failure.
            button.setClickable(false);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            if (null != dialogTask.info) {
                dialogTask.manager.downloader = ApkDownloader.getInstance(dialogTask.activity);
                ApkDownloader.Builder builder = new ApkDownloader.Builder(dialogTask.info.getDownUrl());
                builder.setTitle(dialogTask.info.getTitle()).setDesc(dialogTask.info.getTips()).setAutoInstall(true)
                        .setNotify(false);
                long id = dialogTask.manager.downloader.download(builder);
                // The listener is attached by the id that the download call returns.
                dialogTask.manager.downloader.addListener(id, new DownloadProgressListener(this));
            }
        }
    }
}
