/*
 * Reads app and device facts: a manifest meta-data value by key, and a short label for the active
 * network. Both catch exceptions and fall back to "", so callers must read "" as unknown.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class CommonUtils {

    /**
     * The manifest meta-data value as text (numbers included), or "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values are typed objects, so toString also covers numbers and booleans; a
            // numeric value such as 123 comes back as "123".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return info.metaData.get(key).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "WF" on Wi-Fi (or another unmetered link), "2G"/"3G"/"4G"/"5G" on mobile data, "" offline.
     */
    public static String getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            // Any connected non-mobile type, Wi-Fi or Ethernet among them, is reported as "WF".
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "WF";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                // This covers UMTS, HSPA, EVDO and every subtype not listed above, including
                // unknown ones.
                default:
                    return "3G";
            }
        } catch (Exception e) {
            // A missing permission or service ends up here and reads the same as offline.
            return "";
        }
    }
}
