/*
 * Entry point for the update flow: checkUpdate turns a parameter map into UpdateInfo and, when it
 * has both a flag and a download URL, schedules the dialog task. The instance holds the latest
 * info and the downloader that the listeners share. getInstance returns it through
 * SingletonParent's class-keyed lookup.
 */
package com.brilavan.core.kinetic.features.update;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.HandlerUtil;

import java.util.HashMap;

public class UpdateManager extends SingletonParent {

    public ApkDownloader downloader;
    public UpdateInfo updateInfo;

    public static UpdateInfo getUpdateInfo(UpdateManager manager) {
        return manager.updateInfo;
    }

    public static void invokeShowDialog(UpdateManager manager, Activity activity, UpdateInfo info, boolean inited) {
        manager.scheduleDialog(activity, info, inited);
    }

    public static UpdateManager getInstance() {
        return (UpdateManager) getInstance(UpdateManager.class);
    }

    public final void scheduleDialog(Activity activity, UpdateInfo info, boolean inited) {
        // The info is stored before posting, and UpdateDialogTask reads the type from this field
        // when it runs, so a later call within the 1000 ms delay replaces what the earlier task
        // shows.
        updateInfo = info;
        UpdateDialogTask task = new UpdateDialogTask(this, inited, activity, info);
        HandlerUtil.postDelayed(task, 1000L);
    }

    /**
     * 更新检查.
     *
     * @param args     参数信息
     * @param activity UI类型
     * @param inited   是否初始化
     */
    public void checkUpdate(HashMap<String, String> args, Activity activity, boolean inited) {
        UpdateInfo info = new UpdateInfo(args);
        // Both must be non-empty; a map missing either key yields an empty string, and nothing is
        // scheduled.
        if (!TextUtils.isEmpty(info.getFlag()) && !TextUtils.isEmpty(info.getDownUrl())) {
            scheduleDialog(activity, info, inited);
        }
    }
}
