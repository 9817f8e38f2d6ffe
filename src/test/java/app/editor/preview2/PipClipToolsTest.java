package app.editor.preview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.clip.fx.TimelineTrack;
import app.editor.EventBus;
import app.editor.items.ColorItem;
import app.editor.items.PhotoUnit;
import app.editor.items.StickerItem2;
import app.effect.adjust.EffectAdjustFragment;
import app.project.ui.ProjectManager;
import app.timeline.TimelineEditor;
import app.timeline.CanvasSettings;
import app.timeline.MediaClip2;
import app.ui.dialog.FadeDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;
import feature.badge.NewFeatureTracker;

import glfx.param.SelectionParam;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



/** The edit menu of a PiP photo: opacity, blending, fade and flip, each saved with the project. */
@RunWith(RobolectricTestRunner.class)
public class PipClipToolsTest {
    @Rule
    public final EditorHost host = new EditorHost();
    private EditorActivity activity;
    private TimelineTrack pip;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaClip2 clip() {
        return (MediaClip2) pip.getUnitAt(0).getTimelineClip();
    }

    private void undo() {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        idle();
    }

    /** Saves the project with the Save button and reads the PiP photo's unit from the file. */
    private JSONObject savedUnit() throws Exception {
        return EditorHost.save(activity).getJSONArray("tracks")
                .getJSONObject(TimelineEditor.getPipId(0)).getJSONArray("timelineUnit").getJSONObject(0);
    }

    /** Opens the selected clip's edit menu and picks the item with the given label. */
    private void pick(String label) {
        activity.findViewById(R.id.btn_edit).performClick();
        idle();
        EditorHost.menuItem(activity, label).performClick();
        idle();
    }

    @Before
    public void openEditorWithAPipPhoto() {
        // The host's part: storage granted and mounted, the converter service bound.
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.mountStorage();
        ProjectManager.getInstance().ensureProjectDir();
        activity = host.open(EditorHost.newProject("Layers")).get();
        idle();
        activity.onBackPressed(); // closes the media library a new project opens with
        idle();
        pip = activity.editorPanel.pipTracks.get(0);
        pip.insertUnit(new PhotoUnit(true, "sky.jpg", 5_000_000L, "7", "/sdcard/DCIM/sky.jpg", "image/jpeg", true,
                640, 480, 0), 0);
        idle();
        pip.getContentLayout().getChildAt(0).performClick(); // a tap selects the clip
        idle();
    }

    @Test
    public void opacityPanelDragSetsTheOpacityAndUndoRestoresIt() throws Exception {
        pick("Opacity");
        View panel = activity.findViewById(R.id.editor_opacity_control_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A tap at 60 % of the upright bar's height (minimum at the bottom) gives 35 %.
        View bar = panel.findViewById(R.id.session_opacity_seek_bar);
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, bar.getHeight() * 0.6f, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, bar.getHeight() * 0.6f, 0));
        idle();
        assertEquals(0.35f, clip().getOpacity(), 0.001f);

        panel.findViewById(R.id.session_btn_back).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(activity.taskStack.isEmpty());
        assertEquals(0.35, savedUnit().getJSONObject("timelineClip").getDouble("opacity"), 0.001);
        undo();
        assertEquals(1f, clip().getOpacity(), 0.001f);
    }

    @Test
    public void blendingPanelAppliesTheTappedModeAndUndoRestoresNormal() throws Exception {
        pick("Blending");
        View panel = activity.findViewById(R.id.editor_blending_control_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The third preset of the fragment's list is Multiply (mode 19).
        RecyclerView presets = (RecyclerView) activity.findViewById(R.id.blendingPresetLists);
        presets.getChildAt(2).performClick();
        idle();
        panel.findViewById(R.id.session_btn_back).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(19, mode(clip()));
        assertTrue(savedUnit().getJSONObject("timelineClip").has("BlendingEffect"));

        undo();
        assertEquals(0, mode(clip()));
    }

    @Test
    public void flipMirrorsThePipPhotoInItsEditor() throws Exception {
        pick("Flip");
        assertEquals(2, pip.getUnitAt(0).getUserRotate());
        assertEquals(2, savedUnit().getInt("UserRotate"));
    }

    /** A finger taps the preview at the given share of its size, through the window's root. */
    private void tapPreview(float x, float y) {
        View movie = activity.findViewById(R.id.movie_view);
        int[] at = new int[2];
        movie.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * action, action,
                    at[0] + movie.getWidth() * x, at[1] + movie.getHeight() * y, 0));
        }
        idle();
    }

    @Test
    public void tappingThePipPhotoInThePreviewLeavesThePlayheadWhereItStands() throws Exception {
        activity.editorPanel.seekTo(1_500_000L);
        idle();
        tapPreview(0.02f, 0.02f); // beside the photo: the selection goes
        EditorHost.waitFor(() -> activity.editorPanel.getSelectedUnit() == null);
        tapPreview(0.5f, 0.5f); // on the photo, in the middle of the frame: the tracks go to its view at the playhead
        assertEquals(1_500_000L, activity.editorPanel.playbackClock.getPlayheadTime());
    }

    @Test
    public void aPipColourBoardGetsThePipColourMenu() {
        pip.appendUnit(new ColorItem(true, new CanvasSettings(0xFF2060C0)), -1);
        idle();
        pip.getContentLayout().getChildAt(1).performClick();
        pick("Opacity");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_opacity_control_panel).getVisibility());
    }

    private static int mode(MediaClip2 clip) {
        return ((SelectionParam) clip.getBlendingEffect().effect.getParameter("IDS_Tr_Param_Blending_Mode")).getSelectedIndex();
    }

    @Test
    public void fadeDialogTurnsFadeInOnAndUndoTakesItBack() throws Exception {
        pick("Fade");
        FadeDialog dialog = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof FadeDialog) {
                dialog = (FadeDialog) f;
            }
        }
        dialog.getDialog().findViewById(R.id.applyFadeIn).performClick();
        dialog.getDialog().findViewById(R.id.apply).performClick();
        idle();
        assertTrue(clip().isNeedApplyFadeIn());
        assertFalse(clip().isNeedApplyFadeOut());
        assertTrue(savedUnit().getJSONObject("timelineClip").getBoolean("needApplyFadeIn"));

        undo();
        assertFalse(clip().isNeedApplyFadeIn());
    }

    @Test
    public void colourPresetAppliedFromAPipPhotoReachesTheOtherPipPhotoButNotTheSticker() throws Exception {
        pip.appendUnit(new PhotoUnit(true, "sea.jpg", 5_000_000L, "8", "/sdcard/DCIM/sea.jpg", "image/jpeg", true,
                640, 480, 0), -1);
        pip.appendUnit(new StickerItem2(true, "/sdcard/stickers", "star.png", 0.5f, 0.5f, 0, 0, 1f, 0f, "star", "Star"), -1);
        idle();
        pip.getContentLayout().getChildAt(0).performClick();
        idle();
        app.iap.BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        // The colour presets' new-feature highlight is already seen (its first sight opens the group
        // of the new presets instead).
        new NewFeatureTracker().markSeen(NewFeatureTracker.Feature.COLOR);
        try {
            pick(activity.getString(R.string.menu_color_adj));
            EffectAdjustFragment panel = (EffectAdjustFragment) activity.getFragmentManager()
                    .findFragmentByTag(EffectAdjustFragment.class.getName());
            panel.getView().findViewById(R.id.btn_effect_color_preset).performClick();
            idle();
            RecyclerView list = panel.getView().findViewById(R.id.colorPresetLists);
            list.findViewHolderForAdapterPosition(3).itemView.performClick(); // Portrait opens into its presets
            idle();
            list.findViewHolderForAdapterPosition(7).itemView.performClick();
            idle();
            activity.findViewById(R.id.session_btn_apply).performClick();
            idle();
        } finally {
            app.iap.BitmapUtil.maxTextureSize = -1;
        }
        // Apply sets the preset on every clip of the selected clip's PiP track except the sticker.
        assertEquals("ColorPreset_Portrait_Cool", clip().getColorPreset().effect.getName());
        assertEquals("ColorPreset_Portrait_Cool", ((MediaClip2) pip.getUnitAt(1).getTimelineClip()).getColorPreset().effect.getName());
        MediaClip2 sticker = (MediaClip2) pip.getUnitAt(2).getTimelineClip();
        assertTrue(sticker.isSticker());
        assertTrue(sticker.getColorPreset() == null || !"ColorPreset_Portrait_Cool".equals(sticker.getColorPreset().effect.getName()));
    }
}
