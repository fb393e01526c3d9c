/*
 * Drives ApkDownloader under Robolectric against a LocalServer, in two tests. The first starts a
 * download through the native bridge and follows it to the end, checking the saved file, the
 * stream of DownMsg values, the finished notification and the install intent. The second serves a
 * 404 and checks the retries and the final failure. Listeners append each message to msgs, which
 * has() scans. ApkDownloader is a singleton, so both tests end by checking that its builders map
 * is empty again.
 */
package com.brilavan.core.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.brilavan.core.common.LocalServer;
import com.brilavan.core.common.notification.Notify;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.CoreNative;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private Application app;
    private LocalServer server;
    /**
     * A CopyOnWriteArrayList, because listener callbacks arrive from worker threads while the test
     * thread is iterating over the list with has() and get().
     */
    private final List<DownMsg> msgs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalServer.resetState();
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that threw before the server was made, so tearDown does
        // not hide that first error.
        if (server != null) server.close();
    }

    private boolean has(int state) {
        return msgs.stream().anyMatch(m -> m.state == state);
    }

    /**
     * Looks up the unique work named after the download id and returns its state. Any failure of
     * the future becomes an AssertionError, so the helper can be called inside an await lambda
     * without checked exceptions.
     */
    private WorkInfo.State state(long id) {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(String.valueOf(id)).get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void downloadsWithProgressNotificationAndInstall() throws Exception {
        // 20000 zero bytes with one byte set at index 7, so a truncated or shifted copy fails the
        // array comparison.
        byte[] apk = new byte[20000];
        apk[7] = 42;
        server.serve("/files/game.apk", 200, "application/vnd.android.package-archive", apk);
        String url = server.url("/files/game.apk");
        // as the game starts it: the native side calls CoreNative.downloadApp (notify, auto-install)
        CoreManager.getInstance().activityOnCreate(Robolectric.buildActivity(Activity.class).setup().get());
        CoreNative.downloadApp(url);
        ApkDownloader downloader = ApkDownloader.getInstance(app);
        // The native call returns no id, so the single entry in builders is taken as this
        // download's key. This relies on builders holding exactly one entry at this point.
        downloader.addListener(downloader.builders.keySet().iterator().next(), msgs::add);
        // Read now, while the task still exists, because the saved file is named after this title.
        String title = downloader.builders.values().iterator().next().title;
        LocalServer.await(() -> has(DownMsg.SUCCEEDED));

        // The last message is the SUCCEEDED one, and it carries the path of the saved file.
        DownMsg last = msgs.get(msgs.size() - 1);
        assertArrayEquals(apk, Files.readAllBytes(new File(last.path).toPath()));
        assertEquals(title + ".apk", new File(last.path).getName());
        assertEquals(DownMsg.ENQUEUED, msgs.get(0).state);
        // The message just before SUCCEEDED must report progress 100.
        assertEquals(100, msgs.get(msgs.size() - 2).progress);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id that Notify derives from the url, the same one
        // the downloader posts under.
        Notification shown = shadowOf(nm).getNotification(Notify.getInstance(app).computeId(url));
        assertEquals("下载完成", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.brilavan.app.apkfileprovider", install.getData().getAuthority());

        // A click on the finished notification installs again and clears the task.
        shown.contentIntent.send();
        // Clearing happens asynchronously after the intent is sent, so the test polls until no
        // notification is left.
        LocalServer.await(() -> shadowOf(nm).size() == 0);
        // The second install intent must point at the same content URI as the first.
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(ApkDownloader.getInstance(app).builders.isEmpty());
    }

    /** androidx.work instrumented, so that its clock is Robolectric's and the backoff can pass. */
    @Test
    @Config(instrumentedPackages = "androidx.work")
    public void failingDownloadRetriesThreeTimesThenReportsFailure() throws Exception {
        server.serve("/missing.apk", 404, "text/plain", new byte[0]);
        ApkDownloader downloader = ApkDownloader.getInstance(app);
        // setNotify(true) gives the task a notification, so the later clearCurrentTask has one to
        // cancel.
        long id = downloader.download(new ApkDownloader.Builder(server.url("/missing.apk")).setNotify(true));
        downloader.addListener(id, msgs::add);
        // the linear backoff (10 s more per try) passes on Robolectric's clock, 10 s per look
        LocalServer.await(() -> {
            // Each poll moves the main looper on by 10 s, so every wait of the growing backoff is
            // passed after enough polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return has(DownMsg.FAILED);
        });
        // Four requests: the first try plus three retries.
        assertEquals(4, server.requests.size());
        // WorkManager marks the work failed on its own thread, after the worker's message
        LocalServer.await(() -> state(id) == WorkInfo.State.FAILED);
        // The failed download's notification was never shown: clearing the task must not throw.
        ApkDownloader.getInstance(app).clearCurrentTask(server.url("/missing.apk"));
        assertTrue(ApkDownloader.getInstance(app).builders.isEmpty());
    }
}
