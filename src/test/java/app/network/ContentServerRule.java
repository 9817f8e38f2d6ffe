package app.network;

import app.net.fonts.ApiTask;
import app.net.fonts.DeviceRegisterTask;
import app.net.fonts.InitResponse;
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
 * test's chain ends with its main looper, leaving its queue busy): empty, not registered; after the test
 * they are put back as they were, so no later test's server gets this test's requests.
 */
public class ContentServerRule extends ExternalResource {
    public HttpServer server;
    public String base;
    /** What the server wrote (download counts, feedback, uploads). */
    public File run;
    private String[] domains;
    private final Object[][] managers = new Object[2][];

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
        managers[0] = fresh(NetworkManager.getInstance());
        managers[1] = fresh(NetworkManager.getSecondaryInstance());
    }

    private static Object[] fresh(NetworkManager manager) {
        Object[] was;
        synchronized (manager) {
            was = new Object[] {manager.state, manager.initResponse, manager.regTask, manager.initTask,
                    new java.util.ArrayList<>(manager.taskQueue)};
            manager.taskQueue.clear();
            manager.state = NetworkManager.State.READY;
            manager.initResponse = null;
            manager.regTask = null;
            manager.initTask = new DeviceRegisterTask(App.getAppContext(), manager,
                    new NetworkInitCallback(manager, App.getAppContext()));
        }
        NoticeTask.cache = null;
        return was;
    }

    @SuppressWarnings("unchecked")
    private static void restore(NetworkManager manager, Object[] was) {
        synchronized (manager) {
            manager.taskQueue.clear();
            manager.taskQueue.addAll((java.util.List<ApiTask>) was[4]);
            manager.state = (NetworkManager.State) was[0];
            manager.initResponse = (InitResponse) was[1];
            manager.regTask = (NoticeTask) was[2];
            manager.initTask = (DeviceRegisterTask) was[3];
        }
    }

    @Override
    protected void after() {
        server.stop(0);
        restore(NetworkManager.getInstance(), managers[0]);
        restore(NetworkManager.getSecondaryInstance(), managers[1]);
        NetworkManager.sUriDomain = domains[0];
        NetworkManager.sAdUriDomain = domains[1];
        NetworkManager.sCapDomain = domains[2];
        NetworkManager.sTestServiceDomain = domains[3];
        NetworkManager.sPreviewDomain = domains[4];
        NetworkManager.sUnoDomain = domains[5];
    }
}
