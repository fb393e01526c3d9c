/*
 * Stand-in for the app-log SDK's entry class, under the name the code uses (the SDK is not served
 * here). o(...) starts it with its config; q(...) records an event in EVENTS and hands a log line to
 * the config's logger. It sends nothing.
 */
package f.h.b;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {
    /** Each event as "name {params}", oldest first. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    public static l_2 config;

    public static void o(Context context, l_2 initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void q(String event, JSONObject params) {
        String line = event + " " + params;
        EVENTS.add(line);
        log("event " + line);
    }

    static void log(String msg) {
        if (config != null && config.logger != null) {
            config.logger.a(msg, null);
        }
    }
}
