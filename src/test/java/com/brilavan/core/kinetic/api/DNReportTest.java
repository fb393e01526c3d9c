/*
 * Tests DNReport, which builds signed JSON event payloads, logs each one under the "DNReport" tag
 * and posts it with retries. The tests read back what was sent from ShadowLog: posted() strips the
 * log prefix and postedEvents() pulls out each payload's eventId. setUp clears the log so that
 * only this test's events are seen. The other tests cover retries against a JDK HttpServer, the
 * reportFlag gate set through the MMChnl config, and the ordering of start points.
 */
package com.brilavan.core.kinetic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.host.NativeHost;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DNReportTest {
    @Before
    public void attach() {
        Application app = RuntimeEnvironment.getApplication();
        CoreManager.getInstance().applicationAttachBaseContext(app, app);
        ShadowLog.clear();
    }

    /** The payloads reportEvent logged before posting them. */
    private static List<String> posted() {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DNReport")) {
            // 13 is the length of "reportEvent" plus its two spaces, so the substring starts at
            // the JSON's opening brace.
            if (item.msg.startsWith("reportEvent  {")) found.add(item.msg.substring(13));
        }
        return found;
    }

    private static List<String> postedEvents() throws Exception {
        List<String> ids = new ArrayList<>();
        for (String json : posted()) ids.add(new JSONObject(json).getString("eventId"));
        return ids;
    }

    @Test
    public void reportEventBuildsASignedPayload() throws Exception {
        DNReport.reportEvent("app_test", Collections.singletonMap("k", "v"));
        JSONObject sent = new JSONObject(posted().get(0));
        assertEquals("app_test", sent.getString("eventId"));
        assertEquals("000", sent.getString("imei"));
        assertEquals(Utils.get_uuid_lsn() + "", sent.getString("lsn"));
        assertEquals("v", sent.getJSONObject("params").getString("k"));
        // The test rebuilds the signed string, with the lsn first and the eventId near the end. It
        // then hashes it with MD5 and compares the result as lowercase hex.
        String signed = Utils.get_uuid_lsn() + "app1001prj2001000app_test<SIGN_SALT>";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032x pads to 32 hex digits, so a digest with leading zero bytes still matches.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.getString("sign").toLowerCase());
    }

    @Test
    public void postRetriesThreeTimesUntilTheServerAccepts() throws Exception {
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // An array, so that the handler lambda sees the status the test changes later.
        int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/point", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(status[0], 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/point";
            DNReport.postReport(url, "e30=");
            // A 500 every time gives three identical bodies, the original post plus two more, and
            // then no more attempts.
            waitFor(bodies, 3);
            assertEquals(Arrays.asList("e30=", "e30=", "e30="), bodies);

            bodies.clear();
            status[0] = 200;
            // With a 200 the first post is accepted, so only one body arrives.
            DNReport.postReport(url, "e30=");
            waitFor(bodies, 1);
            assertEquals(1, bodies.size());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls for up to 1000 times 20 ms, then waits 500 ms more so that any extra retry would still
     * be counted by the size checks.
     */
    private static void waitFor(List<String> bodies, int count) throws InterruptedException {
        for (int look = 0; bodies.size() < count && look < 1000; look++) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
    }

    @Test
    public void reportFlagGatesEventsUnlessForced() throws Exception {
        // no channel value: only app_, sdk_ and ad_ events go out
        DNReport.reportEvent("level_up", "1");
        // "level_up" is dropped, "ad_show" passes by its prefix, and "level_done" passes because
        // of the true force flag.
        DNReport.reportEvent("ad_show", "1");
        DNReport.reportEvent("level_done", null, true);
        assertEquals(Arrays.asList("ad_show", "level_done"), postedEvents());

        // any other flag stops all but forced events
        ShadowLog.clear();
        NativeHost.mmChnl = "<MMChnl><reportFlag>2</reportFlag></MMChnl>";
        // init reads the new MMChnl config, setting reportFlag to 2.
        CoreManager.getInstance().init();
        DNReport.reportEvent("app_x", "1");
        DNReport.reportEvent("level_done", null, true);
        assertEquals(Collections.singletonList("level_done"), postedEvents());
        // A forced event sent with null params carries no params field.
        assertTrue(posted().get(0), !posted().get(0).contains("params"));
    }

    @Test
    public void startPointsOnlyMoveForward() throws Exception {
        // The first point is reported before the clear, so the calls after it are measured against
        // it.
        DNReport.reportPoint(1);
        ShadowLog.clear();
        DNReport.reportPoint(0);
        DNReport.reportPoint(1);
        DNReport.reportPoint(2);
        DNReport.reportPoint(2);
        // The five calls after the clear produce only these two events, in this order.
        assertEquals(Arrays.asList("app_start_show", "sdk_start_activity_create"), postedEvents());
        JSONObject params = new JSONObject(posted().get(1)).getJSONObject("params");
        // The times value is only checked to be a multiple of 100.
        assertEquals(0, Long.parseLong(params.getString("times")) % 100);
    }
}
