/*
 * Checks PictureLoader's network fetch, its disk cache and the thread its results arrive on. A
 * LocalServer serves the app icon PNG read from the module's resources. The listener turns each
 * callback into a string of thread tag, outcome, and either the bitmap width or the failure
 * message. One string comparison therefore checks both where and what was delivered.
 */
package com.brilavan.core.common.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brilavan.core.common.LocalServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureLoaderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final PictureLoader loader = new PictureLoader();
    /**
     * A CopyOnWriteArrayList, because callbacks may be added from a loader thread while the test
     * polls size().
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private LocalServer server;

    /** Records each result with the thread it came on. */
    private final PictureLoader.PictureBitmapListener listener = new PictureLoader.PictureBitmapListener() {
        @Override
        public void onLoadFail(String url, String message) {
            results.add(onMain() + " fail " + message);
        }

        @Override
        public void onLoadSuccess(String url, Bitmap bitmap) {
            results.add(onMain() + " ok " + bitmap.getWidth());
        }
    };

    private static String onMain() {
        // Compares loopers, so "main" is only reported when the callback runs on the main looper's
        // thread.
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    @Before
    public void setUp() throws Exception {
        // The icon path is relative, so the test must run with the module root as the working
        // directory.
        server = new LocalServer()
                .serve("/icon.png", 200, "image/png", Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png")));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void loadsFromNetworkThenFromTheDiskCache() throws Exception {
        String url = server.url("/icon.png");
        loader.getPictureBitmap(app, url, 1, listener);
        LocalServer.await(() -> results.size() == 1);
        // 48 is the decoded icon's width, and it must have been delivered on the main thread.
        assertEquals("main ok 48", results.get(0));
        assertTrue(loader.isCached(url));
        // The cache maps the url to a file path, and that file must exist on disk.
        assertTrue(Files.exists(Paths.get(loader.cache.get(url))));

        loader.getPictureBitmap(app, url, listener);
        LocalServer.await(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("main ok"));
        // A single recorded request shows that the second load was served from the disk cache.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void reportsAnUnreachableImageOnTheMainThread() throws Exception {
        String unreachable = server.url("/icon.png");
        // Closing the server first leaves a well-formed url that nothing answers.
        server.close();
        loader.getPictureBitmap(app, unreachable, listener);
        LocalServer.await(() -> results.size() == 1);
        assertTrue(results.get(0), results.get(0).startsWith("main fail Get PictureBitmap exception1"));
        // A failed load must leave no cache entry behind.
        assertFalse(loader.isCached(unreachable));
    }
}
