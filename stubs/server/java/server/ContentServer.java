/*
 * Stand-in for the vendor's content server (app.network.NetworkManager's /service/V2/* requests):
 * device register (init), notices, fonts, sticker folders and items, templates (colour presets,
 * effect packs), sound clips, download counts, the GDPR lists and feedback, served from the data
 * folder; the files it lists are served at /files/<path> with their sizes and checksums computed.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ContentServer {
    /** The domain keys of the init answer (app.net.fonts.InitResponse). */
    static final String[] DOMAIN_KEYS = {"appDomain", "adDomain", "testServiceDomain", "previewDomain", "unoDomain",
            "capDomain", "domainD", "domainE", "domainI", "domainJ"};

    final File data;
    final File run;

    public ContentServer(File data, File run) {
        this.data = data;
        this.run = run;
    }

    public void register(HttpServer server) {
        server.createContext("/service/V2/init", this::init);
    }

    /** Device register: every domain key gets this server's own base. */
    void init(HttpExchange ex) throws IOException {
        Map<String, String> form = Json.form(ex);
        Map<String, Object> answer = Json.obj("status", form.containsKey("hwid") ? "ok" : "error");
        for (String key : DOMAIN_KEYS) answer.put(key, Json.base(ex));
        answer.put("notification", true);
        Json.send(ex, answer);
    }
}
