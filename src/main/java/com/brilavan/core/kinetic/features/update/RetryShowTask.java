/*
 * Runnable that re-enters UpdateManager.invokeShowDialog with inited set to true, so the
 * rescheduled UpdateDialogTask shows its dialog instead of delaying again.
 */
package com.brilavan.core.kinetic.features.update;

public class RetryShowTask implements Runnable {
    public final UpdateDialogTask dialogTask;

    public RetryShowTask(UpdateDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void run() {
        UpdateManager.invokeShowDialog(dialogTask.manager, dialogTask.activity,
                dialogTask.info, true);
    }
}
