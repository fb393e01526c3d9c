/*
 * Tests the update flow from the native doUpdate entry through UpdateManager's dialog to the
 * download, with a LocalServer serving a 5000-byte APK. The flag chooses the behaviour: 0 shows
 * nothing, 2 offers an optional update that downloads in the background with a notification, and 1
 * forces the update, which downloads inside the dialog and then starts the installer. Each test
 * registers the activity with CoreManager before prompting and closes the server afterwards.
 */
package com.brilavan.core.kinetic.features.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavan.core.common.LocalServer;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.CoreNative;

import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Clears LocalServer's static state so that nothing from an earlier test carries over.
        LocalServer.resetState();
        server = new LocalServer().serve("/new.apk", 200, "application/vnd.android.package-archive", new byte[5000]);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreManager.getInstance().activityOnCreate(activity);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The native side asks for an update with the given flag; returns the dialog shown a second later. */
    private Dialog prompt(String flag) {
        HashMap<String, String> args = new HashMap<>();
        args.put("flag", flag);
        args.put("downurl", server.url("/new.apk"));
        args.put("tips", "Bug fixes");
        args.put("title", "Game");
        CoreNative.doUpdate(args);
        // The dialog appears after a delay, so one second of virtual time on the main looper
        // passes before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void flagZeroShowsNothing() {
        assertNull(prompt("0"));
    }

    @Test
    public void aCheckNotShownAtOnceShowsAfterItsRetry() {
        HashMap<String, String> args = new HashMap<>();
        args.put("flag", "2");
        args.put("downurl", server.url("/new.apk"));
        UpdateManager.getInstance().checkUpdate(args, activity, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of virtual time no dialog exists yet; three more seconds let the retry
        // show it, so the retry falls between 1 s and 4 s after the call.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void optionalUpdateDownloadsWithANotification() throws Exception {
        Dialog dialog = prompt("2");
        assertTrue(dialog.isShowing());
        assertEquals("Bug fixes", text(dialog, R.id.tv_desc));
        // The icon comes from the app_icon drawable resource, which is checked through the
        // resource id Robolectric records.
        assertEquals(R.drawable.app_icon, shadowOf(((ImageView) dialog.findViewById(R.id.img_appIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("以后再说", text(dialog, R.id.tv_right_btn));
        // The left button starts the download; the dialog closes and progress moves to a
        // notification.
        dialog.findViewById(R.id.tv_left_btn).performClick();
        assertFalse(dialog.isShowing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // await polls until there is exactly one notification and its text matches the text the
        // forced dialog shows when a download finishes.
        LocalServer.await(() -> shadowOf(nm).size() == 1 && "下载完成".equals(
                shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text")));
    }

    @Test
    public void forcedUpdateDownloadsInTheDialogThenInstalls() throws Exception {
        Dialog dialog = prompt("1");
        // The right button of a forced update has a different label from the optional update's
        // "later" button.
        assertEquals("退出", text(dialog, R.id.tv_right_btn));
        TextView update = dialog.findViewById(R.id.tv_left_btn);
        update.performClick();
        ProgressBar bar = dialog.findViewById(R.id.tv_bar);
        // The progress bar becomes visible in the dialog itself as soon as the download starts.
        assertEquals(View.VISIBLE, bar.getVisibility());
        LocalServer.await(() -> "下载完成".equals(update.getText().toString()));
        assertEquals(100, bar.getProgress());
        // When the download is done, the button text changes, the bar stands at 100 and the forced
        // dialog stays open.
        assertTrue(dialog.isShowing());
        // auto-install when done, then again on the button
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        update.performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
