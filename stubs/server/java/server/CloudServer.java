/*
 * Stand-in for the vendor's cloud (app.cloud.api, app.upload, com.torletro.mediacloud): init (API
 * name -> URL map), the sign-in page (a form checked against data/cloud/users.json; success is a
 * page titled "Login Success&<token>", cancel goes to the page with status=Cancel), authorize,
 * signOut, metadata, createFolder (errorCode 205 when it exists), updateMetadata and uploadFile
 * (part URLs: PUT of each part answered with ETag "<md5>", then complete joins the parts, list
 * names the parts held, abort drops them). Files are kept in a tree per user under run/cloud/<userId>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static server.Json.on;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer {
    static final String[] APIS = {"init", "signInUrl", "authorize", "signOut", "metadata", "createFolder",
            "updateMetadata", "uploadFile"};
    /** Error codes of the cloud's answers (app.cloud.api.ErrorCode). */
    static final int NOT_SIGNED_IN = 101, NOT_FOUND = 202, EXISTS = 205, NO_UPLOAD = 213;

    final File data;
    final File run;
    /** Access token -> user id. */
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** Upload id -> [user id, path, parts]. */
    final Map<String, Object[]> uploads = new ConcurrentHashMap<>();

    public CloudServer(File data, File run) {
        this.data = data;
        this.run = run;
    }

    public void register(HttpServer server) {
        on(server, "/cloud/init", (ex, form) -> Json.send(ex, apis(ex)));
        on(server, "/cloud/signIn", this::signIn);
        on(server, "/cloud/authorize", this::authorize);
        on(server, "/cloud/signOut", (ex, form) -> {
            tokens.remove(form.getOrDefault("accessToken", ""));
            Json.send(ex, Json.obj("status", "success"));
        });
        on(server, "/cloud/metadata", this::metadata);
        on(server, "/cloud/createFolder", this::createFolder);
        on(server, "/cloud/updateMetadata", this::updateMetadata);
        on(server, "/cloud/uploadFile", this::uploadFile);
        on(server, "/cloud/upload/", this::upload);
    }

    private static Map<String, Object> error(int code, String message) {
        return Json.obj("status", "error", "errorCode", code, "errorMessage", message);
    }

    private Map<String, Object> apis(HttpExchange ex) {
        Map<String, Object> map = Json.obj("status", "success");
        for (String api : APIS) map.put(api, Json.base(ex) + "/cloud/" + (api.equals("signInUrl") ? "signIn" : api));
        return map;
    }

    /** The user the access token was given to, or null. */
    private Long user(Map<String, String> form) {
        return tokens.get(form.getOrDefault("accessToken", ""));
    }

    /** A path of the user's tree, kept inside it. */
    private File file(long user, String path) throws IOException {
        File root = new File(run, "cloud/" + user);
        File f = new File(root, path);
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) throw new IOException("outside: " + path);
        return f;
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** GET: the form; POST: checks the user, a page titled with the token on success. */
    void signIn(HttpExchange ex, Map<String, String> form) throws IOException {
        String html;
        if ("GET".equals(ex.getRequestMethod()) && !form.containsKey("status")) {
            html = page("Sign in", "<form method=\"post\"><input name=\"email\"><input name=\"password\" type=\"password\">"
                    + "<button name=\"action\" value=\"signIn\">Sign in</button><button name=\"action\" value=\"cancel\">Cancel</button></form>");
        } else if ("cancel".equals(form.get("action"))) {
            ex.getResponseHeaders().set("Location", "/cloud/signIn?status=Cancel");
            Json.send(ex, 302, "text/html", new byte[0]);
            return;
        } else if (form.containsKey("status")) {
            html = page("Sign in", "Cancelled");
        } else {
            html = page("Sign in", "Wrong e-mail or password");
            for (Map<String, Object> u : Json.list(new File(data, "cloud/users.json"))) {
                if (String.valueOf(u.get("email")).equals(form.get("email"))
                        && String.valueOf(u.get("password")).equals(form.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, ((Number) u.get("userId")).longValue());
                    html = page("Login Success&" + token, "Signed in");
                }
            }
        }
        Json.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Trades the sign-in token for the access token the other calls carry. */
    void authorize(HttpExchange ex, Map<String, String> form) throws IOException {
        Long user = tokens.remove(form.getOrDefault("accessToken", ""));
        if (user == null) {
            Json.send(ex, error(NOT_SIGNED_IN, "not signed in"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        String email = "";
        for (Map<String, Object> u : Json.list(new File(data, "cloud/users.json"))) {
            if (((Number) u.get("userId")).longValue() == user) email = String.valueOf(u.get("email"));
        }
        Map<String, Object> apis = apis(ex);
        apis.remove("status");
        Json.send(ex, Json.obj("status", "success", "accessToken", token, "email", email, "userId", user, "api", apis));
    }

    private Map<String, Object> meta(long user, String path) throws Exception {
        File f = file(user, path);
        Map<String, Object> m = Json.obj("path", path, "action", f.exists() ? "update" : "delete",
                "isFolder", f.isDirectory(), "revision", 1);
        File tags = new File(f.getParentFile(), "." + f.getName() + ".tags");
        if (tags.isFile()) m.put("tags", Json.read(tags));
        if (f.isFile()) {
            m.put("size", f.length());
            m.put("md5", ContentServer.md5(Files.readAllBytes(f.toPath())));
        }
        return m;
    }

    void metadata(HttpExchange ex, Map<String, String> form) throws Exception {
        Long user = user(form);
        if (user == null) {
            Json.send(ex, error(NOT_SIGNED_IN, "not signed in"));
            return;
        }
        List<Object> contents = new ArrayList<>();
        for (String path : form.getOrDefault("path", "").split(",")) {
            if (!path.isEmpty()) contents.add(meta(user, path));
        }
        Json.send(ex, Json.obj("status", "success", "contents", contents, "totalSize", contents.size()));
    }

    private void writeTags(File f, Map<String, String> form) throws IOException {
        Files.write(new File(f.getParentFile(), "." + f.getName() + ".tags").toPath(),
                form.getOrDefault("tags", "{}").getBytes(StandardCharsets.UTF_8));
    }

    void createFolder(HttpExchange ex, Map<String, String> form) throws Exception {
        Long user = user(form);
        if (user == null) {
            Json.send(ex, error(NOT_SIGNED_IN, "not signed in"));
            return;
        }
        File dir = file(user, form.get("path"));
        if (dir.exists()) {
            Json.send(ex, error(EXISTS, "folder exists"));
            return;
        }
        dir.mkdirs();
        writeTags(dir, form);
        Map<String, Object> answer = meta(user, form.get("path"));
        answer.put("status", "success");
        Json.send(ex, answer);
    }

    void updateMetadata(HttpExchange ex, Map<String, String> form) throws Exception {
        Long user = user(form);
        File f = user == null ? null : file(user, form.get("path"));
        if (f == null || !f.exists()) {
            Json.send(ex, user == null ? error(NOT_SIGNED_IN, "not signed in") : error(NOT_FOUND, "no such path"));
            return;
        }
        writeTags(f, form);
        Map<String, Object> answer = meta(user, form.get("path"));
        answer.put("status", "success");
        Json.send(ex, answer);
    }

    /** Opens an upload of totalPartAmount parts: their PUT URLs and the complete, list and abort URLs. */
    void uploadFile(HttpExchange ex, Map<String, String> form) throws Exception {
        Long user = user(form);
        if (user == null) {
            Json.send(ex, error(NOT_SIGNED_IN, "not signed in"));
            return;
        }
        String id = UUID.randomUUID().toString();
        String base = Json.base(ex) + "/cloud/upload/" + id + "/";
        Map<String, Object> parts = Json.obj();
        int count = Integer.parseInt(form.getOrDefault("totalPartAmount", "1"));
        for (int i = 1; i <= count; i++) parts.put(Integer.toString(i), base + i);
        new File(run, "cloud/uploads/" + id).mkdirs();
        uploads.put(id, new Object[] {user, form.get("path"), count});
        Json.send(ex, Json.obj("status", "success", "URL", Json.obj("uploads", parts, "complete", base + "complete",
                "list", base + "list", "abort", base + "abort")));
    }

    /** /cloud/upload/<id>/<part> (PUT), /complete, /list, /abort. */
    void upload(HttpExchange ex, Map<String, String> form) throws Exception {
        String[] p = ex.getRequestURI().getPath().split("/");
        String id = p[3], what = p[4];
        Object[] upload = uploads.get(id);
        File parts = new File(run, "cloud/uploads/" + id);
        if (upload == null) {
            Json.send(ex, error(NO_UPLOAD, "no such upload"));
            return;
        }
        if ("PUT".equals(ex.getRequestMethod())) {
            byte[] body = Json.body(ex);
            Files.write(new File(parts, what).toPath(), body);
            ex.getResponseHeaders().set("ETag", "\"" + ContentServer.md5(body) + "\"");
            ex.sendResponseHeaders(200, -1);
            return;
        }
        if (!upload[0].equals(user(form))) {
            Json.send(ex, error(NOT_SIGNED_IN, "not signed in"));
            return;
        }
        String[] held = parts.list();
        Arrays.sort(held, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        if (what.equals("list")) {
            Map<String, Object> list = Json.obj();
            for (String part : held) list.put(part, Json.obj("size", new File(parts, part).length()));
            Json.send(ex, Json.obj("status", "success", "parts", list));
        } else if (what.equals("abort")) {
            for (String part : held) new File(parts, part).delete();
            parts.delete();
            uploads.remove(id);
            Json.send(ex, Json.obj("status", "success"));
        } else if (held.length != (Integer) upload[2]) {
            Json.send(ex, error(106, "parts missing: " + held.length + " of " + upload[2]));
        } else {
            File target = file((Long) upload[0], (String) upload[1]);
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                for (String part : held) Files.copy(new File(parts, part).toPath(), out);
            }
            for (String part : held) new File(parts, part).delete();
            parts.delete();
            uploads.remove(id);
            Map<String, Object> answer = meta((Long) upload[0], (String) upload[1]);
            answer.put("status", "success");
            Json.send(ex, answer);
        }
    }
}
