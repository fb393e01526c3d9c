/*
 * Checks how PersonADReport buffers ad events. On each report it first drops stored files that
 * hold no events. When an upload fails, it keeps the event, with device parameters, in
 * primaryBuffer and in the file at currentFilePath. While uploading is set, new events go to
 * secondaryBuffer, and every 25 of them are moved out to their own file.
 */
package com.brilavan.track.persona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonADReportTest {

    @Test
    public void adEventsAreBufferedWithDeviceParamsKeptOnFailedUploadAndSplitBy25() throws Exception {
        PersonADReport report = PersonADReport.getInstance();
        // The stale file is put under eventDir so that the first report finds it and deletes it.
        assertEquals(Utils.get_wrt_path() + "personaEvents/", report.eventDir);
        File stale = new File(report.eventDir, "old");
        FileUtils.writeData(stale.getPath(), "{}");

        report.reportADEvent("sid1", "video", "1", "pos1", "dnwx_ad", "x");
        assertFalse("a stored file without events is dropped", stale.exists());
        // the upload host does not resolve: the request fails and the event stays, in memory and on file
        for (int i = 0; i < 600 && report.uploading; i++) {
            Thread.sleep(50);
        }
        assertFalse(report.uploading);
        // The saved file carries the app version and Android ID alongside the events array.
        JSONObject saved = new JSONObject(FileUtils.getFileDate(report.currentFilePath));
        assertEquals(Utils.get_app_ver(), saved.getString("ver"));
        assertEquals(Utils.get_androidid(), saved.getString("androidid"));
        JSONObject event = saved.getJSONArray("events").getJSONObject(0);
        assertEquals("dnwx_ad", event.getString("event_name"));
        assertEquals("pos1", event.getString("ad_pos"));
        assertEquals(1, report.primaryBuffer.getJSONArray("events").length());

        // while an upload runs, events go to the second buffer, which is split into files of 25
        report.uploading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", "banner");
        params.put("ecpm", "12");
        for (int i = 0; i < 26; i++) {
            report.reportEventWithMap("dnwx_load_ad", params);
        }
        // Of the 26 events, 25 went to one file whose name contains chai, and the 26th stays in
        // the buffer.
        assertEquals(1, report.secondaryBuffer.getJSONArray("events").length());
        File[] split = new File(report.eventDir).listFiles((dir, name) -> name.contains("chai"));
        assertEquals(1, split.length);
        JSONArray events = new JSONObject(FileUtils.getFileDate(split[0].getPath())).getJSONArray("events");
        assertEquals(25, events.length());
        assertEquals("12", events.getJSONObject(0).getString("ecpm"));
        // Split events keep their map values, such as ecpm, but carry no sdk_param key.
        assertFalse(events.getJSONObject(0).has("sdk_param"));
        assertTrue(new File(report.tempFilePath).exists());
    }
}
