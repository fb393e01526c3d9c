/*
 * Serves fixed responses on a loopback port for the download tests and logs every request it
 * receives, so a test can assert both what the client got and what it sent. Each serve() call
 * registers one path, which must happen before the client is pointed at url(). await() and
 * resetState() are steps those tests share around each download. close(), for example through
 * try-with-resources, stops the server.
 */
package com.brilavan.core.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.notification.Notify;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: an HTTP server on 127.0.0.1 that answers each path with a fixed status and body and
 * records the requests it got ("METHOD path?query content-type body"); and the state resets that
 * the download tests share.
 */
public final class LocalServer implements AutoCloseable {
    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port; the server starts with no contexts, so a
        // request made before serve() gets the server's default 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public LocalServer serve(String path, int status, String type, byte[] body) {
        // createContext matches by path prefix, so a context for "/" would catch every path that
        // no longer context serves.
        server.createContext(path, exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                // The request body is read in full before the response, and logged through
                // ByteArrayOutputStream.toString, which uses the platform charset.
                is.transferTo(in);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + in);
            exchange.getResponseHeaders().set("Content-Type", type);
            // An empty body is sent as -1, meaning no response body; a length of 0 would instead
            // mean a chunked body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds; fails after 3000 looks 10 ms apart (this class reads the host clock). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each look, so one that already holds returns without
        // running the looper.
        for (int look = 0; !condition.getAsBoolean(); look++) {
            if (look == 3000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** State that an earlier test leaves in the SDK's download singletons. */
    public static void resetState() {
        // fresh singletons: an EventBus left by an earlier test may hold an undelivered message,
        // FileProvider's cached roots are an earlier test's folders
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The cache is cleared in place, so FileProvider keeps the same map object but loses an
        // earlier test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ApkDownloader.instance = null;
        Notify.instance = null;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, dropping any exchange still in progress.
        server.stop(0);
    }
}
