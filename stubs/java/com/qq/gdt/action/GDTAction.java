/*
 * Stand-in for the GDT conversion-tracking SDK's GDTAction (a manual AAR, not served here). It keeps
 * the action set id and key from init, records each logged action with its parameters in ACTIONS and
 * logs it under the tag "GDTActionStandIn"; it sends nothing.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {
    /** Each logged action as "type" or "type {json}", oldest first. */
    public static final List<String> ACTIONS = new CopyOnWriteArrayList<>();
    public static String actionSetId, secretKey;

    public static void init(Context context, String actionSetId, String secretKey) {
        GDTAction.actionSetId = actionSetId;
        GDTAction.secretKey = secretKey;
        Log.i("GDTActionStandIn", "init " + actionSetId);
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    public static void logAction(String type, JSONObject params) {
        String action = params == null ? type : type + " " + params;
        ACTIONS.add(action);
        Log.i("GDTActionStandIn", action);
    }
}
