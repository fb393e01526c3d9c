/*
 * Static holder of the context given to setContext, which every lookup reads on each call. config
 * maps meta-data names to values, while the device, battery and Wi-Fi readings call system
 * services directly and turn their exceptions into "" or 0. It also carries an int set by setDB,
 * hex converters and two ways to open a store page.
 */
package com.brilavan.core.kinetic.common.param;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.MMKVUtils;

import java.io.File;
import java.util.HashMap;

/**
 * App and device values. Ids (appid, prjid, channel, ...) come from the manifest meta-data of the
 * same name, the lsn and device ids from Param's store, the buy channel from the MMKV keys that
 * CoreManager.setBuyChannel writes. No getter returns null; before setContext they answer "" or 0.
 */
public class Utils {
    /**
     * Getters guard against a null context with "" or 0, some by explicit checks and some through
     * a catch.
     */
    private static Context context;
    private static int db = 0;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    private static String config(String key) {
        return context == null ? "" : CommonUtils.getMetaData(context, key);
    }

    public static String get_appid() {
        return config("appid");
    }

    public static String get_prjid() {
        return config("prjid");
    }

    public static String get_mmid() {
        return config("mmid");
    }

    public static String getChannel() {
        return config("channel");
    }

    public static String getSubChannel() {
        return config("subchannel");
    }

    /**
     * A sub-pack is a build that names a sub-channel.
     */
    public static boolean isSubPack() {
        return !TextUtils.isEmpty(getSubChannel());
    }

    /**
     * 0 turns every ad off; ads are on unless the "aflag" meta-data says 0.
     */
    public static int getAFlag() {
        try {
            // The meta-data is trimmed, then parsed: " 0 " gives 0, while "" or "no" fails to
            // parse and gives 1.
            return Integer.parseInt(config("aflag").trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static String get_lsn() {
        // Before setContext this is "0".
        return String.valueOf(get_uuid_lsn());
    }

    public static int get_uuid_lsn() {
        return context == null ? 0 : Param.gbmcParamGet(Param.BM_V_LSN);
    }

    public static String get_imei() {
        // The bytes from Param are decoded with the platform default charset.
        return context == null ? "" : new String(Param.gbmcDataGet(Param.BM_V_IMEI));
    }

    public static String get_imsi() {
        return context == null ? "" : new String(Param.gbmcDataGet(Param.BM_V_IMSI));
    }

    /**
     * No OAID provider is part of the app, so there is no OAID to give.
     */
    public static String get_oaid() {
        return "";
    }

    public static String get_androidid() {
        try {
            // A null context throws here and is caught, giving "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String get_app_ver() {
        try {
            String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return ver == null ? "" : ver;
        } catch (Exception e) {
            return "";
        }
    }

    public static String get_appname() {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String get_package_name() {
        return context == null ? "" : context.getPackageName();
    }

    public static int getAppIcon() {
        // Icon resource id, 0 before setContext.
        return context == null ? 0 : context.getApplicationInfo().icon;
    }

    /**
     * 0 offline, 1 Wi-Fi, otherwise the mobile generation (2 to 5).
     */
    public static int get_net_state() {
        String network = context == null ? "" : CommonUtils.getNetwork(context);
        // For example "WF" gives 1, and a text starting with '4' gives '4' - '0' = 4.
        if (network.isEmpty()) {
            return 0;
        }
        if (network.equals("WF")) {
            return 1;
        }
        return network.charAt(0) - '0';
    }

    public static long getElapsedRealtime() {
        // Milliseconds since boot, counting deep sleep and unaffected by wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    /**
     * getNormalBuyID and getBuyID both return the buy channel; getBuyAct returns the second one.
     */
    public static String getNormalBuyID() {
        return getBuyChannel();
    }

    public static String getBuyChannel() {
        // Returns "" before setContext, which also keeps MMKVUtils from being reached without a
        // context.
        return context == null ? "" : MMKVUtils.getString("buy_channel_key", "");
    }

    public static String getBuyChannel2() {
        return context == null ? "" : MMKVUtils.getString("buy_channel_key_2", "");
    }

    public static String getBuyID() {
        return getBuyChannel();
    }

    public static String getBuyAct() {
        return getBuyChannel2();
    }

    /**
     * Opens the store page of params' "pkg", in the store app "market" when one is named.
     */
    public static boolean jumpToAppStore(Activity activity, HashMap<String, String> params) {
        String pkg = params == null ? null : params.get("pkg");
        if (activity == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        // The market scheme goes to whichever store app handles it; a named market limits it to
        // that package, and when no app takes it startActivity throws and false is returned.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!TextUtils.isEmpty(params.get("market"))) {
            intent.setPackage(params.get("market"));
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean jumpToAppStore(String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // The held context may not be an Activity, so a new task is needed to start from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The app's external files folder (internal when there is none), without a trailing "/".
     */
    public static String get_ext_path() {
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, hence the internal
        // fallback.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * The app's writable folder, with a trailing "/".
     */
    public static String get_wrt_path() {
        return context == null ? "" : context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * A plain static with no locking; 0 until setDB is called.
     */
    public static void setDB(int value) {
        db = value;
    }

    public static int getDB() {
        return db;
    }

    public static byte[] gbmcHexString2Bytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Two hex digits per byte: "0aFF" gives {10, -1}; an odd trailing digit is dropped by the
        // halving, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String gbmcBytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Upper-case, two digits per byte, so {10, -1} gives "0AFF", the inverse of
                // gbmcHexString2Bytes; null gives "".
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    public static String getWifiSSID() {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // getSSID returns the name in quotes, or UNKNOWN_SSID when it is hidden or
            // unavailable; the quotes are stripped, so "\"Home\"" becomes Home.
            if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
                return "";
            }
            return ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static int getMusicVolume() {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The value is in the stream's own volume steps, not a percentage.
            return am.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * BatteryManager.BATTERY_STATUS_* of the last battery broadcast, 0 when unknown.
     */
    public static int getChargeStatus() {
        Intent battery = batteryIntent();
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    }

    /**
     * Battery level in percent, 0 when unknown.
     */
    public static int getCurBatteryLev() {
        Intent battery = batteryIntent();
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales to percent: level 45 of scale 50 gives 90; a missing scale counts as 100, and a
        // zero or negative scale gives 0.
        return scale <= 0 ? 0 : level * 100 / scale;
    }

    private static Intent batteryIntent() {
        try {
            // A null receiver registers nothing and returns the last sticky battery broadcast, or
            // null when there is none.
            return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            return null;
        }
    }
}
