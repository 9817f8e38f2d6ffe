/*
 * Runs NetworkManager's registration against a local HttpServer that answers each request from
 * answers by its path and logs it as path?body. startServer points sUriDomain at this server and
 * seeds an init answer whose appDomain moves later requests under /app. stopServer restores all
 * six static domain settings that startServer saved. Each test starts registration on a new
 * manager and polls it to completion with runUntil. It then checks the request log, how often the
 * update callback fired, and the notice cache.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.net.fonts.NoticeTask;
import app.network.cache.CacheStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private HttpServer server;
    /** The domain settings the init answer replaces, restored after each test. */
    private String[] domains;
    private String base;
    /** Answer per request path, and each request received as path?form. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * These are concurrent collections because the server's handler threads write them while the
     * test thread reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so the real port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + body.toString("UTF-8"));
            // A path with no entry still gets HTTP 200, but with a status:error body, so a refusal
            // shows only in the JSON.
            byte[] answer = answers.getOrDefault(path, "{\"status\":\"error\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The content server's domain setting points at this machine; init answers with the
        // domain the later requests use.
        domains = new String[] {NetworkManager.sUriDomain, NetworkManager.sAdUriDomain, NetworkManager.sCapDomain,
                NetworkManager.sTestServiceDomain, NetworkManager.sPreviewDomain, NetworkManager.sUnoDomain};
        NetworkManager.sUriDomain = base;
        // NoticeTask.cache is static and survives between tests in one JVM, so it is cleared to
        // make each test fetch again.
        NoticeTask.cache = null;
        // After init, sUriDomain is expected to become base + "/app", so the status request lands
        // on /app/service/V2/getStatus.
        answers.put("/service/V2/init", "{\"status\":\"ok\",\"appDomain\":\"" + base + "/app\",\"notification\":true}");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The static domains are put back as startServer saved them, since the init answer
        // rewrites sUriDomain and the fields outlive the test.
        NetworkManager.sUriDomain = domains[0];
        NetworkManager.sAdUriDomain = domains[1];
        NetworkManager.sCapDomain = domains[2];
        NetworkManager.sTestServiceDomain = domains[3];
        NetworkManager.sPreviewDomain = domains[4];
        NetworkManager.sUnoDomain = domains[5];
    }

    private long count(String prefix) {
        // Each prefix includes the start of the form, such as ?platform=Android&, so a match also
        // checks the first form field.
        return requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    private static void runUntil(NetworkManager manager) throws Exception {
        // Polls up to 1000 rounds of 10 ms, about 10 s, and idles the main looper each round so
        // callbacks posted there run. It stops once regTask is null and state is READY; a timeout
        // surfaces as the assertNull failing.
        for (int i = 0; i < 1000 && (manager.regTask != null || manager.state != NetworkManager.State.READY); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(manager.regTask);
    }

    @Test
    public void noticeFetchRegistersTheDeviceFirstAndReadsTheNewestNotice() throws Exception {
        answers.put("/app/service/V2/getStatus",
                "{\"status\":\"ok\",\"noticeStatus\":{\"maxId\":42,\"lastModified\":1700000000}}");
        NetworkManager manager = new NetworkManager(RuntimeEnvironment.getApplication());
        AtomicInteger updates = new AtomicInteger();
        manager.addCallback(updates::incrementAndGet);

        manager.startRegistration();
        runUntil(manager);

        // The init request carries the device, and the notice request goes to the domain it gave.
        assertTrue(requests.toString(), count("/service/V2/init?platform=Android&") > 0);
        // The first logged request is expected to be init, and its form must include an hwid
        // field.
        assertTrue(requests.toString(), requests.get(0).contains("&hwid="));
        assertEquals(requests.toString(), 1, count("/app/service/V2/getStatus?platform=Android&"));
        assertNotNull(manager.initResponse);
        // sUriDomain now holds the appDomain from the init answer rather than the server's root.
        assertEquals(base + "/app", NetworkManager.sUriDomain);
        assertEquals(1, updates.get());
        // The newest notice id comes from noticeStatus.maxId in the status answer: 42.
        assertEquals(42L, manager.getCache().getNewestId(CacheStore.ItemType.NoticeItem));
        assertTrue(manager.getCache().isAvailable(CacheStore.ItemType.NoticeItem));
    }

    @Test
    public void aRefusedNoticeFetchFreesTheSlotAndKeepsNoNotice() throws Exception {
        // No getStatus answer is set, so the status request gets the default error body.
        NetworkManager manager = new NetworkManager(RuntimeEnvironment.getApplication());
        AtomicInteger updates = new AtomicInteger();
        manager.addCallback(updates::incrementAndGet);

        manager.startRegistration();
        runUntil(manager);

        // Exactly one status request is made, and with the refusal the callback never fires. A
        // newest id of -1 means no notice was stored.
        assertEquals(requests.toString(), 1, count("/app/service/V2/getStatus?"));
        assertEquals(0, updates.get());
        assertEquals(-1L, manager.getCache().getNewestId(CacheStore.ItemType.NoticeItem));
    }
}
