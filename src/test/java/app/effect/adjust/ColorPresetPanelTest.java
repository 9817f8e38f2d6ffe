package app.effect.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.clip.fx.VpTrack;
import app.diagnostics.Size;
import app.editor.EventBus;
import app.editor.items.VideoItem;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.ui.colorpreset.ColorPresetGroupItem;
import app.ui.colorpreset.ColorPresetItem2;
import feature.badge.NewFeatureTracker;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The colour adjustment panel's preset list: the shipped presets, and one applied to the clip. */
@RunWith(RobolectricTestRunner.class)
public class ColorPresetPanelTest {
    @Rule
    public final EditorHost host = new EditorHost();
    private EditorActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openEditor() {
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.mountStorage();
        ProjectManager.getInstance().ensureProjectDir();
        app.iap.BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        activity = host.open(EditorHost.newProject("Colours")).get();
        idle();
        activity.onBackPressed(); // closes the media library a new project opens with
        idle();
    }

    @After
    public void leaveEditor() {
        // The GL limit is process-wide: leave it as found.
        app.iap.BitmapUtil.maxTextureSize = -1;
    }

    private EffectAdjustFragment shown() {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof EffectAdjustFragment) {
                return (EffectAdjustFragment) f;
            }
        }
        return null;
    }

    /** The caption of the preset list's entry at that position (a group's or a preset's). */
    private static String caption(EffectAdjustFragment panel, int position) {
        Object item = panel.presetAdapter.getItem(position);
        return item instanceof ColorPresetGroupItem ? ((ColorPresetGroupItem) item).getPreset().getCaption()
                : ((ColorPresetItem2) item).getPreset().getCaption();
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A clip on the video track, and its Edit → Color adjustment → the preset tab. */
    private EffectAdjustFragment openPresetTab(VpTrack track) {
        // The colour presets' new-feature highlight is already seen (its first sight opens the group
        // of the new presets instead).
        new NewFeatureTracker().markSeen(NewFeatureTracker.Feature.COLOR);
        return openPresetTabUnmarked(track);
    }

    private EffectAdjustFragment openPresetTabUnmarked(VpTrack track) {
        track.insertUnit(new VideoItem(false, "clip.mp4", 4_000_000L, "-1", "/sdcard/DCIM/clip.mp4",
                "video/avc", false, true, true, 1280, 720, Size.getEmpty(), 0), 0);
        idle();
        track.getContentLayout().getChildAt(0).performClick();
        activity.findViewById(R.id.btn_edit).performClick();
        idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "[AID]FloatingMenu_" + activity.getString(R.string.menu_color_adj),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
        EffectAdjustFragment panel = shown();
        panel.getView().findViewById(R.id.btn_effect_color_preset).performClick();
        idle();
        return panel;
    }

    @Test
    public void shippedPresetFromTheColourPanelColoursTheClipIsSavedAndUndone() throws Exception {
        VpTrack track = activity.editorPanel.videoTrack;
        EffectAdjustFragment panel = openPresetTab(track);
        // Get more, Original, then the shipped groups.
        assertEquals(6, panel.presetAdapter.getItemCount());
        assertEquals(activity.getString(R.string.ColorPreset_Artistic), caption(panel, 2));
        assertEquals(activity.getString(R.string.ColorPreset_Food), caption(panel, 5));
        RecyclerView list = panel.getView().findViewById(R.id.colorPresetLists);
        tap(list, 3); // Portrait opens into its presets
        assertEquals(activity.getString(R.string.ColorPreset_Portrait_Cool), caption(panel, 7));
        tap(list, 7);
        activity.findViewById(R.id.session_btn_apply).performClick();
        idle();
        assertEquals("ColorPreset_Portrait_Cool", ((Clip) track.getUnitAt(0).getTimelineClip()).getColorPreset().effect.getName());

        activity.findViewById(R.id.btn_save).performClick();
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        idle();
        File file = new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), activity.projectInfo.getFilename());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("ColorPreset_Portrait_Cool", saved.getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit")
                .getJSONObject(0).getJSONObject("timelineClip").getJSONObject("ColorPreset").getJSONObject("glfx").getString("name"));

        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        idle();
        assertEquals("Default", ((Clip) track.getUnitAt(0).getTimelineClip()).getColorPreset().effect.getName());
    }

    @Test
    public void theFirstSightOfThePresetTabOpensFoodOnItsNewPreset() {
        EffectAdjustFragment panel = openPresetTabUnmarked(activity.editorPanel.videoTrack);
        // Food holds the presets new in this version (tier 4): it is open, on its first one.
        assertEquals(18, panel.presetAdapter.getItemCount());
        assertEquals(activity.getString(R.string.ColorPreset_Food_Cake), caption(panel, 6));
        assertEquals(activity.getString(R.string.ColorPreset_Food_Cake), panel.presetAdapter.selectedPreset.getPreset().getCaption());
        // Seen now: later opens select the clip's own preset.
        assertFalse(new NewFeatureTracker().isUnseen(NewFeatureTracker.Feature.COLOR));
    }

    @Test
    public void aLoneMinusLeftInAnAdjustFieldGivesBackItsValue() {
        EffectAdjustFragment panel = openPresetTab(activity.editorPanel.videoTrack);
        panel.getView().findViewById(R.id.btn_effect_color_adjust).performClick();
        idle();
        EditText field = panel.getView().findViewById(R.id.ea_widget_parameter_edit);
        String value = field.getText().toString();
        field.requestFocus();
        field.setText("-"); // the field's filter lets a lone minus stand, to start a negative number
        field.clearFocus();
        idle();
        assertEquals(value, field.getText().toString());
    }

    @Test
    public void aLoneMinusLeftAfterANewValueGivesBackTheNewValue() {
        EffectAdjustFragment panel = openPresetTab(activity.editorPanel.videoTrack);
        panel.getView().findViewById(R.id.btn_effect_color_adjust).performClick();
        idle();
        EditText field = panel.getView().findViewById(R.id.ea_widget_parameter_edit);
        field.requestFocus();
        field.setText("12");
        field.clearFocus();
        idle();
        field.requestFocus();
        field.setText("-");
        field.clearFocus();
        idle();
        assertEquals("12", field.getText().toString());
    }

    @Test
    public void getMoreInTheColourPanelOpensTheColourPresetTabAndBackReturnsToThePanel() throws Exception {
        EffectAdjustFragment panel = openPresetTab(activity.editorPanel.videoTrack);
        tap((RecyclerView) panel.getView().findViewById(R.id.colorPresetLists), 0); // Get more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shown());
        assertTrue(activity.activeStage instanceof EditorActivity.ColorPresetTab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.library_rooms).getVisibility());

        activity.onBackPressed();
        idle();
        assertNull(activity.activeStage);
        assertNotNull(shown());

        // Back closes the panel and lets the clip go; Ctrl+5 opens the page with no clip to return to.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertNull(activity.getCurrentView());
        for (int key : new int[] {KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_5}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125)); // the keys' window
        EditorHost.waitFor(() -> activity.activeStage instanceof EditorActivity.ColorPresetTab);
        activity.onBackPressed();
        idle();
        assertNull(activity.activeStage);
        assertNull(shown());
        // A tap on the clip selects it (its pop closed a colour panel never shown, and threw).
        View clip = activity.editorPanel.videoTrack.getContentLayout().getChildAt(0);
        clip.performClick();
        idle();
        assertTrue(clip.isSelected());
        assertNull(shown());
    }
}
