// Stand-in for Google Drive (v2 REST API), which can't be reached here: an HTTPS server on the JDK's
// com.sun.net.httpserver (server.Main starts it on 127.0.0.1:8443, the app's google_drive_root_url) that
// keeps each account's files and folders in a folder of its own and serves the requests the app makes: files.list (q terms title, mimeType, 'id' in parents, trashed; orderBy, maxResults,
// pageToken, fields), files.get (metadata, alt=media with Range), files.insert of folders, the resumable upload
// (POST uploadType=resumable, then PUT chunks with Content-Range answered 308 with Range, then 200 with the
// metadata), files.trash, files.delete and about. The account is the one the sign-in stand-in's token names
// (stubs/com/google/android/gms/auth/GoogleAuthUtil). Each item is a folder <data>/<account>/<id>/ holding
// .meta.json and, for a file, its content under its title. The key store for 127.0.0.1 is
// stubs/server/drive-keystore.p12, which the tests trust (pom.xml).
package server.drive;

import server.Json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every request inside one lock on the server, after taking the account from an upload
 * session or from the bearer token. Items are reread from disk on each call. Upload sessions exist
 * only in memory: the POST stores the account, the metadata and a temporary part file, each PUT
 * appends to that part, and the last PUT passes it to create, which moves it into the new item.
 */
public class DriveServer {
    static final String FOLDER = "application/vnd.google-apps.folder";
    /**
     * A fixed 15 GiB total for every account, unlike Drive, which reports the account's own quota;
     * the used figure is the sum of stored content sizes, trashed items included.
     */
    static final long QUOTA = 15L << 30;
    static final Pattern TERM = Pattern.compile("(\\w+)\\s*(=|!=|contains)\\s*'([^']*)'");
    static final Pattern IN_PARENTS = Pattern.compile("'([^']*)'\\s+in\\s+parents");
    static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");

    final File dataDir;
    final HttpsServer server;
    final ExecutorService executor = Executors.newCachedThreadPool();
    /** Resumable upload sessions: id -> {account, metadata, total, part}. */
    final Map<String, Object[]> sessions = new ConcurrentHashMap<>();

    public DriveServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        SSLContext ssl;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server/drive-keystore.p12"))) {
                keyStore.load(in, "standin".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "standin".toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Another run on this machine (a second test JVM) may hold the fixed port for a while: waits up to a minute for it. */
    public static DriveServer start(int port, File dataDir) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                DriveServer drive = new DriveServer(port, dataDir);
                drive.server.start();
                return drive;
            } catch (java.net.BindException e) {
                if (attempt >= 120) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object[] session = q.containsKey("upload_id") ? sessions.get(q.get("upload_id")) : null;
            // An upload session's URL stands for its account, as Drive's do.
            String account = session != null ? (String) session[0] : account(ex.getRequestHeaders().getFirst("Authorization"));
            if (account == null) {
                error(ex, 401, "Invalid Credentials");
                return;
            }
            File home = new File(dataDir, account);
            home.mkdirs();
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            synchronized (this) {
                if (path.equals("/drive/v2/about")) {
                    long used = 0;
                    for (Map<String, Object> meta : all(home)) used += meta.containsKey("size") ? (Long) meta.get("size") : 0;
                    // rootFolderId is the alias "root" itself, unlike Drive, which gives the root
                    // folder's own id.
                    json(ex, 200, Json.obj("kind", "drive#about", "quotaBytesTotal", String.valueOf(QUOTA),
                            "quotaBytesUsed", String.valueOf(used), "rootFolderId", "root"));
                } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                    list(ex, home, q);
                } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
                    json(ex, 200, render(ex, home, create(home, object(body(ex)), null)));
                } else if (path.equals("/upload/drive/v2/files") && method.equals("POST")) {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    byte[] body = body(ex);
                    Map<String, Object> meta = body.length == 0 ? new LinkedHashMap<>() : object(body);
                    String type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
                    if (!meta.containsKey("mimeType") && type != null) meta.put("mimeType", type);
                    File part = File.createTempFile("upload", ".part", home);
                    sessions.put(id, new Object[] {account, meta, part});
                    ex.getResponseHeaders().set("Location", "https://" + host(ex) + "/upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
                    json(ex, 200, Json.obj());
                } else if (path.equals("/upload/drive/v2/files") && method.equals("PUT")) {
                    chunk(ex, home, account, q.get("upload_id"));
                } else if (path.startsWith("/drive/v2/files/")) {
                    String[] parts = path.substring("/drive/v2/files/".length()).split("/");
                    item(ex, home, parts[0], parts.length > 1 ? parts[1] : "", method, q);
                } else {
                    error(ex, 404, "Not Found");
                }
            }
        } catch (Exception e) {
            error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    void item(HttpExchange ex, File home, String id, String action, String method, Map<String, String> q) throws IOException {
        Map<String, Object> meta = id.equals("root") ? root() : read(home, id);
        if (meta == null) {
            error(ex, 404, "File not found: " + id);
        } else if (method.equals("DELETE")) {
            // Removes only this item's folder, so a deleted folder's children keep their items and
            // parent id, unlike Drive, which also deletes the owner's descendants of a folder.
            delete(new File(home, id));
            ex.sendResponseHeaders(204, -1);
        } else if (action.equals("trash") && method.equals("POST")) {
            meta.put("trashed", true);
            write(home, meta);
            json(ex, 200, render(ex, home, meta));
        } else if ("media".equals(q.get("alt"))) {
            File content = content(home, meta);
            if (content == null) {
                error(ex, 404, "No content");
                return;
            }
            long size = content.length();
            long from = 0;
            long to = size - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
            boolean partial = m.find();
            if (partial) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            }
            ex.getResponseHeaders().set("Content-Type", (String) meta.get("mimeType"));
            ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1 > 0 ? to - from + 1 : -1);
            try (RandomAccessFile in = new RandomAccessFile(content, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[65536];
                long left = to - from + 1;
                int n;
                while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        } else {
            json(ex, 200, render(ex, home, meta));
        }
    }

    void list(HttpExchange ex, File home, Map<String, String> q) throws IOException {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> meta : all(home)) {
            if (matches(meta, q.getOrDefault("q", ""))) hits.add(meta);
        }
        String order = q.getOrDefault("orderBy", "");
        // Only createdDate and title sort; any other orderBy keeps the directory-listing order,
        // where Drive accepts more keys.
        if (order.startsWith("createdDate") || order.startsWith("title")) {
            String key = order.startsWith("title") ? "title" : "createdDate";
            Comparator<Map<String, Object>> by = Comparator.comparing(o -> (String) o.get(key));
            hits.sort(order.endsWith("desc") ? by.reversed() : by);
        }
        // The page token is the offset of the next item: maxResults 100 over 250 hits gives tokens
        // "100" and "200", unlike Drive's opaque tokens.
        int from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken")) : 0;
        int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 100;
        List<Object> items = new ArrayList<>();
        for (int i = from; i < Math.min(hits.size(), from + max); i++) {
            items.add(fields(render(ex, home, hits.get(i)), q.get("fields")));
        }
        Map<String, Object> result = Json.obj("kind", "drive#fileList");
        if (from + max < hits.size()) result.put("nextPageToken", String.valueOf(from + max));
        result.put("items", items);
        json(ex, 200, result);
    }

    /** The terms the app's queries join with "and". */
    static boolean matches(Map<String, Object> meta, String query) {
        // Each term is tested only by the first pattern found in it, so an or, a not or a second
        // condition inside a term is ignored, and a term matching none throws, which handle
        // answers with 500; Drive supports these operators.
        for (String term : query.trim().isEmpty() ? new String[0] : query.split("(?i)\\s+and\\s+")) {
            Matcher in = IN_PARENTS.matcher(term);
            Matcher trashed = TRASHED.matcher(term);
            Matcher m = TERM.matcher(term);
            if (in.find()) {
                if (!parents(meta).contains(in.group(1))) return false;
            } else if (trashed.find()) {
                if ((Boolean) meta.get("trashed") != Boolean.parseBoolean(trashed.group(1))) return false;
            } else if (m.find()) {
                String value = String.valueOf(meta.getOrDefault(m.group(1), ""));
                boolean hit = m.group(2).equals("contains") ? value.contains(m.group(3)) : value.equals(m.group(3));
                if (hit == m.group(2).equals("!=")) return false;
            } else {
                throw new IllegalArgumentException("Invalid query term: " + term);
            }
        }
        return true;
    }

    void chunk(HttpExchange ex, File home, String account, String sessionId) throws IOException {
        Object[] session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null) {
            error(ex, 404, "No upload session");
            return;
        }
        File part = (File) session[2];
        byte[] data = body(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)").matcher(range == null ? "" : range);
        if (!m.find() || (m.group(1) != null && Long.parseLong(m.group(1)) != part.length())) {
            error(ex, 400, "Bad Content-Range: " + range);
            return;
        }
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.seek(part.length());
            out.write(data);
        }
        if (m.group(3).equals("*") || part.length() < Long.parseLong(m.group(3))) {
            if (part.length() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
            ex.sendResponseHeaders(308, -1);
            return;
        }
        sessions.remove(sessionId);
        @SuppressWarnings("unchecked")
        Map<String, Object> meta = create(home, (Map<String, Object>) session[1], part);
        json(ex, 200, render(ex, home, meta));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> create(File home, Map<String, Object> given, File content) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("id", id);
        // Keeps only title, mimeType and the parents' ids from the request; other metadata is
        // dropped, unlike Drive, which stores it.
        meta.put("title", given.getOrDefault("title", "Untitled"));
        meta.put("mimeType", given.getOrDefault("mimeType", "application/octet-stream"));
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        meta.put("createdDate", rfc3339.format(new Date()));
        meta.put("trashed", false);
        List<Object> parents = new ArrayList<>();
        for (Object p : (List<Object>) given.getOrDefault("parents", new ArrayList<>())) parents.add(((Map<String, Object>) p).get("id"));
        if (parents.isEmpty()) parents.add("root");
        meta.put("parents", parents);
        File dir = new File(home, id);
        dir.mkdirs();
        if (content != null) {
            File target = new File(dir, new File((String) meta.get("title")).getName());
            Files.move(content.toPath(), target.toPath());
            meta.put("size", target.length());
            meta.put("md5", md5(target));
        }
        write(home, meta);
        return meta;
    }

    /** Puts a file into an account's Drive, as its owner would from elsewhere (README's start command, tests). */
    public synchronized String add(String account, String parentId, String title, String mimeType, byte[] content) throws IOException {
        File home = new File(dataDir, account);
        home.mkdirs();
        Map<String, Object> meta = Json.obj("title", title, "mimeType", mimeType,
                "parents", Collections.singletonList(Json.obj("id", parentId)));
        File part = null;
        if (content != null) {
            part = File.createTempFile("upload", ".part", home);
            Files.write(part.toPath(), content);
        }
        return (String) create(home, meta, part).get("id");
    }

    /** The metadata as Drive v2 sends it. */
    Map<String, Object> render(HttpExchange ex, File home, Map<String, Object> meta) {
        String id = (String) meta.get("id");
        String title = (String) meta.get("title");
        String mime = (String) meta.get("mimeType");
        List<Object> parents = new ArrayList<>();
        for (String parent : parents(meta)) {
            parents.add(Json.obj("kind", "drive#parentReference", "id", parent, "isRoot", parent.equals("root")));
        }
        int dot = title.lastIndexOf('.');
        Map<String, Object> file = Json.obj("kind", "drive#file", "id", id, "title", title, "mimeType", mime,
                "createdDate", meta.get("createdDate"), "labels", Json.obj("trashed", meta.get("trashed")), "parents", parents,
                "fileExtension", mime.equals(FOLDER) || dot < 0 ? "" : title.substring(dot + 1));
        if (meta.containsKey("size")) {
            String link = "https://" + host(ex) + "/drive/v2/files/" + id + "?alt=media";
            file.put("fileSize", String.valueOf(meta.get("size")));
            file.put("md5Checksum", meta.get("md5"));
            file.put("downloadUrl", link);
            // The thumbnail link serves the content itself, unlike Drive, which links a scaled
            // image.
            if (mime.startsWith("image/")) file.put("thumbnailLink", link);
        }
        return file;
    }

    /** Partial response: "nextPageToken, items(id, title)" keeps only the named fields of each item. */
    static Map<String, Object> fields(Map<String, Object> file, String fields) {
        // Only the items(...) part of fields is honored, and only for list results; Drive applies
        // the whole fields expression to every response.
        Matcher m = Pattern.compile("items\\(([^)]*)\\)").matcher(fields == null ? "" : fields);
        if (!m.find()) return file;
        Map<String, Object> kept = new LinkedHashMap<>();
        for (String name : m.group(1).split(",")) {
            if (file.containsKey(name.trim())) kept.put(name.trim(), file.get(name.trim()));
        }
        return kept;
    }

    static Map<String, Object> root() {
        return Json.obj("id", "root", "title", "My Drive", "mimeType", FOLDER, "createdDate", "1970-01-01T00:00:00.000Z",
                "trashed", false, "parents", new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<String> parents(Map<String, Object> meta) {
        return (List<String>) meta.get("parents");
    }

    List<Map<String, Object>> all(File home) throws IOException {
        List<Map<String, Object>> metas = new ArrayList<>();
        File[] dirs = home.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                Map<String, Object> meta = read(home, dir.getName());
                if (meta != null) metas.add(meta);
            }
        }
        return metas;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(File home, String id) throws IOException {
        File file = new File(new File(home, id), ".meta.json");
        if (id.contains("/") || id.contains("..") || !file.isFile()) return null;
        return (Map<String, Object>) Json.read(file);
    }

    static void write(File home, Map<String, Object> meta) throws IOException {
        Files.write(new File(new File(home, (String) meta.get("id")), ".meta.json").toPath(),
                Json.write(meta).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(byte[] json) {
        return (Map<String, Object>) Json.parse(new String(json, StandardCharsets.UTF_8));
    }

    static File content(File home, Map<String, Object> meta) {
        File file = new File(new File(home, (String) meta.get("id")), new File((String) meta.get("title")).getName());
        return file.isFile() ? file : null;
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** The account the sign-in stand-in's token names: "standin." + base64url(account name). */
    static String account(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer standin.")) return null;
        try {
            String name = new String(Base64.getUrlDecoder().decode(authorization.substring("Bearer standin.".length())), StandardCharsets.UTF_8);
            return name.isEmpty() || name.contains("/") || name.startsWith(".") ? null : name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(Files.readAllBytes(file.toPath()))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }

    static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void json(HttpExchange ex, int code, Map<String, Object> body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void error(HttpExchange ex, int code, String message) throws IOException {
        json(ex, code, Json.obj("error", Json.obj("code", code, "message", message)));
    }
}
