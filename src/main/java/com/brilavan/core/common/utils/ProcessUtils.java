/*
 * Decides whether the calling process is the app's main one by finding its process name and
 * comparing it with the package name.
 */
package com.brilavan.core.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

public class ProcessUtils {

    /**
     * True when this process carries the package name; also true when the name cannot be found.
     */
    public static boolean isMainProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P and later report the name directly; older versions fall back to scanning
            // the running processes for this pid.
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // A secondary process such as "pkg:remote" gives false.
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }
}
