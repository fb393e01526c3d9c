/*
 * Shared fixtures for the ad view tests. start() prepares the app and a resumed activity against
 * CONFIG. load() drives a position through the host until both its param and its picture are
 * ready. runPage() plays the browser for the page that url() serves by replaying the bridge calls
 * written in it. The waits alternate main-looper runs with real sleeps, because picture loads and
 * the loopback server work on other threads and only post their results back to the main looper.
 */
package com.brilavan.ad.nat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.host.NativeHost;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For the ad view tests: a loopback server with the lucky-draw page (/draw.html), and a wait that
 * runs the main looper while the picture loads (from the host's picture server) finish on their
 * threads.
 */
public final class AdViews {
    /**
     * Created on the first url() call and kept in this static field, so every test in the process
     * shares one server and one port; nothing here stops it.
     */
    public static HttpServer server;
    /** The lucky-draw page: its script asks for the msg ad below the title bar. */
    public static final String PAGE = "<html><head><title>Lucky draw</title></head><body><script>\n"
            + "wbJavaFunc.onEnter();\nwbJavaFunc.log('draw page shown');\n"
            + "wbJavaFunc.openMsgAd('draw_msg', 0.1, 0.1, 0.8, 0.3);\n</script></body></html>";
    /** One GDT msg placement; positions for it as msg, as banner (subStyle 4) and as plaque (subStyle 3). */
    public static final String CONFIG = "{\"adSources\":[{\"name\":\"GDT\",\"appid\":\"1000000001\",\"appkey\":\"\","
            + "\"placements\":[{\"code\":\"gdt_msg\",\"type\":\"msg\",\"unitid\":\"2000000009\",\"sid\":\"9\",\"priority\":1,\"ecpm\":10}]}],"
            + "\"adPositions\":[" + position("msg", "msg", "0") + "," + position("msg_banner", "banner", "4") + ","
            + position("msg_plaque", "plaque", "3") + "," + position("draw_msg", "msg", "0") + "],"
            + "\"strategys\":[{\"name\":\"msg_default\",\"sids\":[\"9\"],\"rates\":[100]}],\"debug\":0,\"userLabel\":\"all\",\"md5\":\"\"}";

    private AdViews() {
    }

    /**
     * Every position points at the msg_default strategy at rate 100, and that strategy's only sid
     * "9" is the one placement, so every position is served by the same ad and only subStyle tells
     * the views apart.
     */
    static String position(String name, String type, String subStyle) {
        return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"strategy\":\"msg_default\",\"rate\":100,"
                + "\"extraparam\":{\"subStyle\":\"" + subStyle + "\"}}";
    }

    /** The app and a resumed game activity, with the host delivering CONFIG. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        NativeHost.adCfg = CONFIG;
        // The application setup runs only while SDKManager holds no application, so a later test
        // in the same process reuses the managers an earlier one attached instead of attaching
        // them twice; NativeHost.adCfg is still set first on every call.
        if (SDKManager.getInstance().getApplication() == null) {
            CoreManager.getInstance().applicationAttachBaseContext(app, app);
            ADManager.getInstance().applicationAttachBaseContext(app, app);
            ADManager.getInstance().applicationOnCreate(app);
        }
        // setup() takes the plain Activity through create, start and resume, and both managers are
        // then handed the resume as well.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreManager.getInstance().activityOnResume(activity);
        ADManager.getInstance().activityOnResume(activity);
        return activity;
    }

    /** Loads a position through the host and the GDT agent; the stored param once loaded, its picture too. */
    public static ADParam load(String position) {
        // A negative result fails the test at once, rather than leaving it to time out in the wait
        // below.
        assertTrue(ADManager.getInstance().loadAD(position) >= 0);
        waitFor(() -> ADNative.isADReady(position));
        // The param is looked up only after the host reports the position ready; the picture wait
        // is still needed because AdNativeRend fills bitmapMap for this param on another thread.
        ADParam param = SDKManager.getInstance().getAdParam(ADNative.getADCache(position, 0, 0, 0, 0, 0));
        waitFor(() -> AdNativeRend.getInstance().bitmapMap.get(param) != null);
        return param;
    }

    /**
     * synchronized so two callers cannot both see null and start two servers.
     */
    public static synchronized String url(String path) {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free loopback port, which is read back into each
                // returned URL; a backlog of 0 leaves the system default.
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", exchange -> {
                    String name = exchange.getRequestURI().getPath();
                    byte[] body = name.equals("/draw.html") ? PAGE.getBytes(StandardCharsets.UTF_8) : new byte[0];
                    // Only /draw.html is answered, with PAGE; any other path gets a 404, and -1
                    // tells sendResponseHeaders that no body follows.
                    exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                });
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A loopback address that refuses the connection. */
    public static String refused() throws IOException {
        // The socket takes a free loopback port and is closed by try-with-resources on return, so
        // the URL names a port with nothing listening on it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Plays the browser's part for a page Robolectric's WebView does not run: fetches the page from
     * the loopback server and makes its script's bridge calls, one a line, with their literal arguments.
     */
    public static void runPage(Object bridge, String url) throws Exception {
        String page;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each match is one statement of the form wbJavaFunc.name(args); so an argument may not
        // contain ')' and each call must end in ');' on the page.
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("wbJavaFunc\\.(\\w+)\\(([^)]*)\\);").matcher(page);
        while (call.find()) {
            // Arguments are split on commas, so a string argument must hold no comma; an empty
            // list gives no arguments, as for onEnter().
            String[] args = call.group(2).isEmpty() ? new String[0] : call.group(2).split(",\\s*");
            for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
                // A method is picked by name, parameter count and the JavascriptInterface
                // annotation, the methods a WebView would expose to the script; every overload
                // that matches is called.
                if (method.getName().equals(call.group(1)) && method.getParameterCount() == args.length
                        && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // String parameters get the literal with its single quotes removed and
                        // every other parameter is parsed as a float, so openMsgAd('draw_msg',
                        // 0.1, 0.1, 0.8, 0.3) is called with "draw_msg" and four floats.
                        values[i] = method.getParameterTypes()[i] == String.class ? args[i].replace("'", "") : Float.parseFloat(args[i]);
                    }
                    method.invoke(bridge, values);
                }
            }
        }
    }

    /** Runs the main looper, giving the SDK's background tasks time to post back. */
    public static void idle() {
        // Each of the 20 rounds moves the looper clock 20 ms and then sleeps 5 ms of real time,
        // about 400 ms on the looper and 100 ms on the host, so background threads get real time
        // to run and what they post gets delivered.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(BooleanSupplier done) {
        // 500 looks 20 ms apart (this class reads the host clock)
        for (int look = 0; !done.getAsBoolean() && look < 500; look++) {
            // idle() runs only the tasks that are due and leaves the looper clock where it is.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last run after the loop delivers anything posted during the final sleep; the
        // assertion then fails the test if all 500 looks, about 10 s, went by without the
        // condition holding.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    public static String text(View root, int id) {
        // The id must name a TextView under root; if it does not, the cast or the null lookup
        // throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
