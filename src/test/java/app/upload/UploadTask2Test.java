/*
 * Tests UploadTask2's splitting of a file into parts and its per-part upload against a local HTTP
 * server, and tests that UploadService reports a file the local database already records as done.
 * The server records each body under its part number and answers with an ETag that is the body's
 * MD5, or a fixed wrong value while wrongEtag is set. newTask gives a task whose partCallback adds
 * to completed or failed and counts down done. prepare fills in the session URLs, pending parts
 * and sizes that dispatchPart reads, so no real cloud session is needed. Each test must create
 * done with the number of callbacks it expects before it dispatches any part.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cloud.api.CloudClient2;
import app.cloud.api.CloudDatabase;
import app.cloud.api.RetryableTask;
import app.diagnostics.AsyncCallback;
import app.diagnostics.ProgressTask;
import c.d.i.model.ApiUrls;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaType;
import c.d.i.model.UserInfo;

import com.sun.net.httpserver.HttpServer;
import com.torletro.mediacloud.upload.UploadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadTask2Test {
    private static final int MB = 1024 * 1024;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Bound to loopback on port 0 so the system picks a free port; prepare reads the real port
     * back when it builds the part URLs.
     */
    private HttpServer server;
    /** Bytes received per part number. */
    private final Map<Integer, byte[]> received = new ConcurrentHashMap<>();
    /**
     * One entry per request in arrival order, so a resent part appears twice here while received
     * keeps only its last body.
     */
    private final List<Integer> puts = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile boolean wrongEtag;

    /**
     * Only the size matters: each successful part adds one entry.
     */
    private final List<Integer> completed = new CopyOnWriteArrayList<>();
    private final List<UploadTask2.PartFailure> failed = new CopyOnWriteArrayList<>();
    private CountDownLatch done;

    @Before
    public void startServer() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/part/", exchange -> {
            // The part number is the path after "/part/", which matches the URLs prepare registers
            // for parts 1 to n.
            int part = Integer.parseInt(exchange.getRequestURI().getPath().substring("/part/".length()));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            }
            // Stored only after the whole body has been read, so a test sees either nothing or the
            // complete part.
            received.put(part, body.toByteArray());
            puts.add(part);
            // The ETag is sent as quoted lower-case hex, the same form md5 produces.
            String etag = wrongEtag ? "0123456789abcdef0123456789abcdef" : md5(body.toByteArray());
            exchange.getResponseHeaders().add("ETag", "\"" + etag.toLowerCase(Locale.US) + "\"");
            // A length of 0 tells HttpServer the body has no fixed length; closing the body stream
            // then ends the exchange with an empty body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void partCountFoldsASmallRemainderIntoTheLastPart() throws Exception {
        // computePartCount takes the length as an argument, so an empty file is enough for this
        // test.
        UploadTask2 task = newTask(folder.newFile("empty.bin"));
        assertEquals(1, task.computePartCount(0));
        assertEquals(1, task.computePartCount(3 * MB));
        assertEquals(1, task.computePartCount(15 * MB));
        // The expectations show 10 MB parts with a remainder of up to 5 MB folded into the last
        // part: 15 MB is 10 + 5, so one part, but 15 MB + 1 leaves 5 MB + 1 and needs a second
        // part.
        assertEquals(2, task.computePartCount(15 * MB + 1));
        assertEquals(2, task.computePartCount(25 * MB));
        // 26 MB is 10 + 10 + 6; the 6 MB remainder is over 5 MB, so it becomes a third part, while
        // 25 MB ends as 10 + 15.
        assertEquals(3, task.computePartCount(26 * MB));
    }

    @Test
    public void fileIsSentInPartsThatTheServerConfirmsByMd5() throws Exception {
        // 26 MB + 123 bytes gives three parts, the last carrying 6 MB + 123 bytes; the extra bytes
        // check that the last part runs to the end of the file.
        byte[] content = randomBytes(26 * MB + 123);
        File file = writeFile("movie.mp4", content);
        UploadTask2 task = newTask(file);
        int parts = task.computePartCount(content.length);
        assertEquals(3, parts);
        prepare(task, file, parts);

        // One count per part, whether it succeeds or fails, so await returns only once every part
        // has reported.
        done = new CountDownLatch(parts);
        for (int i = 1; i <= parts; i++) {
            assertTrue(task.dispatchPart(i));
        }
        // A timeout makes await return false and fails the test instead of hanging it.
        assertTrue(done.await(60, TimeUnit.SECONDS));

        assertEquals(3, completed.size());
        assertTrue(failed.isEmpty());
        // Part 1 starts at byte 0 and each part is 10 MB except the last, which runs to the file's
        // length.
        assertArrayEquals(slice(content, 0, 10 * MB), received.get(1));
        assertArrayEquals(slice(content, 10 * MB, 20 * MB), received.get(2));
        assertArrayEquals(slice(content, 20 * MB, content.length), received.get(3));
        assertTrue(task.getPendingParts().isEmpty());
    }

    @Test
    public void aPartWhoseEtagDiffersIsSentTwiceThenFails() throws Exception {
        // 200 KB is below the 10 MB part size, so the whole file is one part.
        byte[] content = randomBytes(200 * 1024);
        File file = writeFile("small.mp4", content);
        UploadTask2 task = newTask(file);
        prepare(task, file, 1);
        // Set after prepare but before dispatch, so every response to this part carries the wrong
        // ETag.
        wrongEtag = true;

        done = new CountDownLatch(1);
        assertTrue(task.dispatchPart(1));
        assertTrue(done.await(30, TimeUnit.SECONDS));

        // Two requests: the first send and one resend after the mismatch, then the part is
        // reported failed instead of being sent a third time.
        assertEquals(2, puts.size());
        assertTrue(completed.isEmpty());
        assertEquals(1, failed.size());
        assertEquals(1, failed.get(0).getPartIndex());
        assertEquals("MD5 is inconsistent", failed.get(0).getError().getMessage());
        // The failed part goes back to the pending set to be dispatched again.
        assertTrue(task.getPendingParts().contains(1));
    }

    /** A file the cloud already holds, as the local database records, is reported done without a part sent. */
    @Test
    public void aFileRecordedAsUploadedIsSkippedAndReportedDone() throws Exception {
        // The file is named clip.mp4, so uploading it to /Projects/Trip/ yields the path recorded
        // in the database below.
        File file = writeFile("clip.mp4", randomBytes(1024));
        // The authorization and metadata are saved for user 7, the id the cloud client must load
        // before the upload starts.
        CloudDatabase db = new CloudDatabase(RuntimeEnvironment.getApplication());
        db.saveAuthorization(new UserInfo(new JSONObject().put("userId", 7).put("email", "a@example.com").put("accessToken", "t")));
        db.saveMetadata(7, new FileMetadata(new JSONObject().put("path", "/Projects/Trip/clip.mp4")
                .put("revision", 1).put("action", "update").put("mediaType", "Video")));
        // A second record in the same folder makes the service find the right path among several.
        db.saveMetadata(7, new FileMetadata(new JSONObject().put("path", "/Projects/Trip/other.mp4")
                .put("revision", 1).put("action", "update").put("mediaType", "Video")));
        // Closed before the client is created so that the client reads the rows written here.
        db.close();
        // A client left by an earlier test would not have read this database, so it is released
        // first.
        releaseCloudClient();
        CloudClient2 client = CloudClient2.getInstance(RuntimeEnvironment.getApplication());
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        try {
            // Polls for at most 3000 × 10 ms = 30 s until the client has its API and the saved
            // user id.
            for (int i = 0; i < 3000 && (client.api == null || client.userId != 7); i++) {
                Thread.sleep(10);
            }
            final AtomicReference<Object> result = new AtomicReference<>();
            // MediaType.Project and the MANUAL mode are what the service files the result under;
            // statsFor(MANUAL) is read below.
            service.upload("/Projects/Trip/", file, MediaType.Project, UploadJob.UploadMode.MANUAL,
                    new AsyncCallback<String, Exception>() {
                        @Override
                        public void onComplete(String path) {
                            result.set(path);
                        }

                        @Override
                        public void onError(Exception e) {
                            result.set(e);
                        }
                    });
            // Same 30 s polling; the result holds either the completed path or the exception from
            // onError.
            for (int i = 0; i < 3000 && result.get() == null; i++) {
                Thread.sleep(10);
            }
            // If onError had run, result would hold an exception and this comparison would fail.
            assertEquals(file.getPath(), result.get());
            // No request reached the local server, so no part was sent.
            assertTrue(puts.isEmpty());
            assertEquals(1, service.statsFor(UploadJob.UploadMode.MANUAL).getSuccessCount());
        } finally {
            // Runs even when an assertion fails, so the service, client and manager do not leak
            // into later tests.
            service.onDestroy();
            releaseCloudClient();
            // The upload's status report made the manager, which holds this test's application.
            UploadManager.instance = null;
        }
    }

    /** The cloud client lives on in its class while any reference to it stays; an earlier test's is let go. */
    private static void releaseCloudClient() {
        // release is called until the static instance is cleared, however many holders remain, so
        // no client outlives the test.
        while (CloudClient2.instance != null) {
            CloudClient2.instance.release();
        }
    }

    /**
     * Uses a fresh UploadService's uploadListener and replaces partCallback so that part results
     * reach this test's lists and latch.
     */
    private UploadTask2 newTask(File file) {
        UploadService service = new UploadService();
        UploadTask2 task = new UploadTask2(RuntimeEnvironment.getApplication(), "key/", file, null,
                UploadJob.UploadMode.MANUAL, service.uploadListener, null);
        // Progress is ignored; only completion and failure count down done.
        task.partCallback = new ProgressTask<Void, UploadTask2.PartFailure, RetryableTask.TransferStats>() {
            @Override
            public void onProgress(RetryableTask.TransferStats stats) {
            }

            @Override
            public void onComplete(Void ignore) {
                // The value added carries no meaning; the test reads only the list's size.
                completed.add(1);
                done.countDown();
            }

            @Override
            public void onError(UploadTask2.PartFailure failure) {
                // The failure is kept so a test can read its part index and error message.
                failed.add(failure);
                done.countDown();
            }
        };
        return task;
    }

    /**
     * Sets the fields dispatchPart reads in place of a real session; parts are numbered from 1.
     */
    private void prepare(UploadTask2 task, File file, int parts) throws Exception {
        JSONObject uploads = new JSONObject();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/part/";
        for (int i = 1; i <= parts; i++) {
            // The uploads map is keyed by the part number as a string and points at the local
            // server's path for that part.
            uploads.put(String.valueOf(i), base + i);
            task.pendingParts.add(i);
        }
        // Wraps the map as {"URL": {"uploads": {...}}}, the shape ApiUrls is built from here.
        task.uploadSession = new ApiUrls(new JSONObject().put("URL", new JSONObject().put("uploads", uploads)));
        task.partCount = parts;
        // One status slot per part, all starting at 0.
        task.partStatus = new int[parts];
        task.totalLength = file.length();
        task.currentFile = file;
    }

    private File writeFile(String name, byte[] content) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        // A fixed seed makes the content the same on every run, so a failing comparison can be
        // repeated.
        new Random(7).nextBytes(data);
        return data;
    }

    private static byte[] slice(byte[] data, int from, int to) {
        // from is inclusive and to exclusive, so slice(content, 0, 10 * MB) is exactly the first
        // 10 MB.
        byte[] out = new byte[to - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // For a byte argument %02x adds 256 to negative values, so each byte gives exactly
                // two lower-case hex digits and the digest 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
