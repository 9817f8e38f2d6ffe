/*
 * Stand-in for the vendor's content server (app.network.NetworkManager's /service/V2/* requests and
 * the music query), the GDPR lists and the feedback form: device register (init), notices, fonts,
 * sticker folders and items, download counts, templates (colour presets, effect packs) and sound
 * clips, answered from the JSON lists of the data folder, filtered, ordered and paged as asked; the
 * files they name are served at /files/<path> (a package x.zip zipped from its folder x), with sizes
 * and checksums computed from the files; a sound clip's download (/sounds/<keyId>/<path>) is encrypted with
 * the app's key and IV for its key id (AesUtil, with the AESInterface stand-in), as the app decrypts it.
 * Download counts and the feedback received are written under the run folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static server.Json.on;

import app.preview.crypto.AesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {
    /** The domain keys of the init answer (app.net.fonts.InitResponse). */
    static final String[] DOMAIN_KEYS = {"appDomain", "adDomain", "testServiceDomain", "previewDomain", "unoDomain",
            "capDomain", "domainD", "domainE", "domainI", "domainJ"};
    /** Sound clips a page of the music query. */
    static final int MUSIC_PAGE = 20;

    final File data;
    final File run;

    public ContentServer(File data, File run) {
        this.data = data;
        this.run = run;
    }

    public void register(HttpServer server) {
        on(server, "/service/V2/init", this::init);
        on(server, "/service/V2/getStatus", this::status);
        on(server, "/service/V2/getNotices", this::notices);
        on(server, "/service/V2/getFonts", this::fonts);
        on(server, "/service/V2/getIAPFolders", this::folders);
        on(server, "/service/V2/getIAPFolderItems", this::folderItems);
        on(server, "/service/V2/getMakeupItemList", this::makeupItems);
        on(server, "/service/V2/getMakeupItemByGuids", this::itemsByGuids);
        on(server, "/service/V2/makeupItemDownloadCount", this::downloadCount);
        on(server, "/service/V2/getTemplateByIdsWithAPP", this::templatesByIds);
        on(server, "/service/V2/getTemplates", this::templates);
        on(server, "/service/V2/effect/getTree", this::effectTree);
        on(server, "/api/ap/pdra/musicQuery.do", this::music);
        on(server, "/prog/ap/privacy-policy.jsp", this::privacyPolicy);
        on(server, "/prog/ap/", (ex, form) -> file(ex, new File(data, "gdpr/" + name(ex))));
        on(server, "/prog/support/app/feedback.jsp", this::feedback);
        on(server, "/files/", (ex, form) -> file(ex, new File(data, ex.getRequestURI().getPath().substring(1))));
        on(server, "/sounds/", this::sound);
    }

    private static String name(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> answer = Json.obj("status", "ok");
        answer.putAll(Json.obj(kv));
        return answer;
    }

    private static int num(Map<String, String> form, String key, int otherwise) {
        String v = form.get(key);
        return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
    }

    /** A 1-based page of the list: from sindex, count items. */
    private static <T> List<T> page(List<T> list, int sindex, int count) {
        int from = Math.min(Math.max(sindex, 1) - 1, list.size());
        return list.subList(from, Math.min(list.size(), from + count));
    }

    private static long lng(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    private static String str(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v == null ? "" : v.toString();
    }

    private String url(HttpExchange ex, Object path) {
        return Json.base(ex) + "/files/" + path;
    }

    private File file(Object path) {
        return new File(data, "files/" + path);
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * The bytes of a data file; a package named x.zip whose file is missing is the folder x zipped
     * (its files at the top of the zip), so packages are kept in the data folder as plain files.
     */
    byte[] bytes(File file) throws IOException {
        if (!file.getCanonicalPath().startsWith(data.getCanonicalPath())) return null;
        if (file.isFile()) return Files.readAllBytes(file.toPath());
        File dir = new File(file.getPath().replaceFirst("\\.zip$", ""));
        if (!file.getName().endsWith(".zip") || !dir.isDirectory()) return null;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            zipFolder(out, dir, "");
        }
        return zip.toByteArray();
    }

    private static void zipFolder(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zipFolder(out, f, prefix + f.getName() + "/");
                continue;
            }
            ZipEntry entry = new ZipEntry(prefix + f.getName());
            entry.setTime(f.lastModified());
            out.putNextEntry(entry);
            Files.copy(f.toPath(), out);
            out.closeEntry();
        }
    }

    private long size(Object path) throws IOException {
        byte[] b = bytes(file(path));
        return b == null ? 0 : b.length;
    }

    /** When the file (or the folder zipped) last changed. */
    private long modified(Object path) {
        File f = file(path);
        return f.exists() ? f.lastModified() : new File(f.getPath().replaceFirst("\\.zip$", "")).lastModified();
    }

    /** GET of a data file: 200 with the file, 404 when there is none. */
    void file(HttpExchange ex, File file) throws IOException {
        byte[] body = bytes(file);
        if (body == null) {
            Json.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Device register: every domain key gets this server's own base. */
    void init(HttpExchange ex, Map<String, String> form) throws IOException {
        if (!form.containsKey("hwid")) {
            Json.send(ex, Json.obj("status", "error"));
            return;
        }
        Map<String, Object> answer = ok();
        for (String key : DOMAIN_KEYS) answer.put(key, Json.base(ex));
        answer.put("notification", true);
        Json.send(ex, answer);
    }

    /** Notices, newest first. */
    private List<Map<String, Object>> noticeList() throws IOException {
        List<Map<String, Object>> notices = Json.list(new File(data, "notices.json"));
        notices.sort(Comparator.comparingLong((Map<String, Object> n) -> lng(n, "id")).reversed());
        return notices;
    }

    void status(HttpExchange ex, Map<String, String> form) throws IOException {
        List<Map<String, Object>> notices = noticeList();
        long maxId = notices.isEmpty() ? 0 : lng(notices.get(0), "id");
        long lastModified = new File(data, "notices.json").lastModified() / 1000;
        Json.send(ex, ok("noticeStatus", Json.obj("maxId", maxId, "lastModified", lastModified)));
    }

    void notices(HttpExchange ex, Map<String, String> form) throws IOException {
        List<Map<String, Object>> notices = noticeList();
        Json.send(ex, ok("notices", page(notices, num(form, "sindex", 1), num(form, "count", notices.size())),
                "totalCount", notices.size()));
    }

    /** The fonts asked for (by name, without extension) that the data folder holds, in the order asked. */
    void fonts(HttpExchange ex, Map<String, String> form) throws IOException {
        List<Object> fonts = new ArrayList<>();
        for (String name : form.getOrDefault("fonts", "").split(",")) {
            for (String ext : new String[] {".ttf", ".otf"}) {
                if (!name.isEmpty() && file("fonts/" + name + ext).isFile()) {
                    fonts.add(Json.obj("url", url(ex, "fonts/" + name + ext), "fontId", name, "name", name));
                }
            }
        }
        Json.send(ex, ok("fonts", fonts));
    }

    /** Folders of the type (aspect) asked, newest first for order NEW, else by title; paged. */
    void folders(HttpExchange ex, Map<String, String> form) throws IOException {
        List<Map<String, Object>> folders = Json.list(new File(data, "stickers.json")).stream()
                .filter(f -> !form.containsKey("type") || ((List<?>) f.get("types")).contains(form.get("type")))
                .collect(Collectors.toList());
        folders.sort("NEW".equalsIgnoreCase(form.get("order"))
                ? Comparator.comparing((Map<String, Object> f) -> str(f, "publishDate")).reversed()
                : Comparator.comparing((Map<String, Object> f) -> str(f, "title")));
        List<Object> itemList = new ArrayList<>();
        for (Map<String, Object> f : page(folders, num(form, "sindex", 1), num(form, "count", 20))) {
            List<String> images = new ArrayList<>();
            for (Object image : (List<?>) f.get("images")) images.add(url(ex, image));
            itemList.add(Json.obj("folderId", str(f, "folderId"), "title", str(f, "title"), "description",
                    str(f, "description"), "imageURLs", images, "iapItemId", str(f, "iapItemId"), "publishDate",
                    str(f, "publishDate")));
        }
        Json.send(ex, ok("itemList", itemList, "totalCount", folders.size()));
    }

    /** Every sticker item, with the types (aspects) of its folder. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> items(String folderIds) throws IOException {
        List<String> wanted = folderIds == null ? null : Arrays.asList(folderIds.split(","));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> f : Json.list(new File(data, "stickers.json"))) {
            if (wanted != null && !wanted.contains(str(f, "folderId"))) continue;
            for (Map<String, Object> item : (List<Map<String, Object>>) f.get("items")) {
                item.put("types", f.get("types"));
                item.put("publishDate", f.get("publishDate"));
                item.put("iapItemId", f.get("iapItemId"));
                items.add(item);
            }
        }
        return items;
    }

    private List<Object> itemList(HttpExchange ex, List<Map<String, Object>> items) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : items) {
            list.add(Json.obj("guid", str(item, "guid"), "name", str(item, "name"), "downloadURL",
                    url(ex, item.get("file")), "thumbnailURL", url(ex, item.get("thumbnail")), "mkId",
                    lng(item, "mkId"), "iapItemId", str(item, "iapItemId"), "animate", Boolean.TRUE.equals(item.get("animate")),
                    "fileSize", size(item.get("file"))));
        }
        return list;
    }

    void folderItems(HttpExchange ex, Map<String, String> form) throws IOException {
        Json.send(ex, ok("itemList", itemList(ex, items(form.getOrDefault("folderIds", "")))));
    }

    /** Items of the type asked (e.g. PiP stickers), newest first for order NEW, else by name; paged. */
    void makeupItems(HttpExchange ex, Map<String, String> form) throws IOException {
        List<Map<String, Object>> items = items(null).stream()
                .filter(i -> !form.containsKey("type") || ((List<?>) i.get("types")).contains(form.get("type")))
                .collect(Collectors.toList());
        items.sort("NEW".equalsIgnoreCase(form.get("order"))
                ? Comparator.comparing((Map<String, Object> i) -> str(i, "publishDate")).reversed()
                : Comparator.comparing((Map<String, Object> i) -> str(i, "name")));
        Json.send(ex, ok("itemList", itemList(ex, page(items, num(form, "sindex", 1), num(form, "count", 20))),
                "totalCount", items.size()));
    }

    /** The items of the guids asked, in that order; with no guids, every item. */
    void itemsByGuids(HttpExchange ex, Map<String, String> form) throws IOException {
        List<Map<String, Object>> items = items(null);
        if (form.containsKey("guids")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (String guid : form.get("guids").split(",")) {
                items.stream().filter(i -> guid.equals(str(i, "guid"))).findFirst().ifPresent(found::add);
            }
            items = found;
        }
        Json.send(ex, ok("itemList", itemList(ex, items)));
    }

    /** Counts a download of each item asked, in run/download-counts.properties. */
    synchronized void downloadCount(HttpExchange ex, Map<String, String> form) throws IOException {
        File file = new File(run, "download-counts.properties");
        Properties counts = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                counts.load(in);
            }
        }
        List<Object> answer = new ArrayList<>();
        for (String mkId : form.getOrDefault("mkIds", "").split(",")) {
            if (mkId.isEmpty()) continue;
            long n = Long.parseLong(counts.getProperty(mkId, "0")) + 1;
            counts.setProperty(mkId, Long.toString(n));
            answer.add(Json.obj("mkId", Long.parseLong(mkId), "downloadCount", n));
        }
        run.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            counts.store(out, "downloads counted per mkId");
        }
        Json.send(ex, ok("counts", answer));
    }

    private List<Map<String, Object>> templateList() throws IOException {
        return Json.list(new File(data, "templates.json"));
    }

    private Map<String, Object> template(HttpExchange ex, Map<String, Object> t) throws Exception {
        byte[] file = bytes(file(t.get("file")));
        Map<String, Object> answer = Json.obj("tid", lng(t, "tid"), "lastModified", modified(t.get("file")),
                "downloadFileSize", file.length, "guid", str(t, "guid"), "type", str(t, "type"), "name",
                str(t, "name"), "thumbnail", url(ex, t.get("thumbnail")), "purchaseId", str(t, "purchaseId"),
                "expireddate", str(t, "expireddate"), "promotionEndDate", str(t, "promotionEndDate"), "usage_type",
                str(t, "usage_type"), "downloadurl", url(ex, t.get("file")), "downloadchecksum", md5(file),
                "publishdate", str(t, "publishdate"), "support_type", t.getOrDefault("support_type", new ArrayList<>()),
                "items", items(ex, t.get("file")));
        return answer;
    }

    /** A package's presets: each folder in it with an effects.json, with the name and thumbnail that file gives. */
    private List<Object> items(HttpExchange ex, Object file) throws IOException {
        String pack = String.valueOf(file).replaceFirst("\\.zip$", "");
        File[] dirs = file(pack).listFiles(d -> new File(d, "effects.json").isFile());
        List<Object> items = new ArrayList<>();
        if (dirs == null) return items;
        Arrays.sort(dirs);
        for (File d : dirs) {
            Map<?, ?> preset = (Map<?, ?>) Json.read(new File(d, "effects.json"));
            items.add(Json.obj("itemGUID", d.getName(), "title", ((Map<?, ?>) preset.get("name")).get("enu"),
                    "description", "", "note", "", "thumbnailURL", url(ex, pack + "/" + d.getName() + "/" + preset.get("thumbnail"))));
        }
        return items;
    }

    void templatesByIds(HttpExchange ex, Map<String, String> form) throws Exception {
        List<Object> answer = new ArrayList<>();
        for (String tid : form.getOrDefault("tids", "").split(",")) {
            for (Map<String, Object> t : templateList()) {
                if (tid.equals(str(t, "tid"))) answer.add(template(ex, t));
            }
        }
        Json.send(ex, ok("templates", answer));
    }

    /** Templates of the category type asked, newest first for ordertype NEW, else by name; paged. */
    void templates(HttpExchange ex, Map<String, String> form) throws Exception {
        List<Map<String, Object>> list = templateList().stream()
                .filter(t -> !form.containsKey("categorytype") || form.get("categorytype").equals(str(t, "categorytype")))
                .collect(Collectors.toList());
        list.sort("NEW".equalsIgnoreCase(form.get("ordertype"))
                ? Comparator.comparing((Map<String, Object> t) -> str(t, "publishdate")).reversed()
                : Comparator.comparing((Map<String, Object> t) -> str(t, "name")));
        List<Object> answer = new ArrayList<>();
        for (Map<String, Object> t : page(list, num(form, "sindex", 1), num(form, "count", 20))) {
            answer.add(template(ex, t));
        }
        Json.send(ex, ok("templates", answer, "totalCount", list.size()));
    }

    /** The templates of the category type asked, grouped by their categoryId. */
    void effectTree(HttpExchange ex, Map<String, String> form) throws IOException {
        Map<Long, List<Map<String, Object>>> categories = templateList().stream()
                .filter(t -> !form.containsKey("categorytype") || form.get("categorytype").equals(str(t, "categorytype")))
                .collect(Collectors.groupingBy(t -> lng(t, "categoryId"), java.util.TreeMap::new, Collectors.toList()));
        List<Object> tree = new ArrayList<>();
        List<Object> skus = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> c : categories.entrySet()) {
            List<Object> effects = new ArrayList<>();
            long lastModified = 0;
            for (Map<String, Object> t : c.getValue()) {
                long modified = modified(t.get("file"));
                lastModified = Math.max(lastModified, modified);
                effects.add(Json.obj("tid", lng(t, "tid"), "lastModified", modified, "purchaseId", str(t, "purchaseId")));
                if (Boolean.TRUE.equals(t.get("rewarded")) && !skus.contains(t.get("purchaseId"))) skus.add(t.get("purchaseId"));
            }
            tree.add(Json.obj("categoryId", c.getKey(), "lastModified", lastModified, "effects", effects,
                    "subCategoryList", new ArrayList<>()));
        }
        Json.send(ex, ok("effectTree", tree, "rewardedSkus", skus));
    }

    /** Sound clips of the type asked (none given: background music, 0), a page of MUSIC_PAGE each. */
    void music(HttpExchange ex, Map<String, String> form) throws IOException {
        int type = num(form, "type", 0);
        List<Map<String, Object>> clips = Json.list(new File(data, "music.json")).stream()
                .filter(c -> lng(c, "type") == type).collect(Collectors.toList());
        int page = Math.max(num(form, "page", 1), 1);
        List<Object> contents = new ArrayList<>();
        for (Map<String, Object> c : page(clips, (page - 1) * MUSIC_PAGE + 1, MUSIC_PAGE)) {
            Map<String, Object> clip = Json.obj("name", str(c, "name"), "category", str(c, "category"),
                    "categoryId", lng(c, "categoryId"), "duration", lng(c, "duration"), "label", str(c, "label"),
                    "composer", str(c, "composer"), "filePath", Json.base(ex) + "/sounds/" + lng(c, "keyId") + "/" + c.get("file"),
                    "demoPath", url(ex, c.getOrDefault("demo", c.get("file"))), "purchase", Boolean.TRUE.equals(c.get("purchase")),
                    "size", encrypted((int) lng(c, "keyId"), bytes(file(c.get("file")))).length, "keyId", lng(c, "keyId"));
            contents.add(clip);
        }
        Json.send(ex, ok("locale", form.getOrDefault("lang", "ENU"), "publishDate",
                new File(data, "music.json").lastModified(), "totalSize", clips.size(), "pageSize", MUSIC_PAGE,
                "contents", contents));
    }

    /** A sound clip's download, /sounds/<keyId>/<file>: the file encrypted as the app decrypts that clip. */
    void sound(HttpExchange ex, Map<String, String> form) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/", 4);
        byte[] body = bytes(file(path[3]));
        if (body == null) {
            Json.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Json.send(ex, 200, "audio/mpeg", encrypted(Integer.parseInt(path[2]), body));
    }

    /** AES/CBC/PKCS5 with the app's key and IV for that mode (app.preview.crypto.AesUtil, as decryptFile reads it). */
    static byte[] encrypted(int mode, byte[] plain) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesUtil.getKey(mode), "AES"), AesUtil.getIv(mode));
            return cipher.doFinal(plain);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The privacy policy's date: the day its page in the data folder was last changed; refreshed weekly. */
    void privacyPolicy(HttpExchange ex, Map<String, String> form) throws IOException {
        String date = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US)
                .format(new java.util.Date(new File(data, "gdpr/privacy-policy.html").lastModified()));
        Json.send(ex, Json.obj("LastModifiedDate", date, "RefreshDays", 7));
    }

    /** Feedback (a multipart form): its fields and attachments stored under run/feedback/<n>/. */
    synchronized void feedback(HttpExchange ex, Map<String, String> form) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            Json.send(ex, 400, "application/json", "{\"status\":\"ERROR\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Json.body(ex);
        File dir = new File(run, "feedback/" + System.currentTimeMillis());
        for (int n = 1; dir.exists(); n++) dir = new File(run, "feedback/" + System.currentTimeMillis() + "-" + n);
        dir.mkdirs();
        Properties fields = new Properties();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                Files.write(new File(dir, new File(fileName).getName()).toPath(), content);
                fields.setProperty(name + "." + new File(fileName).getName(), Integer.toString(content.length));
            } else if (name != null) {
                fields.setProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "fields.properties"))) {
            fields.store(out, "feedback fields; attachments as name.file = bytes");
        }
        Json.send(ex, Json.obj("status", "OK"));
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"") + 1;
        if (i == 0) return null;
        return head.substring(i + key.length() + 2, head.indexOf('"', i + key.length() + 2));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
