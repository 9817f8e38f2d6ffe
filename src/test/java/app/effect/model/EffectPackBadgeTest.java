package app.effect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import app.clip.fx.VpTrack;
import app.editor.items.PhotoUnit;
import app.net.fonts.ApiTask;
import app.net.fonts.DeviceRegisterTask;
import app.net.fonts.EffectsPackRequest;
import app.network.NetworkInitCallback;
import app.network.NetworkManager;

import com.sun.net.httpserver.HttpServer;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;
import com.torletro.service.VideoConverterService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

/** The effect-pack version check that App.onCreate sends, and the new badge it lights in the editor. */
@RunWith(RobolectricTestRunner.class)
public class EffectPackBadgeTest {
    /** The content server stand-in, up before Robolectric creates the app (a class rule runs outside the test's sandbox). */
    @ClassRule
    public static final ExternalResource SERVER = new ExternalResource() {
        private HttpServer http;

        @Override
        protected void before() throws Throwable {
            for (int i = 0; http == null; i++) {
                try {
                    http = server.Main.start(8080, new File("stubs/server/data"), Files.createTempDirectory("server-run").toFile());
                } catch (BindException e) {
                    if (i == 600) throw e;
                    Thread.sleep(100);
                }
            }
        }

        @Override
        protected void after() {
            http.stop(0);
        }
    };

    @Test
    public void versionCheckSentAtStartLightsTheEditButtonsNewBadge() throws Exception {
        // The request queue is process-wide: earlier tests' chains ended with their main loopers and left it busy.
        // As in a fresh process, it runs this start's version check (the last one queued), after the device register.
        NetworkManager manager = NetworkManager.getInstance();
        ApiTask check = null;
        synchronized (manager) {
            for (ApiTask task : manager.taskQueue) {
                if (task instanceof EffectsPackRequest) check = task;
            }
            manager.taskQueue.clear();
            manager.state = NetworkManager.State.READY;
            manager.initResponse = null;
            manager.initTask = new DeviceRegisterTask(App.getAppContext(), manager, new NetworkInitCallback(manager, App.getAppContext()));
        }
        assertNotNull(check);
        manager.addTask(check);

        VideoConverterService converter = Robolectric.buildService(VideoConverterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getAppContext(), VideoConverterService.class), converter.onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "Badge");
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity activity = editor.get();
        EditorHost.drain(5, 100, 300);
        activity.onBackPressed();
        VpTrack video = activity.editorPanel.videoTrack;
        video.insertUnit(new PhotoUnit(false, "sky.jpg", 5_000_000L, "7", "/sdcard/DCIM/sky.jpg", "image/jpeg", true, 640, 480, 0), 0);
        EditorHost.drain(5, 100, 300);
        // The user picks the clip once the version check has been answered (the queue has run to its end).
        EditorHost.waitFor(() -> manager.state == NetworkManager.State.READY);
        video.getContentLayout().getChildAt(0).performClick();
        EditorHost.drain(5, 100, 300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_edit_new).getVisibility());
        editor.pause().stop().destroy();
    }
}
