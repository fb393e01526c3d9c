/*
 * Handles the update button of an optional-update dialog: it closes the dialog and starts a
 * background APK download that reports through a notification and installs itself when done, with
 * no progress shown in the dialog.
 */
package com.brilavan.core.kinetic.features.update;

import android.app.Dialog;
import android.view.View;

import com.brilavan.core.common.download.ApkDownloader;

public class DownloadClickListener implements View.OnClickListener {
    public final UpdateDialogTask dialogTask;
    public final Dialog dialog;

    public DownloadClickListener(UpdateDialogTask dialogTask, Dialog dialog) {
        this.dialogTask = dialogTask;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the null check, so a click with no update info still
        // closes it without downloading.
        dialog.dismiss();
        if (null != dialogTask.info) {
            ApkDownloader.Builder builder = new ApkDownloader.Builder(dialogTask.info.getDownUrl());
            builder.setAutoInstall(true).setNotify(true).setClickType(dialogTask.info.getClickType())
                    .setNotifyType(dialogTask.info.getNotifyType()).setDesc(dialogTask.info.getTips())
                    .setTitle(dialogTask.info.getTitle());
            // The downloader is stored on the shared manager, where UpdateButtonListener also
            // checks for it.
            dialogTask.manager.downloader = ApkDownloader.getInstance(dialogTask.activity);
            dialogTask.manager.downloader.download(builder);
        }
    }
}
