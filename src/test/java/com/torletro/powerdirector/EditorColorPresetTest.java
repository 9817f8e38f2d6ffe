package com.torletro.powerdirector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import app.clip.fx.VpTrack;
import app.diagnostics.Size;
import app.editor.items.ColorPresetItem;
import app.editor.items.VideoItem;
import app.effect.adjust.EffectAdjustFragment;
import app.iap.BitmapUtil;
import app.iap.TemplateParser;
import app.network.ContentServerRule;
import app.network.NetworkManager;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import feature.badge.NewFeatureTracker;

import com.torletro.powerdirector.DRA140414_02.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The editor's colour preset tab, over the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditorColorPresetTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();
    @Rule
    public final EditorHost host = new EditorHost();

    private static void drain() throws Exception {
        EditorHost.drain(8, 100, 300);
    }

    /** A new project's editor (the host binds the converter and grants storage). */
    private EditorActivity openEditor(String name) throws Exception {
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity activity = host.open(EditorHost.newProject(name)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        drain();
        return activity;
    }

    /** The device's GL limit a test set is process-wide: leave it as found. */
    @After
    public void resetTextureSize() {
        BitmapUtil.maxTextureSize = -1;
    }

    /** The presets come from the server: waits for its answers (the request queue at rest, the grid filled), however long they take. */
    private static void presetsListed(EditorActivity activity) throws Exception {
        EditorHost.waitFor(() -> NetworkManager.getInstance().state == NetworkManager.State.READY
                && ((AdapterView<?>) activity.findViewById(R.id.library_gridview)).getAdapter().getCount() > 0);
        drain();
    }

    /** Tap on the grid's first preset → its download dialog → OK → the mobile-data warning → OK. */
    private static void download(EditorActivity activity, AdapterView<?> grid) throws Exception {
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
        // The download starts once the warning has gone, and is unpacked on the download queue: wait until it is there and the queue at rest.
        EditorHost.waitFor(() -> grid.getAdapter().getCount() > 0 && ((ColorPresetItem) grid.getAdapter().getItem(0)).isPresetDownloaded()
                && NetworkManager.getSecondaryInstance().state == NetworkManager.State.READY);
        drain();
        drain();
    }

    @Test
    public void colourTabListsTheServersPresetAndItsDownloadUnpacksIt() throws Exception {
        EditorActivity activity = openEditor("My Video");
        activity.findViewById(R.id.tab_color_preset).performClick();
        presetsListed(activity);
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        ColorPresetItem warm = (ColorPresetItem) grid.getAdapter().getItem(0);
        assertEquals("Warm", warm.getTitle());
        assertFalse(warm.isPresetDownloaded());

        download(activity, grid);
        assertTrue(warm.isPresetDownloaded());
        // Unpacked under the colour preset folder as the server holds it.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/colorpresets/warm/sunset/effects.json").toPath()),
                Files.readAllBytes(new File(TemplateParser.getTempDir(), "warm/sunset/effects.json").toPath()));    }

    @Test
    public void presetAddedFromTheColourTabColoursTheSelectedClipAndIsSaved() throws Exception {
        EditorHost.mountStorage();
        ProjectManager.getInstance().ensureProjectDir();
        BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        EditorActivity activity = openEditor("Tinted");
        activity.onBackPressed(); // closes the media library a new project opens with
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(new VideoItem(false, "clip.mp4", 4_000_000L, "-1", "/sdcard/DCIM/clip.mp4", "video/avc",
                false, true, true, 1280, 720, Size.getEmpty(), 0), 0);
        drain();
        track.getContentLayout().getChildAt(0).performClick();
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        activity.findViewById(R.id.tab_color_preset).performClick();
        presetsListed(activity);
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        download(activity, grid);

        // The colour presets' new-feature highlight is already seen (its first sight opens the group
        // of the new presets instead).
        new NewFeatureTracker().markSeen(NewFeatureTracker.Feature.COLOR);
        // The downloaded Warm, tapped, shows its add button; the add opens the clip's colour panel on it.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        View add = grid.getChildAt(0).findViewById(R.id.library_unit_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        drain();
        EffectAdjustFragment panel = (EffectAdjustFragment) activity.getFragmentManager()
                .findFragmentByTag(EffectAdjustFragment.class.getName());
        assertEquals("warm/sunset", panel.presetAdapter.selectedPreset.getPreset().getPresetName());
        activity.findViewById(R.id.session_btn_apply).performClick();
        drain();
        Clip clip = (Clip) track.getUnitAt(0).getTimelineClip();
        assertEquals("ColorPreset1", clip.getColorPreset().effect.getName());
        assertEquals("warm/sunset", clip.getColorPreset().effect.getScriptLocation());

        activity.findViewById(R.id.btn_save).performClick();
        drain();
        File file = new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), activity.projectInfo.getFilename());
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONObject preset = new JSONObject(json).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit")
                .getJSONObject(0).getJSONObject("timelineClip").getJSONObject("ColorPreset").getJSONObject("glfx");
        assertEquals("ColorPreset1", preset.getString("name"));
        assertEquals("warm/sunset", preset.getString("scriptLocation"));
    }
}
