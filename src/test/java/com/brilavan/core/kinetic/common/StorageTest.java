/*
 * Robolectric tests covering three kinds of storage: LocalStorage's typed key-value store, Param's
 * device-data and counter stores over MMKVUtils, and the auto-test log that AutoTestFileUtils
 * writes only when ClientConfig reads a flag from a config file on external storage. Each test
 * sets the application context first (LocalStorage.init or Utils.setContext), before any read or
 * write.
 */
package com.brilavan.core.kinetic.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.autotest.AutoTestFileUtils;
import com.brilavan.core.kinetic.autotest.ClientConfig;
import com.brilavan.core.kinetic.common.param.Param;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Application shared by the test methods; Robolectric gives each test method a fresh one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void localStorageKeepsTypedValuesUnderItsMark() {
        LocalStorage.init(app);
        LocalStorage.setString("name", "v");
        LocalStorage.setInt("level", 3);
        LocalStorage.setLong("time", 5L);
        LocalStorage.setFloat("rate", 0.5f);
        LocalStorage.setBoolean("sound", true);
        assertEquals("v", LocalStorage.getString("name", ""));
        assertEquals(3, LocalStorage.getInt("level", 0));
        assertEquals(5L, LocalStorage.getLong("time", 0L));
        assertEquals(0.5f, LocalStorage.getFloat("rate", 0f), 0f);
        assertTrue(LocalStorage.getBoolean("sound", false));
        // Reading the preferences file named "kinetic_" directly shows where LocalStorage keeps
        // its values, not just that its own getters agree.
        assertEquals("v", app.getSharedPreferences("kinetic_", 0).getString("name", ""));
        LocalStorage.remove("name");
        assertFalse(LocalStorage.contains("name"));
        // After remove, the default passed in comes back, so a missing key yields the caller's
        // default here.
        assertEquals("def", LocalStorage.getString("name", "def"));
    }

    @Test
    public void paramStoresDeviceDataAsHexAndCountersAsInts() {
        Utils.setContext(app);
        Param.gbmcDataSet(Param.BM_V_IMEI, new byte[]{0x38, 0x36, (byte) 0xff});
        // The bytes are stored in MMKV under a different key as uppercase hex, two digits per
        // byte: 0x38, 0x36, 0xff become "3836FF".
        assertEquals("3836FF", MMKVUtils.getString("BM_D_IMEI", ""));
        assertArrayEquals(new byte[]{0x38, 0x36, (byte) 0xff}, Param.gbmcDataGet(Param.BM_V_IMEI));
        // A type that was never set reads back as an empty array, not null.
        assertArrayEquals(new byte[0], Param.gbmcDataGet(Param.BM_V_UUID));
        // types without a store are neither written nor read
        Param.gbmcDataSet(Param.BM_V_LSN, new byte[]{1});
        assertArrayEquals(new byte[0], Param.gbmcDataGet(Param.BM_V_LSN));

        // Counters go through a separate int store; PRODUCT is set here but still reads back 0
        // below, and C_LSN, never set, also reads 0.
        Param.gbmcParamSet(Param.BM_V_LSN, 7);
        Param.gbmcParamSet(Param.BM_V_PRODUCT, 9);
        assertEquals(7, Param.gbmcParamGet(Param.BM_V_LSN));
        assertEquals(0, Param.gbmcParamGet(Param.BM_V_C_LSN));
        assertEquals(0, Param.gbmcParamGet(Param.BM_V_PRODUCT));
        // Utils.get_uuid_lsn returns the same counter that gbmcParamSet(BM_V_LSN, 7) stored.
        assertEquals(7, Utils.get_uuid_lsn());
    }

    @Test
    public void autoTestLogIsWrittenOnlyWhenTheClientConfigAsksForIt() throws Exception {
        Utils.setContext(app);
        File ext = new File(Utils.get_ext_path());
        Map<String, String> params = new HashMap<>();
        params.put("type", "plaque");
        params.put("sid", "2");
        params.put("agent", "gdt");
        params.put("positionName", "home_plaque");

        // No config file exists yet, so this call creates no log file.
        AutoTestFileUtils.writeLog(params);
        assertFalse(new File(ext, "home_plaque.txt").exists());

        // Clearing the singleton makes the next lookup read the config file written below instead
        // of reusing a cached instance.
        ClientConfig.instance = null;
        ext.mkdirs();
        try (FileWriter out = new FileWriter(new File(ext, "clientupdate_server.cfg"))) {
            // Two key=value lines: the flag that turns logging on, and the H5 address that is read
            // back at the end.
            out.write("isAutomatedTest=true\nh5Url=http://127.0.0.1/h5\n");
        }
        AutoTestFileUtils.writeLog(params);
        String log = new String(Files.readAllBytes(new File(ext, "home_plaque.txt").toPath()), "UTF-8");
        // The file is named after positionName and holds "key = value" lines; agent appears under
        // plamform, while code and StrategyName are absent from params and come out empty. Only
        // the prefix is checked because showtime follows.
        assertTrue(log, log.startsWith("type = plaque\nsid = 2\ncode = \nplamform = gdt\nStrategyName = \nshowtime = "));
        assertEquals("http://127.0.0.1/h5", ClientConfig.getInstance().getH5Url());
    }
}
