/*
 * Holds static, process-wide test state. One part is a reward flag changed by the setters. The
 * other is a one-line summary of ad-open parameters, built by setOpenADParams from the same fields
 * AutoTestFileUtils.writeLog records plus positionName.
 */
package com.brilavan.core.kinetic.autotest;

import com.brilavan.core.kinetic.common.param.Utils;

import java.util.HashMap;

public class AutoTestParam {
    /**
     * Starts false; removeADReward and setIsADReward(false) have the same effect.
     */
    public static boolean isADReward = false;
    public static String openADParams;

    public static String getOpenADParams() {
        return openADParams;
    }

    public static boolean isIsADReward() {
        return isADReward;
    }

    public static void removeADReward() {
        isADReward = false;
    }

    public static void setIsADReward(boolean reward) {
        isADReward = reward;
    }

    /**
     * Fields are comma-separated rather than newline-separated, and absent or null entries become
     * empty text. Each call replaces the previous summary with a fresh timestamp.
     */
    public static void setOpenADParams(HashMap params) {
        StringBuffer sb = new StringBuffer();
        sb.append("type = ").append(AutoTestFileUtils.getValueOrEmpty(params, "type"));
        sb.append(",sid = ").append(AutoTestFileUtils.getValueOrEmpty(params, "sid"));
        sb.append(",code = ").append(AutoTestFileUtils.getValueOrEmpty(params, "code"));
        sb.append(",plamform = ").append(AutoTestFileUtils.getValueOrEmpty(params, "agent"));
        sb.append(",StrategyName = ").append(AutoTestFileUtils.getValueOrEmpty(params, "strategyName"));
        sb.append(",positionName = ").append(AutoTestFileUtils.getValueOrEmpty(params, "positionName"));
        sb.append(",showtime = ").append(AutoTestFileUtils.getSimpleTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        openADParams = sb.toString();
    }
}
