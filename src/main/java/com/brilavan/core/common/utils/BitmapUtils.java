/*
 * Loads bitmaps from a file path, a resource id or a URL, and downloads a URL to a file. The two
 * network methods block the caller for up to ten seconds to connect and ten per read, so they must
 * run off the main thread. Both log failures, return null and always disconnect.
 */
package com.brilavan.core.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    public static Bitmap getBitmapFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // decodeFile returns null when the file is missing or not an image.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromResource(Resources resources, int id) {
        // Resource id 0 is treated as no resource.
        if (resources == null || id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(resources, id);
    }

    /**
     * Blocking download and decode; null on failure.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream in = conn.getInputStream()) {
                // Returns null when the bytes are not a decodable image, which is not logged.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogUtil.e("BitmapUtils", "getBitmapFromUrl failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Blocking download into dest; returns dest, or null on failure.
     */
    public static String downloadFromUrl(String url, String dest) {
        HttpURLConnection conn = null;
        File file = new File(dest);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // The mkdirs result is ignored; a missing directory surfaces when FileOutputStream
            // opens and lands in the catch.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return dest;
        } catch (Exception e) {
            LogUtil.e("BitmapUtils", "downloadFromUrl failed: " + e);
            // Removes any partial file, so a failed download leaves nothing truncated at dest.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
