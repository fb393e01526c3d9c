/*
 * Helpers that read assets and files as UTF-8 text, test whether an asset or path exists, write
 * text to a path and delete a file. The read helpers share readAll and turn every failure into "",
 * so a caller cannot tell an empty file from a missing one. writeData only prints an IOException.
 */
package com.brilavan.core.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Text of an asset, or "" when it is absent.
     */
    public static String getAssetsFileData(String path, Context context) {
        // Any failure, including a null context or path, lands in the catch and yields "", and
        // try-with-resources closes the stream either way.
        try (InputStream in = context.getAssets().open(path)) {
            return readAll(in);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAssetsFileExists(String path, Context context) {
        if (path == null || context == null) {
            return false;
        }
        // An asset is tested by opening it; the stream is closed at once.
        try (InputStream in = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Writes the text to the file, replacing it, and creates missing folders.
     */
    public static void writeData(String path, String data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are made first, since FileOutputStream does not create them.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text of the file, or "" when it cannot be read.
     */
    public static String getFileDate(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (Exception e) {
            return "";
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Copies 4096-byte chunks until read returns -1, then decodes the whole buffer at once, so a
     * multi-byte character split across two chunks stays intact.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
