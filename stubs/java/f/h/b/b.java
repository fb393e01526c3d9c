/*
 * Stand-in for the app-log SDK's game report helper, under the name the code uses (the SDK is not
 * served here): a purchase becomes a "purchase" event of the SDK stand-in (f.h.b.a).
 */
package f.h.b;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
    public static void a(String type, String name, String id, int num, String payChannel, String currency,
                         boolean ok, int amount) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type).put("name", name).put("id", id).put("num", num).put("payChannel", payChannel)
                    .put("currency", currency).put("ok", ok).put("amount", amount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        f.h.b.a.q("purchase", params);
    }
}
