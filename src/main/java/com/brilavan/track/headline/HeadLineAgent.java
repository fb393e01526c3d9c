/*
 * Passes the HEADLINE_APPID metadata, wrapped in an l_2 object with "default", to a.o, and
 * forwards some ad events and payments to a and b. Only init, the map-based event and the two pay
 * overloads act; every other callback is empty.
 */
package com.brilavan.track.headline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.track.BaseTJAgent;

import f.h.b.a;
import f.h.b.b;
import f.h.b.g_2;
import f.h.b.l_2;

import java.util.HashMap;

import org.json.JSONObject;

public class HeadLineAgent extends BaseTJAgent {
    public String tag = "HeadLineAgent";

    @Override
    public boolean init(Context context) {
        try {
            context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String AppID = CommonUtils.getMetaData(context, "HEADLINE_APPID");
            // An empty id skips setup and only logs an error; init still returns true.
            if (AppID.length() > 0) {
                l_2 config = new l_2(AppID, "default");
                config.X(0);
                config.U(true);
                config.V(new g_2() {
                    @Override
                    public void a(String msg, Throwable th) {
                        LogUtil.i(tag, "msg : " + msg);
                    }
                });
                a.o(context, config);
            } else {
                Log.e(tag, "No headline track appid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void event(Context context, String eventID) {

    }

    @Override
    public void event(Context context, String eventID, String value) {

    }

    @Override
    public void event(Context context, String eventName, HashMap<String, String> params) {
        // Both conditions are needed; any other event name or an empty or missing ad_pos is
        // dropped. For example, dnwx_ad with ad_pos "p1" and ad_type "video" is sent as ad_video,
        // with every map entry as a JSON field. A missing ad_type gives the name ad_null.
        if (!TextUtils.isEmpty(params.get("ad_pos")) && eventName.equals("dnwx_ad")) {
            JSONObject eventParam = new JSONObject(params);
            a.q("ad_" + params.get("ad_type"), eventParam);
        }
    }

    @Override
    public void pay(double money, String item, int number, double price, int source) {
        // The cast drops the fraction of money (9.99 becomes 9), item fills the first two
        // arguments, and source is passed as text.
        b.a(item, item, "", number, "" + source, "¥", true, (int) money);
    }

    @Override
    public void pay(double money, double coinNum, int payType) {
        // This overload has no item details, so empty strings and a count of 1 are passed; coinNum
        // is not sent.
        b.a("", "", "", 1, "" + payType, "¥", true, (int) money);
    }

}
