package app.network;

import app.net.fonts.DeviceRegisterTask;
import app.net.fonts.NoticeTask;

import com.sun.net.httpserver.HttpServer;
import com.torletro.powerdirector.App;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

import server.Main;

/**
 * Starts the server stand-ins (server.Main) in-process on 127.0.0.1:8080, where the app's settings point
 * (waiting while another run holds the port), with the data folder of the tree and a fresh run folder. The
 * content-server domains an earlier test's init answer installed are pointed at it as its own init answer
 * does, and restored after the test. The app's two request queues start as in a fresh process (an earlier
 * test's chain ends with its main looper, leaving its queue busy): empty, not registered.
 */
public class ContentServerRule extends ExternalResource {
    public HttpServer server;
    public String base;
    /** What the server wrote (download counts, feedback, uploads). */
    public File run;
    private String[] domains;

    @Override
    protected void before() throws Throwable {
        run = Files.createTempDirectory("server-run").toFile();
        for (int i = 0; server == null; i++) {
            try {
                server = Main.start(8080, new File("stubs/server/data"), run);
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        domains = new String[] {NetworkManager.sUriDomain, NetworkManager.sAdUriDomain, NetworkManager.sCapDomain,
                NetworkManager.sTestServiceDomain, NetworkManager.sPreviewDomain, NetworkManager.sUnoDomain};
        NetworkManager.sUriDomain = base;
        NetworkManager.sPreviewDomain = base;
        fresh(NetworkManager.getInstance());
        fresh(NetworkManager.getSecondaryInstance());
    }

    private static void fresh(NetworkManager manager) {
        synchronized (manager) {
            manager.taskQueue.clear();
            manager.state = NetworkManager.State.READY;
            manager.initResponse = null;
            manager.regTask = null;
            manager.initTask = new DeviceRegisterTask(App.getAppContext(), manager,
                    new NetworkInitCallback(manager, App.getAppContext()));
        }
        NoticeTask.cache = null;
    }

    @Override
    protected void after() {
        server.stop(0);
        NetworkManager.sUriDomain = domains[0];
        NetworkManager.sAdUriDomain = domains[1];
        NetworkManager.sCapDomain = domains[2];
        NetworkManager.sTestServiceDomain = domains[3];
        NetworkManager.sPreviewDomain = domains[4];
        NetworkManager.sUnoDomain = domains[5];
    }
}
