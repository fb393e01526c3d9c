/*
 * Tests for the agreement pages, the cached agreement config, the two-step logout dialogs and
 * CD-key redemption, all driven through CoreManager. Setup attaches the application and resumes a
 * real Robolectric activity, and the tests read back the intents started from it. The agreement
 * config is shared through MMKV under "dn_agreement", so tests seed it with CACHED to control the
 * flag, the contact address and the page prefix.
 */
package com.brilavan.core.kinetic.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.config.ConfigVigame;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {
    /**
     * Cached agreement JSON: flag 6, the contact email that the logout dialog quotes, and a page
     * prefix to which the company index is appended.
     */
    private static final String CACHED = "{\"agreementFlag\":\"6\",\"email\":\"help@brilavan.example\","
            + "\"agreementUrl\":\"https://pages.brilavan.example/agreement.html?type=\"}";
    private final CoreManager core = CoreManager.getInstance();
    private Activity activity;

    @Before
    public void startActivity() {
        Application app = RuntimeEnvironment.getApplication();
        core.applicationAttachBaseContext(app, app);
        // setup() takes the activity through create, start and resume before CoreManager is told
        // it resumed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core.activityOnResume(activity);
    }

    @Test
    public void agreementPagesOpenWithTheirUrls() {
        core.openUserAgreement();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // With no cached config, the link is the built-in default page with company index 0 and
        // the app name appended.
        assertTrue(page.getStringExtra("linkUrl"),
                page.getStringExtra("linkUrl").startsWith("https://pro.pages.example/pro/agreement.html0&appname="));
        assertEquals("\u300a\u7528\u6237\u534f\u8bae\u300b", page.getStringExtra("title"));

        // the app's configuration names the policy page first
        ConfigVigame.getInstance().setPolicyUrl("https://pages.brilavan.example/policy.html?type=");
        // Company index 2 is placed right after the configured policy prefix, which gives type=2
        // in the started link.
        ConfigVigame.getInstance().setCompanyIndex(2);
        core.openProtocol();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("linkUrl")
                .startsWith("https://pages.brilavan.example/policy.html?type=2&appname="));
    }

    @Test
    public void agreementConfigComesFromTheCacheAndSurvivesAFailedFetch() throws Exception {
        BlockingQueue<Integer> flags = new ArrayBlockingQueue<>(2);
        // A fresh Agreement with nothing cached fetches from the network; since the host cannot be
        // reached, the callback receives DEFAULT.
        new Agreement().loadConfigFromNet(flags::add);
        // nothing cached, the config host does not resolve: the default flag, once
        assertEquals(Integer.valueOf(Agreement.DEFAULT), flags.poll(30, TimeUnit.SECONDS));

        // Seeding the cache lets getInstance read flag 6, the email and the agreement prefix from
        // it.
        MMKVUtils.putString("dn_agreement", CACHED);
        Agreement agreement = Agreement.getInstance();
        assertEquals("help@brilavan.example", agreement.getEmail());
        core.openUserAgreement();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("linkUrl")
                .startsWith("https://pages.brilavan.example/agreement.html?type=0&appname="));
        agreement.loadConfigFromNet(flags::add);
        // With a cache present, the callback fires at once with the cached flag, before any fetch
        // ends, so poll needs no wait.
        assertEquals(Integer.valueOf(6), flags.poll());
        // 600 looks 50 ms apart (this package reads the host clock, which a wait does not move)
        for (int look = 0; fetchesDone() < 2 && look < 600; look++) {
            Thread.sleep(50);
        }
        // The failed fetch adds no second callback and leaves the cached flag in place; isLoaded
        // stays false because nothing came from the network.
        assertNull(flags.poll());
        assertEquals(6, agreement.getAgreementFlag());
        assertFalse(agreement.isLoaded());
    }

    private static long fetchesDone() {
        // Counts the "report error" lines logged under the DNReport tag, one per failed fetch.
        return ShadowLog.getLogsForTag("DNReport").stream().filter(item -> item.msg.startsWith("report error")).count();
    }

    @Test
    public void logoutShowsBothDialogsWithTheirTexts() {
        MMKVUtils.putString("dn_agreement", CACHED);
        // logout shows only the first dialog; the second one appears after confirmLogout.
        core.logout();
        ShadowAlertDialog first = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.txt_logout_title1), first.getTitle().toString());
        assertEquals(activity.getString(R.string.txt_logout_content1), first.getMessage().toString());

        LogoutUtil.confirmLogout(activity);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second.isShowing());
        assertEquals(activity.getString(R.string.txt_logout_title2), shadowOf(second).getTitle().toString());
        // The second message is formatted with the cached email, so the cache must be seeded
        // before logout.
        assertEquals(activity.getString(R.string.txt_logout_content2, "help@brilavan.example"),
                shadowOf(second).getMessage().toString());
    }

    @Test
    public void cdKeyRedemptionReportsFailureOfflineOnAWorker() throws Exception {
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);
        // The callback records the thread it ran on, so the test can tell the result came from a
        // worker and not from the main looper.
        CDKey.use("ABCD-1234", data -> results.add(new Object[]{data, Thread.currentThread()}));
        Object[] result = results.poll(30, TimeUnit.SECONDS);
        CDKey.DhmData data = (CDKey.DhmData) result[0];
        // Offline, redemption fails with state "-1" and leaves price and message null.
        assertEquals("-1", data.state);
        assertNull(data.price);
        assertNull(data.message);
        assertNotEquals(Looper.getMainLooper().getThread(), result[1]);
    }
}
