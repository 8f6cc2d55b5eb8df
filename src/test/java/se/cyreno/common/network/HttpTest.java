/*
 * Runs Http against a local com.sun HttpServer on a free port and checks the native callbacks it
 * makes (onSuccess, onFailure, onDataReceived), which the engine shadow records into Engine.calls
 * and the tests read back through Host.await. Each test gets a fresh server, MainActivity and Http
 * from start, and stop frees the /slow handler, destroys the activity unless a test already did,
 * and stops the server. The callback id passed to each request comes back as the last argument of
 * its callback, so tests match results to requests by it.
 */
package se.cyreno.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import se.cyreno.common.Host;
import se.cyreno.common.MainActivity;
import se.cyreno.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Refilled from Random(7) before each test, so the 150 000 bytes are the same every run and a
     * byte-for-byte comparison of the streamed body is meaningful.
     */
    private static final byte[] LARGE = new byte[150_000];
    private HttpServer server;
    private String base;
    private ActivityController<MainActivity> controller;
    private Http http;
    /**
     * Holds the /slow handler until counted down; JUnit makes a new test instance per test, so
     * each test starts with a fresh, unreleased latch.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written by the server's handler thread in /echo and read by the test only after onSuccess
     * has been recorded for that request.
     */
    private String received;

    @Before
    public void start() throws IOException {
        new Random(7).nextBytes(LARGE);
        // Engine.calls is static and keeps growing across tests, so it is cleared here or earlier
        // tests' callbacks would satisfy this test's waits.
        Engine.calls.clear();
        // Port 0 asks the system for any free port; the real port is read back after start to
        // build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets other exchanges proceed while a /slow handler is blocked on the
        // latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/page", ex -> reply(ex, 200, "hello".getBytes()));
        server.createContext("/large", ex -> reply(ex, 200, LARGE));
        server.createContext("/missing", ex -> reply(ex, 404, "no".getBytes()));
        server.createContext("/echo", ex -> {
            received = ex.getRequestHeaders().getFirst("X-Token") + " " + new String(ex.getRequestBody().readAllBytes());
            reply(ex, 200, "got".getBytes());
        });
        server.createContext("/slow", ex -> {
            try {
                // Waits at most 10 s and then replies anyway, so a test that never releases it
                // cannot leave the handler stuck forever.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, "late".getBytes());
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        http = new Http(controller.get());
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().add("X-Test", "yes");
        boolean head = ex.getRequestMethod().equals("HEAD");
        // For HEAD, -1 tells HttpExchange there is no body; passing 0 instead would mean a chunked
        // body of unknown length.
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        // Closing ends the exchange even for HEAD, where no response stream was opened.
        ex.close();
    }

    @After
    public void stop() {
        // Frees a /slow handler still waiting on the latch, so its pool thread does not sit out
        // the 10 s timeout after the server stops.
        release.countDown();
        // A test may already have destroyed the current controller; destroying it twice is
        // skipped.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }

    private static List<Object> args(Engine.Call call) {
        return Arrays.asList(call.args);
    }

    /**
     * Headers arrive as an Object[] of Map.Entry; the name is compared ignoring case because its
     * case may change on the way, and String.valueOf lets a null key through without failing.
     */
    private static boolean hasTestHeader(Object headers) {
        for (Object entry : (Object[]) headers) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            if ("x-test".equalsIgnoreCase(String.valueOf(e.getKey())) && "yes".equals(e.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void getDeliversStatusBodyAndHeaders() {
        http.get(base + "/page", 11);
        List<Object> success = args(Host.await("Http.onSuccess"));
        // onSuccess arguments are status (short), body, headers, progress callback and callback;
        // get passes 0 as progress callback, so 11 ends up as the fifth argument.
        assertEquals(Arrays.asList((short) 200, "hello"), success.subList(0, 2));
        assertTrue(hasTestHeader(success.get(2)));
        assertEquals(Arrays.asList(0L, 11L), success.subList(3, 5));
    }

    @Test
    public void failuresCarryTheStatusOrZero() throws IOException {
        http.get(base + "/missing", 12);
        assertEquals(Arrays.asList((short) 404, 0L, 12L), args(Host.await("Http.onFailure")));

        // Binding and then closing a socket yields a port with nothing listening, so the request
        // fails to connect and onFailure carries status 0 instead of an HTTP status.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        http.get("http://127.0.0.1:" + port + "/page", 13);
        // The 404 failure is still recorded, so the second onFailure call is this one.
        assertEquals(Arrays.asList((short) 0, 0L, 13L), args(Host.await("Http.onFailure", 2).get(1)));
    }

    @Test
    public void headAndPost() {
        http.head(base + "/page", 14);
        List<Object> head = args(Host.await("Http.onSuccess"));
        assertEquals((short) 200, head.get(0));
        assertTrue(hasTestHeader(head.get(2)));

        http.post(base + "/echo", Collections.singletonMap("X-Token", "t1"), "a=b".getBytes(), 15);
        // The HEAD request's onSuccess is still in Engine.calls, so the POST result is the second
        // one.
        List<Object> post = args(Host.await("Http.onSuccess", 2).get(1));
        assertEquals(Arrays.asList((short) 200, "got"), post.subList(0, 2));
        // "t1 a=b" shows that both the X-Token header and the body reached the server.
        assertEquals("t1 a=b", received);
    }

    @Test
    public void getLargeStreamsTheBodyInChunks() {
        http.getLarge(base + "/large", 21, 22);
        List<Object> success = args(Host.await("Http.onSuccess"));
        // getLarge hands the body over through onDataReceived chunks, so the body argument of
        // onSuccess is empty.
        assertEquals(Arrays.asList((short) 200, ""), success.subList(0, 2));
        assertTrue(hasTestHeader(success.get(2)));
        assertEquals(Arrays.asList(21L, 22L), success.subList(3, 5));

        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        List<Engine.Call> chunks = Engine.calls("Http.onDataReceived");
        for (Engine.Call chunk : chunks) {
            joined.writeBytes((byte[]) chunk.args[0]);
        }
        assertArrayEquals(LARGE, joined.toByteArray());
        // The last chunk reports progress 1.0f, marking the whole body as delivered.
        assertEquals(1.0f, chunks.get(chunks.size() - 1).args[1]);

        // Cleared so the count of chunks below sees only the 404 request.
        Engine.calls.clear();
        http.getLarge(base + "/missing", 23, 24);
        assertEquals(Arrays.asList((short) 404, 23L, 24L), args(Host.await("Http.onFailure")));
        assertEquals(0, Engine.calls("Http.onDataReceived").size());
    }

    @Test
    public void destroyingTheActivityCancelsPendingRequests() throws InterruptedException {
        http.get(base + "/slow", 31);
        // The /slow request is still waiting when the activity is destroyed, so its reply can only
        // arrive afterwards.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Http renewed = new Http(controller.get());
        release.countDown();
        // Idles the main looper 25 times, 20 ms apart (about 500 ms), so any callback the late
        // /slow reply might post gets the chance to run before the count.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Host.settle(controller.get());
        assertEquals(0, Engine.calls("Http.onSuccess").size() + Engine.calls("Http.onFailure").size());

        renewed.get(base + "/page", 32);
        // args[4] is the callback id, 32, showing that an Http built on the new activity still
        // delivers results.
        assertEquals(32L, Host.await("Http.onSuccess").args[4]);
    }
}
