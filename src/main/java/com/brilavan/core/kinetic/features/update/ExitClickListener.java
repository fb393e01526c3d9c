/*
 * Exit button of the forced-update dialog: it finishes the activity and then ends the whole
 * process with System.exit(0), so the app cannot be used without updating.
 */
package com.brilavan.core.kinetic.features.update;

import android.view.View;

public class ExitClickListener implements View.OnClickListener {
    public final UpdateDialogTask dialogTask;

    public ExitClickListener(UpdateDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(View v) {
        dialogTask.activity.finish();
        System.exit(0);
    }
}
