package com.torletro.powerdirector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import app.editor.items.ColorPresetItem;
import app.iap.TemplateParser;
import app.network.ContentServerRule;
import app.project.ui.ProjectManager;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.service.VideoConverterService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The editor's colour preset tab, over the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditorColorPresetTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private static void drain() throws Exception {
        for (int i = 0; i < 8; i++) {
            ProjectManager.EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void colourTabListsTheServersPresetAndItsDownloadUnpacksIt() throws Exception {
        VideoConverterService converter = Robolectric.buildService(VideoConverterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getAppContext(), VideoConverterService.class), converter.onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "My Video");
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        drain();
        activity.findViewById(R.id.tab_color_preset).performClick();
        drain();
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        ColorPresetItem warm = (ColorPresetItem) grid.getAdapter().getItem(0);
        assertEquals("Warm", warm.getTitle());
        assertFalse(warm.isPresetDownloaded());

        // Tap → the preset's download dialog → OK → the mobile-data warning → OK.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        drain();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.btnOkText) != null) {
                f.getView().findViewById(R.id.btnOkText).performClick();
            }
        }
        drain();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
                ((AlertDialog) ((DialogFragment) f).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        drain();
        drain();
        assertTrue(warm.isPresetDownloaded());
        // Unpacked under the colour preset folder as the server holds it.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/colorpresets/warm/sunset/effects.json").toPath()),
                Files.readAllBytes(new File(TemplateParser.getTempDir(), "warm/sunset/effects.json").toPath()));
    }
}
