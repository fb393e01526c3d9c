/*
 * Redeems a code against a remote service: use hands the work to TaskManager.runProxy, where
 * fetchDhmData joins device and app identifiers and the code with '#', Base64-encodes the result
 * into the query of a GET request, and reads price, message and state out of the tag-delimited
 * response. The filled DhmData is then passed to the callback.
 */
package com.brilavan.core.kinetic.extensions;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.net.HttpStatusCode;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.Base64;
import com.brilavan.core.kinetic.common.param.Utils;

public class CDKey {

    public static void use(final String cdkey, final DhmCallback callback) {
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                DhmData data = fetchData(cdkey);
                // The callback runs inside the runnable, on whatever thread runProxy uses, and
                // must be non-null.
                callback.onFinish(data);
            }
        });
    }

    public interface DhmCallback {
        void onFinish(DhmData data);
    }

    public static boolean isSupport() {
        return true;
    }

    public static class DhmData {
        public String price;
        public String message;
        /**
         * Keeps -1 when the request fails or the response has no state tag; price and message stay
         * null in the same cases.
         */
        public String state = "-1";
    }

    public static DhmData fetchData(String code) {
        return fetchDhmData(code);
    }

    public static DhmData fetchDhmData(String cdkey) {
        final String CDKEY_API = "https://cfg.config.example/dhvm?value=";
        DhmData data=new DhmData();
        String key = Utils.get_lsn() + "#" + Utils.get_imsi() + "#" + Utils.get_appid() + "#";
        key += Utils.get_prjid() + "#";
        key += Utils.get_mmid() + "";
        key+=cdkey;
        String base64 = Base64.encode(key.getBytes());
        String url=CDKEY_API+base64;
        HttpClient client=new HttpClient();
        HttpResponse response = client.get(url);
        // Any status other than ok returns the defaults without reading the body.
        if (response.getCode() == HttpStatusCode.ok) {
            String result = response.getBody();
            if(result.length()>0){
                int i=0,j=0;
                // Each field is the text between its opening and closing tag; the offset skips the
                // opening tag's length (7 for price and state, 5 for msg), e.g. <state>1</state>
                // at the start gives substring(7, 8), which is 1.
                i=result.indexOf("<price>");
                j=result.indexOf("</price>");
                if(i>=0&&j>=0) {
                    data.price = result.substring(i + 7, j);
                }
                i=result.indexOf("<msg>");
                j=result.indexOf("</msg>");
                if(i>=0&&j>=0) {
                    data.message = result.substring(i + 5, j);
                }
                i=result.indexOf("<state>");
                j=result.indexOf("</state>");
                if(i>=0&&j>=0) {
                    data.state = result.substring(i + 7, j);
                }
            }
        }

        return data;
    }
}
