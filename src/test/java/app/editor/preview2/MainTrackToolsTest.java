/*
 * Tests the edit-menu tools on video-track clips and the track audio mixing by driving the real
 * editor's views, dialogs and touch events. Each check then reads the clip model, the timeline and
 * the saved project JSON. Every test starts from the editor that openEditor opens, with the media
 * library closed. A test inserts units at index 0, taps the first one, opens the edit menu and
 * picks a label. Changes are applied by the panel's back button or a dialog's apply button. Undo
 * goes through the event bus, and the main looper is idled after each step so posted UI work has
 * run before the asserts.
 */
package app.editor.preview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import app.clip.fx.VpTrack;
import app.diagnostics.Size;
import app.editor.EventBus;
import app.editor.items.PhotoUnit;
import app.editor.items.VideoItem;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.ui.dialog.AudioMixingDialog;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.TransitionOptionsDialog;
import app.ui.dialog.VolumeDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The edit menu of video-track clips (speed, volume, photo duration) and the audio mixing of the tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape phone
public class MainTrackToolsTest {
    /**
     * The host opens a fresh editor for each test and supplies the helpers used here for saving,
     * finding menu items and putting a finger on a view.
     */
    @Rule
    public final EditorHost host = new EditorHost();
    /**
     * Both fields are set in openEditor; track is the video track that every test edits and reads
     * back.
     */
    private EditorActivity activity;
    private VpTrack track;

    /**
     * Robolectric's main looper only runs posted work when asked to, so every UI step is followed
     * by this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Undo is sent through the bus, then the main looper runs whatever work the undo posted to the
     * UI.
     */
    private void undo() {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        idle();
    }

    @Before
    public void openEditor() {
        // The host's part: storage granted and mounted, the converter service bound.
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.mountStorage();
        ProjectManager.getInstance().ensureProjectDir();
        activity = host.open(EditorHost.newProject("Tools")).get();
        idle();
        activity.onBackPressed(); // closes the media library a new project opens with
        idle();
        track = activity.editorPanel.videoTrack;
    }

    /** Adds a unit to the video track, taps it and picks the item with the given label in its edit menu. */
    private TrackClip pick(Object libraryUnit, String label) {
        // Inserting at 0 makes this unit the first child, so getChildAt(0) and getUnitAt(0)
        // address it. In the duration test, the video and then q are inserted first, so p ends up
        // before q, followed by the video.
        track.insertUnit((app.editor.items.LibraryUnit) libraryUnit, 0);
        idle();
        track.getContentLayout().getChildAt(0).performClick();
        activity.findViewById(R.id.btn_edit).performClick();
        idle();
        EditorHost.menuItem(activity, label).performClick();
        idle();
        return track.getUnitAt(0);
    }

    private static VideoItem video(long durationUs) {
        return new VideoItem(false, "clip.mp4", durationUs, "-1", "/sdcard/DCIM/clip.mp4", "video/avc", false, true,
                true, 1280, 720, Size.getEmpty(), 0);
    }

    /**
     * Returns the first attached fragment of the type, or null when none is attached; the null
     * case is how the mixing test sees that its dialog has closed.
     */
    private <T> T shown(Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void speedPanelSpeedsTheClipUpWithAnEaseInAndUndoTakesItBack() throws Exception {
        TrackClip unit = pick(video(4_000_000L), "Speed control");
        View panel = activity.findViewById(R.id.editor_speed_control_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A tap at a quarter of the upright bar's height picks option 35 of 0..40: 1.95x.
        View bar = panel.findViewById(R.id.session_speed_seek_bar);
        long now = SystemClock.uptimeMillis();
        // Down and up are sent at the same time and point, so the bar sees a tap rather than a
        // drag.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, bar.getHeight() * 0.25f, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, bar.getHeight() * 0.25f, 0));
        shown(SpeedControlFragment.class).getView().findViewById(R.id.easeInSwitch).performClick();
        // Back leaves the speed session; the clip holds the chosen speed once it has closed.
        panel.findViewById(R.id.session_btn_back).performClick();
        idle();

        assertEquals(View.GONE, panel.getVisibility());
        Clip clip = (Clip) unit.getTimelineClip();
        assertEquals(1.95, clip.getSpeedControl().getSpeed(), 0.001);
        assertTrue(clip.getSpeedControl().isEaseIn());
        assertFalse(clip.getSpeedControl().isEaseOut());
        // A faster clip plays in less time, so its end comes before the 4 s it had.
        assertTrue(unit.getEndUs() < 4_000_000L);
        // The speed control is saved under the clip's "sx" object, with its speed and its ease
        // flags.
        JSONObject speed = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit")
                .getJSONObject(0).getJSONObject("timelineClip").getJSONObject("sx");
        assertEquals(1.95, speed.getDouble("speed"), 0.001);
        assertTrue(speed.getBoolean("easeIn"));

        undo();
        // Undo removes the speed control altogether rather than resetting it to 1x, and the clip's
        // end returns to 4 s.
        assertNull(((Clip) track.getUnitAt(0).getTimelineClip()).getSpeedControl());
        assertEquals(4_000_000L, track.getUnitAt(0).getEndUs());
    }

    @Test
    public void volumeDialogSetsVolumeAndFadeInAndUndoTakesThemBack() {
        TrackClip unit = pick(video(6_000_000L), "Volume");
        VolumeDialog dialog = shown(VolumeDialog.class);
        ((SeekBar) dialog.getDialog().findViewById(R.id.volume_seekbar)).setProgress(50);
        dialog.getDialog().findViewById(R.id.fadein_switch).performClick();
        dialog.getDialog().findViewById(R.id.apply).performClick();
        idle();
        // Progress 50 on the volume bar is read as half volume.
        assertEquals(0.5f, unit.getVolume(), 0.001f);
        // With only fade-in switched on, the 6 s clip gets a 2 s fade-in and its fade-out stays at
        // 0.
        assertEquals(2_000_000L, unit.getFadeInDurationUs());
        assertEquals(0L, unit.getFadeOutDurationUs());

        undo();
        assertEquals(1f, track.getUnitAt(0).getVolume(), 0.001f);
        assertEquals(0L, track.getUnitAt(0).getFadeInDurationUs());
    }

    /** Sets the duration dialog's bar (tenths of a second above 0.5 s: 20 is 2.5 s), ticks "all photos" when asked, applies. */
    private void applyDuration(int progress, boolean allPhotos) {
        // Each call reads the dialog that is shown at that moment, so the menu has to have opened
        // it first.
        android.app.Dialog dialog = shown(TransitionOptionsDialog.class).getDialog();
        ((SeekBar) dialog.findViewById(R.id.durationSeekBar)).setProgress(progress);
        if (allPhotos) {
            dialog.findViewById(R.id.applyAllPhotosCheck).performClick();
        }
        dialog.findViewById(R.id.apply).performClick();
        idle();
    }

    /** The video track's units, begin and end each, in ms, once the compose has laid them out. */
    private String layout() throws Exception {
        // Each unit gives "begin-end" in ms, separated by spaces, e.g. "0-3000 3000-8000".
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < track.getUnitCount(); i++) {
            times.append(track.getUnitAt(i).getBeginUs() / 1000).append('-').append(track.getUnitAt(i).getEndUs() / 1000).append(' ');
        }
        return times.toString().trim();
    }

    private void awaitLayout(String expected) throws Exception {
        // Retries for up to 300 rounds of 10 ms, idling the looper each time, because units are
        // laid out after the apply returns. The final assert then reports the last layout if it
        // never matched.
        for (int i = 0; i < 300 && !expected.equals(layout()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, layout());
    }

    @Test
    public void durationDialogGivesPhotosTheirLengthLaysTheClipsAfterThemAndUndoRestoresIt() throws Exception {
        // Two photos, then a 4 s clip; the first photo is tapped and Duration picked.
        track.insertUnit(video(4_000_000L), 0);
        // Each photo starts at 5 s and the video runs 4 s, so the track begins as 0-5000
        // 5000-10000 10000-14000.
        track.insertUnit(new PhotoUnit(false, "q.jpg", 5_000_000L, "2", "/sdcard/DCIM/q.jpg", "image/jpeg", true, 640, 480, 0), 0);
        pick(new PhotoUnit(false, "p.jpg", 5_000_000L, "1", "/sdcard/DCIM/p.jpg", "image/jpeg", true, 640, 480, 0),
                "Duration");
        applyDuration(25, false);
        // Progress 25 is 0.5 s plus 2.5 s, which is 3.0 s. Only the first photo changes (0-3000);
        // q keeps its 5 s (3000-8000), and the clip follows at 8000-12000.
        awaitLayout("0-3000 3000-8000 8000-12000");

        // 7.0 s for all photos (the photo is still selected): each photo is 7 s and the clip follows them.
        activity.findViewById(R.id.btn_edit).performClick();
        idle();
        EditorHost.menuItem(activity, "Duration").performClick();
        idle();
        applyDuration(65, true);
        // Progress 65 is 0.5 s plus 6.5 s, which is 7.0 s for both photos: 0-7000 and 7000-14000,
        // and the 4 s clip follows at 14000-18000.
        awaitLayout("0-7000 7000-14000 14000-18000");
        org.json.JSONArray saved = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit");
        // The saved begin and end times must match the live ones for all three units, so the save
        // reflects the laid-out times.
        for (int i = 0; i < 3; i++) {
            assertEquals(track.getUnitAt(i).getBeginUs(), saved.getJSONObject(i).getLong("beginUs"));
            assertEquals(track.getUnitAt(i).getEndUs(), saved.getJSONObject(i).getLong("endUs"));
        }

        // Undo takes back only the last change, the "all photos" apply, so the single-photo 3 s
        // layout returns and not the original 5 s one.
        undo();
        awaitLayout("0-3000 3000-8000 8000-12000");
    }

    @Test
    public void soundMixingSetsATrackVolumeAndCtrl0OpensItAgain() throws Exception {
        // The settings button opens a popup window, not a fragment, so its content view is read
        // from the application's latest popup.
        EditorHost.fingerOn(activity.getWindow().getDecorView(), activity.findViewById(R.id.btn_setting));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditorHost.fingerOn(menu.getRootView(), menu.findViewById(R.id.item_setting_sound_mixing));
        // Columns: the video track, two PiP tracks (hidden: this device has no PiP), two audio tracks; each shown slider
        // lies in the window, topmost under a finger.
        android.app.Dialog dialog = shown(AudioMixingDialog.class).getDialog();
        View root = dialog.getWindow().getDecorView();
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.audioMixingSection_volume_control_container);
        int shown = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View bar = rows.getChildAt(i).findViewById(R.id.audioMixing_seekBar);
            if (bar.isShown()) {
                shown++;
                int[] at = new int[2];
                bar.getLocationInWindow(at);
                assertTrue("slider " + i + " at " + at[0] + "," + at[1] + " " + bar.getWidth() + "x" + bar.getHeight() + " of "
                        + root.getWidth() + "x" + root.getHeight(), bar.getWidth() >= 40 && bar.getHeight() >= 100 && at[0] >= 0
                        && at[1] >= 0 && at[0] + bar.getWidth() <= root.getWidth() && at[1] + bar.getHeight() <= root.getHeight());
                // The finger at the slider's centre must land on the slider itself, not on a view
                // drawn above it.
                EditorHost.assertTopmost(root, bar, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f);
            }
        }
        // Three sliders are visible, because the two hidden columns are skipped by isShown.
        assertEquals(3, shown);
        // A finger on the master slider moves until its field reads 70.
        View master = rows.getChildAt(0);
        EditText masterField = (EditText) master.findViewById(R.id.audioMixing_editText);
        assertEquals("100", masterField.getText().toString());
        View bar = master.findViewById(R.id.audioMixing_seekBar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Starts at the slider's centre, where the field reads 100 when the dialog opens.
        float x = at[0] + bar.getWidth() / 2f;
        int y = at[1] + bar.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 0; !"70".equals(masterField.getText().toString()) && step < bar.getHeight(); step++) {
            // Moves one pixel per step, down while the value is above 70 and up while it is below.
            // The loop is limited to the bar's height in steps, so it ends even if 70 is never
            // reached.
            y += Integer.parseInt(masterField.getText().toString()) > 70 ? 1 : -1;
            // Event times rise with each step so the slider sees a continuing drag.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + step, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals("70", masterField.getText().toString());
        assertEquals(70, ((SeekBar) bar).getProgress());
        // The last audio track's field takes 40.
        EditText secondAudio = (EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.audioMixing_editText);
        assertEquals("100", secondAudio.getText().toString());
        // Typing into the field sets the slider's progress directly, without any touch.
        secondAudio.setText("40");
        assertEquals(40, ((SeekBar) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.audioMixing_seekBar)).getProgress());
        // Applying closes the dialog and writes both volumes to the timeline.
        EditorHost.fingerOn(root, dialog.findViewById(R.id.apply));
        assertNull(shown(AudioMixingDialog.class));
        TimelineEditor timeline = activity.editorPanel.getTimelineState();
        // The same track indices are used for the timeline and for the saved "tracks" array, so
        // the two agree; 70 and 40 are stored as 0.7 and 0.4.
        assertEquals(0.4f, timeline.getTrackVolume(TimelineEditor.getAudioId(1)), 0.001f);
        assertEquals(0.7f, timeline.getTrackVolume(TimelineEditor.getFirstIndex()), 0.001f);
        JSONObject saved = EditorHost.save(activity);
        assertEquals(0.4, saved.getJSONArray("tracks").getJSONObject(TimelineEditor.getAudioId(1)).getDouble("volume"), 0.001);
        assertEquals(0.7, saved.getJSONArray("tracks").getJSONObject(TimelineEditor.getFirstIndex()).getDouble("volume"), 0.001);

        // Ctrl+0 opens the dialog again with the track's volume.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        // Advances the main looper's clock by 125 ms so that delayed key handling can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
        // The task posted to the bus handler is awaited on a latch, so the bus work queued earlier
        // by the shortcut has run before the test goes on. The idle then runs what that work
        // posted to the main thread.
        CountDownLatch busDone = new CountDownLatch(1);
        EventBus.handler.post(busDone::countDown);
        assertTrue(busDone.await(5, TimeUnit.SECONDS));
        idle();
        // The dialog is looked up again because the one that was applied has gone; the reopened
        // dialog shows the stored 40 and 70.
        rows = (ViewGroup) shown(AudioMixingDialog.class).getDialog()
                .findViewById(R.id.audioMixingSection_volume_control_container);
        assertEquals("40", ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.audioMixing_editText))
                .getText().toString());
        assertEquals("70", ((EditText) rows.getChildAt(0).findViewById(R.id.audioMixing_editText)).getText().toString());
    }
}
