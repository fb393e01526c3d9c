package com.brilavan.tj.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.api.DNSDK;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMengCommonUtilTest {

    @Test
    public void umengNativeEventsGoOutWithTheAddedAttributes() {
        MMKVUtils.putString("buy_channel_key", "ch7");
        MMKVUtils.putString("buy_channel_key_2", "act7");
        UmengNative.event("sdk_b_ch");
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("time", 3);
        extra.put("k", "v");
        UmengNative.event("sdk_b_ch1", extra);

        List<String> events = MobclickAgent.EVENTS;
        assertTrue(events.toString(), events.contains("setPageCollectionMode LEGACY_MANUAL"));
        String first = events.get(events.size() - 2);
        String second = events.get(events.size() - 1);
        assertTrue(first, first.startsWith("onEventObject sdk_b_ch {buy_act=act7, buy_id=ch7, duration="));
        assertTrue(second, second.startsWith("onEventObject sdk_b_ch1 {buy_act=act7, buy_id=ch7, duration="));
        // the caller's values win over the added ones
        assertTrue(second, second.contains(", k=v, pid=prj2001, ") && second.contains(" time=3"));
    }

    @Test
    public void dnsdkStartsUMengByReflectionOnce() {
        DNSDK.initUmengCommon(RuntimeEnvironment.getApplication());
        DNSDK.initUmengCommon(RuntimeEnvironment.getApplication());
        assertEquals(1, MobclickAgent.EVENTS.stream().filter(e -> e.startsWith("init brilavan-umeng-appkey brilavan ")).count());
        assertEquals(MobclickAgent.PageMode.LEGACY_MANUAL, MobclickAgent.pageMode);
        assertTrue(UMConfigure.logEnabled && UMConfigure.processEvent);
    }

    @Test
    public void eventsWaitForInitAndTimeIsCappedAtForty() {
        UMengCommonUtil.event("early", 5);
        assertTrue(MobclickAgent.EVENTS.toString(), MobclickAgent.EVENTS.stream().noneMatch(e -> e.startsWith("onEvent")));

        Map<String, Object> capped = UMengCommonUtil.buildEventAttributes("e", 55);
        assertEquals(40, capped.get("time"));
        assertEquals("40", capped.get("str_time"));
        assertEquals("ad_time_error", capped.get("time_error"));
        Map<String, Object> plain = UMengCommonUtil.buildEventAttributes("e", 12);
        assertEquals(12, plain.get("time"));
        assertFalse(plain.containsKey("time_error"));
        assertFalse(plain.containsKey("buy_id"));
        // ecpm 0: whole seconds since the SDK's first report point
        DNReport.startTime = System.currentTimeMillis() - 7_500;
        assertEquals(7, UMengCommonUtil.buildEventAttributes("e", 0).get("time"));
        DNReport.startTime = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        assertEquals(40, UMengCommonUtil.buildEventAttributes("e", 0).get("time"));
    }
}
