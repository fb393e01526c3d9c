/*
 * Tests HttpClient against a LocalServer that records each request as "method path content-type
 * body". One test sends a GET, a plain POST, a form POST and a JSON POST with the same params and
 * compares the records in order. Another checks an HTTP error status and a refused connection. The
 * last checks that the async callback is delivered on the main looper's thread.
 */
package com.brilavan.core.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.brilavan.core.common.LocalServer;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private LocalServer server;
    private final HttpClient client = new HttpClient();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serve("/api", 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8))
                .serve("/gone", 404, "text/plain", new byte[0]);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void sendsEachRequestFormAndReturnsStatusAndBody() {
        // A LinkedHashMap keeps insertion order, so the query, form and JSON bodies all list "a"
        // before "empty".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("empty", "");
        HttpResponse get = client.get(server.url("/api"), params);
        assertEquals(200, get.code);
        assertEquals("ok", get.body);
        client.post(server.url("/api"), "hello");
        client.postForm(server.url("/api"), params);
        client.postJson(server.url("/api"), params);
        // A GET has no content type, recorded as null, and an empty body, which is why the record
        // ends in a space.
        assertEquals("GET /api?a=1&empty= null ", server.requests.get(0));
        assertEquals("POST /api text/plain; charset=utf-8 hello", server.requests.get(1));
        // the form leaves out pairs with an empty value
        assertEquals("POST /api application/x-www-form-urlencoded a=1", server.requests.get(2));
        // Unlike the form, the JSON body keeps the pair with the empty value.
        assertEquals("POST /api application/json; charset=utf-8 {\"a\":\"1\",\"empty\":\"\"}",
                server.requests.get(3));
    }

    @Test
    public void reportsErrorStatusAndTransportFailure() {
        HttpResponse gone = client.post(server.url("/gone"), "");
        // A 404 comes back as a response carrying the code and reason phrase, not as an exception.
        assertEquals(404, gone.code);
        assertEquals("Not Found", gone.message);
        String closed = server.url("/api");
        server.close();
        // A refused connection yields a response with code 500 and an empty body rather than an
        // exception.
        HttpResponse none = client.get(closed);
        assertEquals(500, none.code);
        assertEquals("", none.body);
    }

    @Test
    public void asyncCallbackRunsOnTheUiThread() throws Exception {
        AtomicReference<HttpResponse> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        client.postJsonAsync(server.url("/api"), "{}", response -> {
            thread.set(Thread.currentThread());
            result.set(response);
        });
        LocalServer.await(() -> result.get() != null);
        assertEquals("ok", result.get().body);
        // The callback's thread must be the main looper's thread itself.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }
}
