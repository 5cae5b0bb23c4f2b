/*
 * Robolectric tests for Http against a local HttpServer whose single handler counts requests and
 * answers by path. It returns a greeting, an echo of a header and the body, a large zero-filled
 * body, a slow reply held back by a latch, and 404 for anything else. Http is built on a set-up
 * MainActivity, and each result reaches the engine as an Http.onSuccess, onFailure or
 * onDataReceived call read back from EngineLog. stop() releases the latch before destroying the
 * activity and stopping the server, so a handler still waiting on /slow can return. Two tests
 * check that destroying the activity cancels requests in flight and drops requests made after it.
 */
package se.cyreno.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import engine.Engine;
import engine.EngineLog;
import se.cyreno.common.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * 200 × 1024 = 204800 bytes. It is used for the /large and /slow bodies and compared with the
     * summed chunk sizes.
     */
    private static final int LARGE = 200 * 1024;

    private HttpServer server;
    private String base;
    /**
     * Counts every request the server receives; the destroy tests use it both to wait for a
     * request to arrive and to prove later ones never did.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds the /slow handler until a test, or stop(), counts it down.
     */
    private final CountDownLatch slow = new CountDownLatch(1);
    private ActivityController<MainActivity> controller;
    private Http http;

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("X-Test", "yes");
        // A length of -1 tells HttpServer that no body follows, so a HEAD answer carries only
        // headers, including X-Test.
        exchange.sendResponseHeaders(status, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void start() throws IOException {
        EngineLog.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/hello")) reply(exchange, 200, "hello".getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/echo")) reply(exchange, 201, (exchange.getRequestHeaders().getFirst("X-Token") + ":"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/large")) reply(exchange, 200, new byte[LARGE]);
            else if (path.equals("/slow")) {
                try {
                    slow.await();
                } catch (InterruptedException ignored) {
                }
                reply(exchange, 200, new byte[LARGE]);
            } else reply(exchange, 404, new byte[0]);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        http = new Http(controller.get());
    }

    @After
    public void stop() {
        slow.countDown();
        // Some tests have already destroyed the activity, and it must not be taken through its
        // lifecycle twice.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        server.stop(0);
    }

    /**
     * Headers arrive as Map.Entry objects; names are matched ignoring case, and null means the
     * header is absent.
     */
    private static String header(Object[] headers, String name) {
        for (Object header : headers) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) header;
            if (name.equalsIgnoreCase(String.valueOf(entry.getKey()))) return String.valueOf(entry.getValue());
        }
        return null;
    }

    @Test
    public void getHeadAndPostReachTheEngineOnTheGlThread() {
        http.get(base + "/hello", 11);
        EngineLog.Call get = Engine.await("Http.onSuccess");
        // The status arrives as a short, then the body text, the header array, 0 and the request
        // id 11.
        assertEquals(List.of((short) 200, "hello", 0L, 11L), List.of(get.args[0], get.args[1], get.args[3], get.args[4]));
        assertEquals("yes", header((Object[]) get.args[2], "X-Test"));
        assertTrue(get.thread.startsWith("GLThread"));

        http.head(base + "/hello", 12);
        EngineLog.Call head = Engine.await("Http.onSuccess", 2);
        // A HEAD answer reports an empty body string.
        assertEquals(List.of((short) 200, "", 12L), List.of(head.args[0], head.args[1], head.args[4]));

        http.post(base + "/echo", Map.of("X-Token", "t1"), "body".getBytes(StandardCharsets.UTF_8), 13);
        EngineLog.Call post = Engine.await("Http.onSuccess", 3);
        assertEquals(List.of((short) 201, "t1:body", 13L), List.of(post.args[0], post.args[1], post.args[4]));
    }

    @Test
    public void aLargeDownloadArrivesInChunksWithRisingProgress() {
        http.getLarge(base + "/large", 21, 22);
        EngineLog.Call done = Engine.await("Http.onSuccess");
        // A large download reports an empty body in onSuccess, and both ids it was given, 21 and
        // 22, come back.
        assertEquals(List.of((short) 200, "", 21L, 22L), List.of(done.args[0], done.args[1], done.args[3], done.args[4]));
        // The headers still carry the full length, 204800, in Content-Length.
        assertEquals(String.valueOf(LARGE), header((Object[]) done.args[2], "Content-Length"));

        List<EngineLog.Call> chunks = EngineLog.calls("Http.onDataReceived");
        // More than one chunk proves the body was split rather than delivered whole.
        assertTrue(chunks.size() > 1);
        int total = 0;
        float progress = 0;
        for (EngineLog.Call chunk : chunks) {
            total += ((byte[]) chunk.args[0]).length;
            // Progress must rise strictly with each chunk; the sizes must add up to LARGE and the
            // last value must be exactly 1.
            assertTrue((float) chunk.args[1] > progress);
            progress = (float) chunk.args[1];
            assertEquals(21L, chunk.args[2]);
        }
        assertEquals(LARGE, total);
        assertEquals(1f, progress, 0);
    }

    @Test
    public void refusedAndMissingReportFailure() throws IOException {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        http.get("http://127.0.0.1:" + closedPort + "/", 31);
        // A refused connection reports status 0, then 0 and the request id 31.
        assertEquals(List.of((short) 0, 0L, 31L), Arrays.asList(Engine.await("Http.onFailure").args));

        http.getLarge(base + "/missing", 32, 33);
        // A 404 on a large download reports the status with both ids.
        assertEquals(List.of((short) 404, 32L, 33L), Arrays.asList(Engine.await("Http.onFailure", 2).args));
    }

    @Test
    public void destroyCancelsWhatIsInFlightAndDropsLaterRequests() throws InterruptedException {
        http.getLarge(base + "/slow", 41, 42);
        while (hits.get() == 0) Thread.sleep(5);
        controller.pause().stop().destroy();
        slow.countDown();
        // A request made after destroy, which must never be sent.
        http.get(base + "/hello", 43);
        // Gives any late worker-thread results time to arrive before the main looper is drained.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Only the slow request reached the server, and neither it nor the later request produced
        // data or success.
        assertEquals(1, hits.get());
        assertEquals(List.of(), EngineLog.calls("Http.onDataReceived"));
        assertEquals(List.of(), EngineLog.calls("Http.onSuccess"));
    }

    /**
     * Reads a field that is not public; owner is null for a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void destroyCancelsTheVolleyRequestInFlight() throws Exception {
        http.get(base + "/slow", 44);
        while (hits.get() == 0) Thread.sleep(5);
        // The static context field of Http holds an ongoing set of request wrappers, and each
        // wrapper's basicRequest is the Volley request.
        Object context = field(null, Http.class, "context");
        Object wrapper = ((Set<?>) field(context, context.getClass(), "ongoing")).iterator().next();
        Request<?> request = (Request<?>) field(wrapper, wrapper.getClass(), "basicRequest");
        controller.pause().stop().destroy();
        // Destroying the activity cancels the Volley request while the server is still holding its
        // reply.
        assertTrue(request.isCanceled());
        slow.countDown();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), EngineLog.calls("Http.onSuccess"));
    }
}
