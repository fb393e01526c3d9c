/*
 * Initialises the GDT SDK at most once per process, using the static appId as the done flag. The
 * flag is set only after GDTAdSdk.init returns.
 */
package ad.gdt.agent;

import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.brilavan.ad.common.SDKManager;

/**
 * Starts the GDT SDK once, with the app id of the first ad source that names it.
 */
public class GdtInitAgent {
    public static String appId = null;

    public static void initSdk(String appId) {
        // A null or empty id neither initialises nor sets the flag, so a later call with a real id
        // still can. Once any id is stored, every other id is ignored.
        if (GdtInitAgent.appId != null || TextUtils.isEmpty(appId)) {
            return;
        }
        Log.i("GDTInitAgent", "init GDT SDK,appId=" + appId);
        GDTAdSdk.init(SDKManager.getInstance().getApplication(), appId);
        GdtInitAgent.appId = appId;
    }
}
