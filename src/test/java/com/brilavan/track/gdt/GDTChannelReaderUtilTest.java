/*
 * Checks that GDTChannelReaderUtil.getChannel reads the channel from the zip comment of the file
 * named by the application's sourceDir, and returns an empty string when the archive has no
 * comment. The apk helper writes a small archive to a temporary file, and the test points
 * sourceDir at it. The installed path is restored in finally so later code sees it again.
 */
package com.brilavan.track.gdt;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GDTChannelReaderUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A single one-byte entry makes the archive a real zip; a null channel leaves its comment
     * unset.
     */
    private String apk(String channel) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(1);
            zip.closeEntry();
            if (channel != null) {
                zip.setComment(channel);
            }
        }
        return file.getPath();
    }

    @Test
    public void readsTheChannelOfTheInstalledApkOrEmpty() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        String installed = app.getApplicationInfo().sourceDir;
        try {
            app.getApplicationInfo().sourceDir = apk("store_a");
            assertEquals("store_a", GDTChannelReaderUtil.getChannel(app));

            app.getApplicationInfo().sourceDir = apk(null);
            // A missing comment must come back as an empty string, not null.
            assertEquals("", GDTChannelReaderUtil.getChannel(app));
        } finally {
            app.getApplicationInfo().sourceDir = installed;
        }
    }
}
