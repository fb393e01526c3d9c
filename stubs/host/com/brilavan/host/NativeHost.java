package com.brilavan.host;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brilavan.core.kinetic.jni.CoreNative;

import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the SDK's absent native library (the host game's core), shared by its shadows. It
 * holds the configuration the native side would fetch: the sample ConfigAD2 (ad sources, positions
 * and strategies), XYX list, MMChnl values and the game config in the files beside this class
 * (ConfigAD2.json, XYXCfg.xml, MMChnl.xml, GameCfg.json). A test may replace a value before
 * the SDK asks for it; HostReset puts the samples back after each test. Delivery works as the native
 * side's does: the values go to files/VigamePrefs.xml and CoreNative.cfgLoaded(type, 0) is posted to
 * the main looper. Natives that only tell the game something are logged here (calls, logcat tag
 * "NativeHost").
 */
public final class NativeHost {
    /** Constant.CFGTYPE ordinals, as the native side reports them. */
    public static final int MM = 0, AD = 1, XYX = 2;

    public static String adCfg, xyxCfg, mmChnl;
    public static String gameCfg;
    public static final List<String> calls = new ArrayList<>();

    static {
        reset();
    }

    public static void reset() {
        adCfg = read("ConfigAD2.json");
        xyxCfg = read("XYXCfg.xml");
        mmChnl = read("MMChnl.xml");
        gameCfg = read("GameCfg.json");
        calls.clear();
    }

    public static void log(String call) {
        calls.add(call);
        Log.i("NativeHost", call);
    }

    /** The text of the MMChnl child element named key, or null. */
    public static String mmValue(String key) {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(mmChnl.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(key)) {
                    return node.getTextContent();
                }
            }
        } catch (Exception e) {
            Log.e("NativeHost", "MMChnl unreadable: " + e);
        }
        return null;
    }

    /** Stores the configuration as the native side does and reports the type as loaded. */
    public static void deliver(final int type) {
        writePrefs();
        new Handler(Looper.getMainLooper()).post(() -> CoreNative.cfgLoaded(type, 0));
    }

    public static void writePrefs() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VigamePrefs.xml");
        String xml = "<VigamePrefs><ConfigAD2><![CDATA[" + adCfg + "]]></ConfigAD2><XYXCfg><![CDATA[" + xyxCfg
                + "]]></XYXCfg><MMChnl><![CDATA[" + mmChnl + "]]></MMChnl></VigamePrefs>";
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("NativeHost", "VigamePrefs.xml not written: " + e);
        }
    }

    static String read(String name) {
        try (InputStream in = NativeHost.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("sample configuration missing: " + name, e);
        }
    }
}
