/*
 * Reads a channel string from the app's own installed APK file. getChannel(Context) takes the APK
 * path from the application info's source directory and passes the file to getChannel(File). That
 * method tries a.b, then a.a, and returns an empty string when both give null.
 */
package com.brilavan.track.gdt;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import f.r.a.b.a;

import java.io.File;

public final class GDTChannelReaderUtil {
	
	public static String getApkPath(Context context) {
		String sourceDir = null;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			if (info == null) {
				return null;
			}
			sourceDir = info.sourceDir;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return sourceDir;
	}

	public static String getChannel(Context context) {
		String channel = "";
		String apkPath = GDTChannelReaderUtil.getApkPath(context);
		if (apkPath != null) {
			File apkFile = new File(apkPath);
			channel = GDTChannelReaderUtil.getChannel(apkFile);
		}
		return channel;
	}

	public static String getChannel(File file) {
		String channel = a.b(file);
		if (channel == null) {
			channel = a.a(file);
			if (channel == null) {
				return "";
			}
		}
		return channel;
	}
}
