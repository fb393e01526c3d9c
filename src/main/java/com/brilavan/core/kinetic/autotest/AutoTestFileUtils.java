/*
 * Builds a plain-text record of test parameters and writes it to a per-position file under the
 * external path, but only when ClientConfig reports automated-test mode. getValueOrEmpty supplies
 * each field, so missing or null entries print as empty text, and getSimpleTime stamps the record
 * with the current time.
 */
package com.brilavan.core.kinetic.autotest;

import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.kinetic.common.param.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AutoTestFileUtils {
    /**
     * A new formatter is made on each call, so no SimpleDateFormat state is shared between calls.
     * It uses the default time zone and locale.
     */
    public static String getSimpleTime(long time, String formatter) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatter);
        return simpleDateFormat.format(new Date(time));
    }

    public static void writeLog(Map<String, String> params) {
        if (ClientConfig.getInstance().isAutomatedTest()) {
            StringBuffer sb = new StringBuffer();
            sb.append("type = ").append(getValueOrEmpty(params, "type"));
            sb.append("\nsid = ").append(getValueOrEmpty(params, "sid"));
            sb.append("\ncode = ").append(getValueOrEmpty(params, "code"));
            sb.append("\nplamform = ").append(getValueOrEmpty(params, "agent"));
            sb.append("\nStrategyName = ").append(getValueOrEmpty(params, "strategyName"));
            sb.append("\nshowtime = ").append(getSimpleTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            sb.append("\r\n");
            // A missing positionName yields a file named just ".txt".
            String fileName = getValueOrEmpty(params, "positionName");
            FileUtils.writeData(Utils.get_ext_path() + "/" + fileName + ".txt", sb.toString());
        }
    }

    public static String getValueOrEmpty(Map<String, String> params, String key) {
        String result = "";
        if (params != null && params.containsKey(key)) {
            String value = params.get(key);
            if (value != null) {
                result = value;
            }
        }
        return result;
    }
}
