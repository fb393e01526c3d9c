/*
 * Checks Notify, which posts notifications keyed by an id computed from a url. setUp clears
 * Notify.instance so each test gets a fresh singleton with nothing remembered. shown() looks up a
 * url's notification through the shadow NotificationManager, using the same computeId. The tests
 * cover the layout for each style type, progress updates routed by url, and that calls on an
 * unknown or cancelled url post nothing.
 */
package com.brilavan.core.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private Notify notify;
    private NotificationManager nm;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Without this reset, notifications remembered by an earlier test's instance would carry
        // over into this one.
        Notify.instance = null;
        notify = Notify.getInstance(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shown(String url) {
        return shadowOf(nm).getNotification(notify.computeId(url));
    }

    @Test
    public void eachNotificationTypeShowsAndTakesProgress() {
        notify.show("Styled", "app", "u2", Notify.TYPE_INSTALL, Notify.NOTI_TYPE_STYLE);
        // The styled type posts with a custom content view.
        assertNotNull(shown("u2").contentView);
        // type 3 and the default type get the plain layout, progress as text
        notify.show("Other", "app", "u3", Notify.TYPE_INSTALL, Notify.NOTI_TYPE_STYLE1);
        notify.updateProgress(42, "u3");
        assertNull(shown("u3").contentView);
        assertEquals("42%", shown("u3").extras.getString(Notification.EXTRA_TEXT));
        assertEquals(42, shown("u3").extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Other", shown("u3").extras.getString(Notification.EXTRA_TITLE));
        // each url's update posts its own notification, not the last one shown
        notify.updateProgress(60, "u2");
        assertNotNull(shown("u2").contentView);
        assertEquals("Styled", shown("u2").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unknownOrCancelledUrlIsLeftAlone() {
        // These calls on a url that was never shown must neither throw nor post anything.
        notify.updateProgress(10, "never-shown");
        notify.cancel("never-shown");
        notify.show("A", "app", "u1", Notify.TYPE_INSTALL, Notify.NOTI_TYPE_DEFAULT);
        notify.cancel("u1");
        notify.updateProgress(50, "u1");
        notify.finish(null, "u1");
        // Zero in total means that neither the update nor the finish on u1 posted it again after
        // the cancel.
        assertEquals(0, shadowOf(nm).size());
    }
}
