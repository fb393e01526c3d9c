package com.brilavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brilavan.app.LauncherActivity;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.api.DNSDK;
import com.brilavan.core.kinetic.config.ADConfig;
import com.brilavan.core.kinetic.config.ConfigVigame;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (part of the host stand-in): under Robolectric, the Android host here, it starts
 * the application from the manifest and the launcher Activity through create and resume, as a
 * device would, writes a screenshot of the launcher screen to target/start-launcher.png and prints
 * what the SDK set up. Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View screen = launcher.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // the health-notice lines fit their text while drawing: let the next frame lay them out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot.eraseColor(0);
        screen.draw(new Canvas(shot));
        File file = new File("target/start-launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CoreManager core = CoreManager.getInstance();
        print("application", RuntimeEnvironment.getApplication().getClass().getName());
        print("launcher", launcher.getLocalClassName() + ", screenshot " + file.getAbsolutePath()
                + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        print("ConfigVigame.xml", ConfigVigame.getInstance().getConfigVigames());
        print("activity whitelist", DNSDK.activityWhitelist);
        print("SDK", "inited " + DNSDK.isInited() + ", native " + core.isNativeEnable() + ", active " + core.isActive()
                + ", current activity " + core.getActivity().getLocalClassName());
        print("managers", Arrays.asList(DNSDK.adManager, DNSDK.trackManager, DNSDK.tjManager, DNSDK.pushManager,
                DNSDK.payManager, DNSDK.socialManager, DNSDK.extensionManager));
        ADConfig ad = core.getAdConfig();
        if (ad != null) {
            for (ADConfig.ADSource source : ad.adSources) {
                StringBuilder placements = new StringBuilder();
                for (ADConfig.Placement p : source.placements) placements.append(' ').append(p.getCode()).append('/').append(p.getType());
                print("ad source " + source.getName(), "appid " + source.getAppid() + ", placements" + placements);
            }
            for (ADConfig.ADPosition position : ad.adPositions) {
                print("ad position " + position.getName(), position.getType() + " by " + position.getStrategy());
            }
        }
        print("XYX", "games " + core.getXyxConfig().getGameList() + ", extra " + core.getXyxConfig().extraParams);
        print("MMChnl", core.getMMConfig() == null ? null : core.getMMConfig().values);
        print("ad adapters", com.brilavan.ad.common.SDKManager.adapterNames);
        print("TJ agents", DNSDK.tjManager == null ? null : DNSDK.tjManager.agents);
        print("track agents", DNSDK.trackManager == null ? null : DNSDK.trackManager.agents);
        print("native calls", NativeHost.calls);
    }

    private static void print(String what, Object value) {
        System.out.println("[start] " + what + ": " + value);
    }
}
