/*
 * Maps integer type codes to fixed MMKV key names and moves values through MMKVUtils. Four
 * identifier codes store byte arrays as hex strings under BM_D_ keys, and the two LSN codes store
 * ints under keys named like their constants. Each getter and setter has its own switch, so a new
 * code must be added to both sides to round-trip.
 */
package com.brilavan.core.kinetic.common.param;

import android.content.Context;

import com.brilavan.core.common.utils.MMKVUtils;

public final class Param {

    public final static int BM_V_LSN = 12;
    public final static int BM_V_IMEI = 19;//imei
    public final static int BM_V_UUID = 20;//uuid
    public final static int BM_V_IMSI = 21;
    public final static int BM_V_DEVICE = 22;
    public final static int BM_V_C_LSN = 23;
    /**
     * PRODUCT and PROJECT match no case in any method here, so getters return empty or zero and
     * setters do nothing for them.
     */
    public final static int BM_V_PRODUCT = 15;
    public final static int BM_V_PROJECT = 16;


    /**
     * For example, gbmcDataSet(BM_V_UUID, bytes) stores Utils.gbmcBytes2HexString(bytes) under
     * BM_D_UUID, and gbmcDataGet(20) converts that text back. Any other code returns a zero-length
     * array without touching MMKV.
     */
    public static byte[] gbmcDataGet(int type) {
        String dataName = "";
        switch (type) {
            case BM_V_IMEI: {
                dataName = "BM_D_IMEI";
                break;
            }
            case BM_V_UUID: {
                dataName = "BM_D_UUID";
                break;
            }
            case BM_V_IMSI: {
                dataName = "BM_D_IMSI";
                break;
            }
            case BM_V_DEVICE: {
                dataName = "BM_D_DEVICE";
                break;
            }
            default: {
                return "".getBytes();
            }
        }
        return Utils.gbmcHexString2Bytes(MMKVUtils.getString(dataName, ""));
    }

    public static void gbmcDataSet(int type, byte[] bytes) {

        String dataName = "";
        switch (type) {
            case BM_V_IMEI: {
                dataName = "BM_D_IMEI";
                break;
            }
            case BM_V_UUID: {
                dataName = "BM_D_UUID";
                break;
            }
            case BM_V_IMSI: {
                dataName = "BM_D_IMSI";
                break;
            }
            case BM_V_DEVICE: {
                dataName = "BM_D_DEVICE";
                break;
            }
            default: {
                return;
            }
        }
        MMKVUtils.putString(dataName, Utils.gbmcBytes2HexString(bytes));
    }


    /**
     * count is assigned only after getInt returns, so a thrown exception or an unmatched code such
     * as 15 yields 0.
     */
    public static int gbmcParamGet(int type) {
        int count = 0;
        try {
            switch (type) {
                case Param.BM_V_LSN: {
                    count = MMKVUtils.getInt("BM_V_LSN", 0);
                    break;
                }
                case Param.BM_V_C_LSN: {
                    count = MMKVUtils.getInt("BM_V_C_LSN", 0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static void gbmcParamSet(int type, int value) {
        switch (type) {
            case Param.BM_V_LSN: {
                MMKVUtils.putInt("BM_V_LSN", value);
                break;
            }
            case Param.BM_V_C_LSN: {
                MMKVUtils.putInt("BM_V_C_LSN", value);
                break;
            }
        }
    }

    public static void setContext(Context context) {
    }

}
