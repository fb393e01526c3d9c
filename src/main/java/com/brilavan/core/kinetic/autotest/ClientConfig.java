/*
 * Loads the key/value config file clientupdate_server.cfg from the external path into a lazily
 * created shared instance, keeping every entry in a map and lifting a few keys into typed fields.
 * getInstance creates the instance and runs loadConfig once; later calls return the same object,
 * so edits to the file are not seen until loadConfig runs again. A missing or unreadable file
 * leaves the map null, the flags false and h5Url null.
 */
package com.brilavan.core.kinetic.autotest;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ClientConfig {
    public static ClientConfig instance;
    public HashMap<String, Object> data;
    public boolean automatedTest;
    /**
     * True only when isOlConfigDebug was present, so callers can tell an absent key from an
     * explicit false.
     */
    public boolean existOlConfigDebug;
    public boolean olConfigDebug;
    public String h5Url;

    public static ClientConfig getInstance() {
        if (instance == null) {
            instance = new ClientConfig();
            instance.loadConfig();
        }
        return instance;
    }

    /**
     * Calling this again replaces data but leaves flags set by an earlier load.
     */
    public final void loadConfig() {
        File localFile = new File(Utils.get_ext_path(), "clientupdate_server.cfg");
        String message = "=文件不存在=";
        if (localFile.exists()) {
            LogUtil.e("ClientConfig", "localFile path:" + localFile.getPath());
            Properties config = new Properties();
            FileInputStream in = null;
            try {
                in = new FileInputStream(localFile);
                config.load(in);
                this.data = new HashMap();
                Iterator iterator = config.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Object, Object> entry = (Map.Entry) iterator.next();
                    LogUtil.e("ClientConfig", entry.getKey() + " -- " + entry.getValue());
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    if (key.equals("isAutomatedTest")) {
                        // Boolean.parseBoolean yields true only for "true" in any letter case; any
                        // other text counts as false.
                        this.automatedTest = Boolean.parseBoolean((String) value);
                    }
                    if (key.equals("isOlConfigDebug")) {
                        this.olConfigDebug = Boolean.parseBoolean((String) value);
                        this.existOlConfigDebug = true;
                    }

                    // Properties iterates in hash order, not file order. The else branch turns
                    // h5Url into empty text once any entry is read, and a later h5Url entry still
                    // overwrites it.
                    if (key.equals("h5Url")) {
                        this.h5Url = (String) value;
                    } else if (this.h5Url == null) {
                        this.h5Url = "";
                    }

                    this.data.put(key, value);
                }

                // Returning inside the try still runs the finally block, so the stream is closed
                // on success and on failure.
                return;
            } catch (Exception e) {
                LogUtil.e("ClientConfig", "=文件加载失败=" + e.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtil.e("ClientConfig", "=文件关闭失败=");
                    }
                }

            }

            return;
        } else {
            LogUtil.e("ClientConfig", message);
        }
    }

    public Object getData(String key) {
        if (this.data != null && this.data.containsKey(key)) {
            return this.data.get(key);
        }
        return null;
    }

    public String getH5Url() {
        return h5Url;
    }

    public boolean isAutomatedTest() {
        return this.automatedTest;
    }

    public boolean isExistOlConfigDebug() {
        return this.existOlConfigDebug;
    }

    public boolean isOlConfigDebug() {
        return this.olConfigDebug;
    }


}
