/*
 * Runnable that builds and shows the update dialog on the activity once UpdateManager posts it.
 * When not yet ready, it reposts itself through RetryShowTask, which comes back through
 * UpdateManager with the ready flag set. The update type is parsed from the manager's current
 * info, not the info passed in. That type decides which listeners the two buttons get: forced
 * updates keep the dialog open with in-dialog progress and an exit that ends the process, while
 * optional updates close it and download in the background. The task's fields are shared with
 * every listener it creates.
 */
package com.brilavan.core.kinetic.features.update;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.kinetic.R;

public class UpdateDialogTask implements Runnable {
    public final UpdateManager manager;
    public final boolean showImmediately;
    public final Activity activity;
    public final UpdateInfo info;

    public UpdateDialogTask(UpdateManager updateManager, boolean inited, Activity activity, UpdateInfo updateInfo) {
        manager = updateManager;
        showImmediately = inited;
        this.activity = activity;
        info = updateInfo;
    }

    /**
     * 显示更新对话框.
     *
     * @param immediately 是否马上显示
     */
    private void showUpdateDialog(boolean immediately) {
        // When not immediate, RetryShowTask runs after 2000 ms and UpdateManager posts a new task
        // after a further 1000 ms, so the dialog appears about 3000 ms later.
        if (immediately) {
            if (null != UpdateManager.getUpdateInfo(manager) && UpdateManager.getUpdateInfo(manager).getFlag() != null) {
                // 更新标志为0时不显示对话框
                int updateType = Integer.parseInt(UpdateManager.getUpdateInfo(manager).getFlag());
                if (updateType == UpdateDef.UPDATE_TYPE_NONE) {
                    return;
                }
                LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_vigame_update, null);
                final ImageView appIcon = layout.findViewById(R.id.img_appIcon);
                final TextView titleView = layout.findViewById(R.id.tv_tittle);
                final TextView descView = layout.findViewById(R.id.tv_desc);
                final TextView updateButton = layout.findViewById(R.id.tv_left_btn);
                final TextView exitButton = layout.findViewById(R.id.tv_right_btn);
                final ProgressBar progressBar = layout.findViewById(R.id.tv_bar);
                final Dialog dialog = new Dialog(activity, R.style.dialogStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be dismissed with back or an outside tap, so it only closes
                // through a button.
                dialog.setCancelable(false);
                // Width is 300 dp in pixels, narrowed to 90% of the screen when that is wider; for
                // example, 300 dp at density 3 is 900 px, and on a 720 px screen it becomes 720 *
                // 9 / 10 = 648 px.
                int minWidth = DipUtils.dip2px(activity, 300);
                if (null != dialog.getWindow()) {
                    DisplayMetrics metric = new DisplayMetrics();
                    dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int width = metric.widthPixels;
                    if (minWidth > width) {
                        minWidth = width * 9 / 10;
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                dialog.setContentView(layout, params);
                appIcon.setImageDrawable(activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo()));
                titleView.setText("检测到新版本");
                descView.setText(UpdateManager.getUpdateInfo(manager).getTips());
                switch (updateType) {
                    case UpdateDef.UPDATE_TYPE_MUST:
                        updateButton.setText("更新");
                        // Forced update: the dialog stays open and UpdateButtonListener shows
                        // progress in it.
                        updateButton.setOnClickListener(new UpdateButtonListener(this, progressBar, updateButton, titleView));
                        exitButton.setText("退出");
                        exitButton.setOnClickListener(new ExitClickListener(this));
                        break;

                    case UpdateDef.UPDATE_TYPE_SELECT:
                        updateButton.setText("更新");
                        // Optional update: DownloadClickListener gets the dialog so it can close
                        // it before downloading.
                        updateButton.setOnClickListener(new DownloadClickListener(this, dialog));
                        exitButton.setText("以后再说");
                        exitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        break;

                    default:
                        // Any other flag value returns without showing the dialog already built.
                        return;
                }

                dialog.show();
            }
        } else {
            // delay ...
            HandlerUtil.postDelayed(new RetryShowTask(this), 2000L);
        }
    }

    @Override
    public void run() {
        // showImmediately is the inited flag handed in by UpdateManager.scheduleDialog or
        // RetryShowTask.
        showUpdateDialog(showImmediately);
    }
}
