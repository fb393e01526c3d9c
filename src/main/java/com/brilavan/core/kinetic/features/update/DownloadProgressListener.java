/*
 * Maps download state messages onto the forced-update dialog's button and progress bar, which it
 * reaches through the UpdateButtonListener it was registered with. A finished download stores the
 * APK path in the button's tag, which UpdateButtonListener later reads to install.
 */
package com.brilavan.core.kinetic.features.update;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.download.DownMsg;

public class DownloadProgressListener implements ApkDownloader.DownMsgInterface {
    public final UpdateButtonListener buttonListener;

    public DownloadProgressListener(UpdateButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * 下载回调
     *
     * @param msg DownMsg
     */
    @Override
    public void downMsgListener(DownMsg msg) {
        switch (msg.getState()) {
            case DownMsg.SUCCEEDED:
                buttonListener.button.setText("下载完成");
                buttonListener.button.setClickable(true);
                buttonListener.button.setTag(msg.getPath());
                break;
            case DownMsg.RUNNING:
                // Progress values of zero or less are ignored, so the bar keeps its last value.
                if (msg.getProgress() > 0) {
                    buttonListener.progressBar.setProgress(msg.getProgress());
                }
                break;
            case DownMsg.FAILED:
                buttonListener.button.setText("下载失败");
                buttonListener.button.setClickable(true);
                // The failed task for this download URL is cleared from the downloader before the
                // button can be tapped again to restart.
                buttonListener.dialogTask.manager.downloader.clearCurrentTask(
                        buttonListener.dialogTask.info.getDownUrl());
                break;

            case DownMsg.ENQUEUED:
                // A newly queued download clears any stored path, so the install branch cannot
                // pick up a file from an earlier attempt.
                buttonListener.button.setTag(null);
                break;
            default:
                break;
        }
    }
}
