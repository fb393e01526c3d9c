package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUtil {

    /**
     * Opens the package installer for the APK. From N on the file goes through ApkFileProvider,
     * whose manifest authority is the package name + ".apkfileprovider".
     */
    public static void installApk(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Without a provider declared under this authority, getUriForFile throws and the
                // catch below logs it.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".apkfileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The context may not be an activity, so the installer starts in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("ApkUtil", "installApk failed: " + e);
        }
    }
}
