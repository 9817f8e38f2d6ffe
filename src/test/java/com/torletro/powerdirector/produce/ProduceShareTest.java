package com.torletro.powerdirector.produce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.copyright.CopyrightHelper;
import app.editor.preview.PreviewPlayTest;
import app.editor.preview2.ClipToolsTest;
import app.iap.TextFitUtil;
import app.produce2.ProduceDialogBase;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.ui.dialog.UpgradeDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** The share step: a produced movie handed on from the produce screen's Facebook and YouTube panels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProduceShareTest.MediaScanner.class, ClipToolsTest.SurfaceEncoder.class, ClipToolsTest.SurfaceEgl.class,
        PreviewPlayTest.FramedExtractor.class})
public class ProduceShareTest {
    /** The host's media scanner: a scanned file gets the URI of its MediaStore row, a missing one none. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner extends ShadowMediaScannerConnection {
        static final Uri ROW = Uri.parse("content://media/external/video/media/41");

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, new File(path).isFile() ? ROW : null);
            }
        }
    }

    /** The timeline's track layout set, as the editor sets it before a project is saved or read. */
    @Rule
    public final EditorHost host = new EditorHost();

    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        ProduceMovieTest.codecs();
        // The device has the Facebook app, which takes videos sent to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        packages.addActivityIfNotPresent(facebook);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(facebook, send);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The Facebook panel's Next, the watermark offer answered with its cancel (keep the watermark). */
    private static void upload(ProduceActivity produce, ProduceDialogBase panel) throws Exception {
        TextFitUtil.lastClickTime = 0;
        panel.rootView.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = produce.getFragmentManager().getFragments();
        Fragment upgrade = shown.get(shown.size() - 1);
        assertTrue(upgrade instanceof UpgradeDialog);
        upgrade.getView().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The produce screen of a one-clip project, its panel (1 Facebook, 2 YouTube) opened and asked
     * to upload: the movie is produced, and the produced dialog's button shares it. Then the panel
     * is asked again.
     */
    private static void uploadTwice(int index, String output, Consumer<ProduceActivity> shared) throws Exception {
        ClipInfo info = EditorHost.saveProject("Beach", 2_000_000L, PreviewPlayTest.clip("beach.mp4", (byte) 1));
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), ProduceActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info);
        ProduceActivity produce = Robolectric.buildActivity(ProduceActivity.class, next).setup().get();
        waitFor(() -> produce.panelList.size() > index);
        ProduceDialogBase panel = produce.panelList.get(index);
        panel.rootView.findViewById(R.id.panel_title).performClick();

        upload(produce, panel);
        // The copyright reminder, answered with its tip box cleared: it is not shown again.
        Fragment reminder = produce.getFragmentManager().findFragmentByTag("CopyrightReminder");
        assertTrue(reminder instanceof CopyrightHelper.ReminderDialog);
        reminder.getView().findViewById(R.id.ok_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(output, produce.outputFile.getName());
        View produced = produce.progressDialog.getView();
        waitFor(() -> produced.findViewById(R.id.btn_ok).isEnabled());
        assertTrue(produce.outputFile.length() > 0);
        produced.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shared.accept(produce);

        // Asked again, the movie of this session is not produced again: it is scanned and shared.
        upload(produce, panel);
        shared.accept(produce);
    }

    @Test
    public void facebookPanelSendsTheProducedMovieToFacebook() throws Exception {
        uploadTwice(1, "Beach_facebook_MEDIUM_FR30.mp4", produce -> {
            ShadowActivity.IntentForResult chooser = shadowOf(produce).getNextStartedActivityForResult();
            assertEquals(100, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/mp4", send.getType());
            assertEquals("com.facebook.katana", send.getPackage());
            assertEquals(MediaScanner.ROW, send.getParcelableExtra(Intent.EXTRA_STREAM));
        });
    }

    /** Without the YouTube app the YouTube panel says so and shares nothing. */
    @Test
    public void youtubePanelWithoutTheAppSharesNothing() throws Exception {
        uploadTwice(2, "Beach_youtube_MEDIUM_FR30.mp4", produce -> {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.package_youtube_is_not_found),
                    ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            assertNull(shadowOf(produce).getNextStartedActivityForResult());
        });
    }
}
