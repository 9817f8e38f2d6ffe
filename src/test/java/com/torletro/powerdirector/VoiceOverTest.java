package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.clip.fx.AudioClipUnit;
import app.clip.fx.TimelineTrack;
import app.diagnostics.StringUtils;
import app.editor.EventBus;
import app.editor.RenderWaitTask;
import app.editor.preview.PreviewPlayTest;
import app.editor.preview2.EditorPanel;
import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.AudioClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.ui.dialog.ProduceSettingsDialog2;
import app.ui.dialog.RemindPermissionDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.project.SelectedProjectActivity;
import com.torletro.powerdirector.widget.MovieView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w891dp-h411dp-land", shadows = {VoiceOverTest.WavRetriever.class, PreviewPlayTest.FramedExtractor.class})
public class VoiceOverTest {
    /** The device's retriever: a WAV file lasts its header's data size over its bytes a second. */
    @Implements(MediaMetadataRetriever.class)
    public static class WavRetriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        protected String extractMetadata(int key) {
            if (key != MediaMetadataRetriever.METADATA_KEY_DURATION || !path.endsWith(".wav")) {
                return super.extractMetadata(key);
            }
            try {
                ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
                return String.valueOf(header.getInt(40) * 1000L / header.getInt(28));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Rule
    public final EditorHost host = new EditorHost();

    @After
    public void releaseHost() {
        ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
    }

    /** Where the recording began: the preview's position when the record button was pressed. */
    private long start;
    private ActivityController<EditorActivity> editor;

    /**
     * Opens a saved project holding a 10 s clip and records a voice-over from 1.5 s to about 4 s on audio track 1
     * (see take).
     */
    private EditorActivity recordVoice() throws Exception {
        hostWithMicrophone();
        EditorActivity activity = openTrip();
        // The microphone is held: the library's record item goes straight to voice-over mode, nothing asked.
        View voiceOver = activity.findViewById(R.id.editor_audio_recorded_control_panel_left);
        tapRecordItem(activity);
        EditorHost.waitFor(() -> voiceOver.getVisibility() == View.VISIBLE);
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(RemindPermissionDialog.class.getName()));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        take(activity, 1500, 4_000_000L, 0);
        return activity;
    }

    /**
     * The user's saved project holding a 10 s clip, opened from its card; the system hands the preview's texture view
     * its surface. The editor stands out of voice-over mode.
     */
    private EditorActivity openTrip() throws Exception {
        ClipInfo info = EditorHost.saveProject("Trip", 10_000_000L, clip("clip.mp4", 10));
        EditorHost.drain(1, 0, 0);
        editor = host.open(EditorHost.savedProject(info, "Trip"));
        EditorActivity activity = editor.get();
        surface(activity);
        EditorHost.waitFor(activity::isPlayerReady);
        assertEquals(View.GONE, activity.findViewById(R.id.editor_audio_recorded_control_panel_left).getVisibility());
        // Out of voice-over mode there is no Voice button to record with.
        assertFalse(activity.findViewById(R.id.btn_audioRecord).isShown());
        return activity;
    }

    /** The system hands the preview's texture view its surface. */
    private static void surface(EditorActivity activity) {
        TextureView preview = ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView();
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
    }

    private static void hostWithMicrophone() {
        // The host: storage mounted, storage and microphone granted, an AVC decoder, the audio output in time.
        EditorHost.mountStorage();
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        EditorHost.addAvcDecoder((in, out) -> { });
        ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
        // The microphone gives its 16-bit samples as they come: a read takes the time its bytes last.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / (2L * record.getChannelCount() * record.getSampleRate()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /**
     * A take: the seek bar dragged to fromMs, the record button tapped (the track chooser, when the editor asks,
     * answered with audio track `track`), the record button tapped again once the preview has played to untilUs.
     * Sets start; returns the take's unit, in the recorded-voice menu.
     */
    private TrackClip take(EditorActivity activity, int fromMs, long untilUs, int track) throws Exception {
        seekTo(activity, fromMs);
        start = activity.getCurrentPosition();

        assertTrue(activity.findViewById(R.id.btn_audioRecord).isShown());
        activity.findViewById(R.id.btn_audioRecord).performClick();
        EditorHost.idle();
        ProduceSettingsDialog2 chooser = (ProduceSettingsDialog2) activity.getFragmentManager().findFragmentByTag("SettingsDetailsDialogFragment");
        if (chooser != null && chooser.getView() != null) {
            chooser.getView().findViewById(TimelineEditor.getAudioId(track)).performClick();
        }
        EditorHost.waitFor(activity.voiceRecorder::isRecording);
        // The preview plays from the take's start while the voice is recorded; the user stops it.
        EditorHost.waitFor(() -> activity.getCurrentPosition() >= untilUs);
        activity.findViewById(R.id.btn_audioRecord).performClick();
        EditorHost.waitFor(() -> voiceUnit(activity, track, start) != null && activity.hasPendingProject());
        assertFalse(EditorActivity.isPreviewPlaying(activity)); // the take's end pauses the preview
        TrackClip unit = voiceUnit(activity, track, start);
        assertTrue(((AudioClip) unit.getTimelineClip()).getPath().endsWith(".wav"));
        return unit;
    }

    /** The seek bar dragged to ms; the preview there. */
    private static void seekTo(EditorActivity activity, int ms) throws Exception {
        SeekBar bar = activity.findViewById(R.id.movie_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(ms);
        seek.onProgressChanged(bar, ms, true);
        seek.onStopTrackingTouch(bar);
        EditorHost.waitFor(() -> Math.abs(activity.getCurrentPosition() - ms * 1000L) <= 40_000L);
    }

    /**
     * The seek bar back to the take's start in voice-over mode, the window drawn: the line stands over the time its label
     * shows (the track's time under it is the playhead's, to a pixel), the label and the movie show, the take begins under the line.
     */
    private static void takeBeginsUnderTheLine(EditorActivity activity, int track, TrackClip take) throws Exception {
        seekTo(activity, (int) (take.getBeginUs() / 1000));
        EditorHost.waitFor(() -> activity.editorPanel.playbackClock.getPlayheadTime() == take.getBeginUs() / 1000 * 1000);
        EditorHost.frames(activity, 60);
        View line = activity.findViewById(R.id.timeline_playhead_container);
        int[] at = new int[2];
        line.getLocationInWindow(at);
        float lineX = at[0] + line.getWidth() / 2f;
        AudioClipUnit audio = activity.editorPanel.audioTracks.get(track);
        double scale = EditorPanel.timeScaleOf(activity.editorPanel).getScale(); // µs a pixel
        audio.getContentLayout().getLocationInWindow(at);
        long held = activity.editorPanel.playbackClock.getPlayheadTime();
        assertEquals(held, (lineX - at[0]) * scale, scale);
        EditorHost.labelBesideTheLine(activity);
        assertEquals(StringUtils.formatTime(held / 1000), ((TextView) activity.findViewById(R.id.timeline_playhead_label)).getText().toString());
        audio.findViewAt(take.getBeginUs()).getLocationInWindow(at);
        assertEquals(lineX, at[0], 1f);
        EditorHost.movieShows(activity);
    }

    /**
     * Where the take left the editor, untouched: the preview and the seek bar at the take's start (to a few frames: a
     * Save opens the movie again at the frame shown and shows the next), the window drawn, the line's label at it and
     * the timeline's time under the line (track 1's row) at it, to a pixel.
     */
    private static void atTheTakesStart(EditorActivity activity, long beginUs) throws Exception {
        SeekBar bar = activity.findViewById(R.id.movie_seekbar);
        EditorHost.waitFor(() -> Math.abs(activity.getCurrentPosition() - beginUs) <= 100_000L && Math.abs(bar.getProgress() - beginUs / 1000) <= 100);
        EditorHost.frames(activity, 60);
        View line = activity.findViewById(R.id.timeline_playhead_container);
        int[] at = new int[2];
        line.getLocationInWindow(at);
        float lineX = at[0] + line.getWidth() / 2f;
        activity.editorPanel.audioTracks.get(0).getContentLayout().getLocationInWindow(at);
        double scale = EditorPanel.timeScaleOf(activity.editorPanel).getScale(); // µs a pixel
        assertEquals("the time under the line", beginUs, (lineX - at[0]) * scale, scale);
        assertEquals(StringUtils.formatTime(beginUs / 1000), ((TextView) activity.findViewById(R.id.timeline_playhead_label)).getText().toString());
    }

    /** The recorded-voice menu's item of that text. */
    private static View menuItem(EditorActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    /** The recorded-voice menu's items stand inside the window, topmost under a finger; a finger taps the one of that text through the window's root. */
    private static void fingerOnMenuItem(EditorActivity activity, int text) throws Exception {
        assertEquals("[Audio recorded save, Audio recorded discard, Audio recorded play, Audio recorded retake]", EditorHost.menuInWindow(activity));
        EditorHost.fingerOn(activity.getWindow().getDecorView(), menuItem(activity, text));
    }

    /** The unit on audio track `track` (0 or 1) that begins at beginUs, if any. */
    private static TrackClip voiceUnit(EditorActivity activity, int track, long beginUs) {
        AudioClipUnit audio = activity.editorPanel.audioTracks.get(track);
        for (int i = 0; i < audio.getUnitCount(); i++) {
            TrackClip unit = audio.getUnitAt(i);
            if (unit != null && unit.getTimelineClip() != null && unit.getBeginUs() == beginUs) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The kept take begins where its recording began, on track 1's row too, and lasts its take: the file holds the
     * take padded to whole seconds, so the unit is less than a second shorter than the file. Returns its length.
     */
    private static long assertKept(EditorActivity activity, TrackClip kept, long beginUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(((AudioClip) kept.getTimelineClip()).getPath());
        long fileUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        AudioClipUnit track = activity.editorPanel.audioTracks.get(voiceUnit(activity, 1, beginUs) == kept ? 1 : 0);
        View keptView = track.findViewAt(kept.getBeginUs());
        assertEquals(kept, TimelineTrack.getTrackClip(keptView));
        assertEquals(beginUs, kept.getBeginUs());
        assertEquals(beginUs, TimelineTrack.getClipOffset(track, keptView));
        assertTrue(kept.getEndUs() - kept.getBeginUs() > fileUs - 1_000_000L);
        assertTrue(kept.getEndUs() - kept.getBeginUs() <= fileUs);
        return kept.getEndUs() - kept.getBeginUs();
    }

    /**
     * Once the preview has prepared (the play button enabled), the button tells the truth: Pause while the preview
     * moves (a tap stops it), Play while it stands. With thenPlays, one tap on Play plays it and a second pauses it.
     */
    private static void playButtonTellsTheTruth(EditorActivity activity, boolean thenPlays) throws Exception {
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        Callable<Boolean> shows = () -> play.getCurrentView().isEnabled()
                && "Play".equals(((TextView) play.getCurrentView()).getText().toString());
        EditorHost.drain(3, 100, 0);
        // the looper's clock moves while waiting, as a device's does: a timeline scroll's end enables Play 100 ms on
        EditorHost.waitFor(() -> { EditorHost.drain(1, 0, 20); return play.getCurrentView().isEnabled(); });
        if (!shows.call()) {
            long moving = activity.getCurrentPosition();
            EditorHost.waitFor(() -> activity.getCurrentPosition() > moving + 300_000L);
            play.getCurrentView().performClick();
        }
        EditorHost.waitFor(shows);
        long at = activity.getCurrentPosition();
        Thread.sleep(300);
        EditorHost.idle();
        assertEquals(at, activity.getCurrentPosition());
        if (thenPlays) {
            play.getCurrentView().performClick();
            EditorHost.waitFor(() -> activity.getCurrentPosition() > at + 300_000L);
            assertEquals("Pause", ((TextView) play.getCurrentView()).getText().toString());
            play.getCurrentView().performClick();
            EditorHost.waitFor(shows);
        }
    }

    @Test
    public void retakeReplacesATakeAndDiscardTakesTheNewOneOff() throws Exception {
        EditorActivity activity = recordVoice();
        File old = new File(((AudioClip) voiceUnit(activity, 0, start).getTimelineClip()).getPath());
        assertTrue(old.exists());
        // Retake: the take is undone, its file deleted, and a new recording begins at its start.
        fingerOnMenuItem(activity, R.string.menu_audio_recorded_retake);
        EditorHost.waitFor(activity.voiceRecorder::isRecording);
        assertFalse(old.exists());
        assertEquals(null, voiceUnit(activity, 0, start));
        // The user stops it once the preview has played about 1.5 s: the new take is kept at the same place for its length.
        EditorHost.waitFor(() -> activity.getCurrentPosition() >= start + 1_500_000L);
        activity.findViewById(R.id.btn_audioRecord).performClick();
        EditorHost.waitFor(() -> voiceUnit(activity, 0, start) != null && activity.hasPendingProject());
        TrackClip retaken = voiceUnit(activity, 0, start);
        File voice = new File(((AudioClip) retaken.getTimelineClip()).getPath());
        assertTrue(voice.exists() && !voice.equals(old));
        // Kept at the take's start for the recording's length, at least what the preview played (the .wav may run
        // longer: under load the recording can begin before the re-made preview moves).
        assertTrue(assertKept(activity, retaken, start) > 1_400_000L);

        // The recorded-voice menu's Discard takes it off again (through the undo of the recording) and, once the
        // preview has prepared again, deletes the file: the editor holds no recording and shows the record button.
        fingerOnMenuItem(activity, R.string.menu_audio_recorded_discard);
        EditorHost.waitFor(() -> voiceUnit(activity, 0, start) == null && !activity.hasPendingProject());
        assertFalse(voice.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_audioRecord).getVisibility());
        atTheTakesStart(activity, start); // where Play then starts
        playButtonTellsTheTruth(activity, true);

        // No take kept: the system Back leaves voice-over mode, not the editor; a second Back leaves the editor.
        pressBack(activity);
        assertLeftVoiceOver(activity);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRecordingsWaitEndsWhenThePreparedPreviewSignalledBeforeTheWaitBegan() throws Exception {
        hostWithMicrophone();
        EditorActivity activity = openTrip();
        // The wait run on the main thread: its main-thread part runs at once, finds the preview prepared and
        // signals before the wait begins. The wait ends in success, not in a timeout 3 s on.
        assertEquals(Integer.valueOf(0), new RenderWaitTask(activity, 1_500_000L).doInBackgroundSafe());
    }

    /** The system's Back key, through the window. */
    private static void pressBack(EditorActivity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        EditorHost.drain(3, 20, 100);
    }

    /** The editor out of voice-over mode, as before it: its control panels shown, the recorded panels gone. */
    private static void assertLeftVoiceOver(EditorActivity activity) {
        assertFalse(activity.isFinishing());
        assertTrue(activity.taskStack.isEmpty());
        for (int id : new int[]{R.id.editor_control_panel_left, R.id.editor_control_panel_right}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.editor_audio_recorded_control_panel_left, R.id.editor_audio_recorded_control_panel_right}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void keptVoiceOversStayWhereTheyWereRecordedForTheirLengthAndCtrlZTakesTheLastOff() throws Exception {
        EditorActivity activity = recordVoice();
        long first = start;
        // Save keeps the recording: the editor leaves the recorded-voice menu and shows the record button again.
        View record = activity.findViewById(R.id.btn_audioRecord);
        assertEquals(View.GONE, record.getVisibility());
        fingerOnMenuItem(activity, R.string.menu_audio_recorded_save);
        EditorHost.waitFor(() -> record.getVisibility() == View.VISIBLE);
        atTheTakesStart(activity, first);
        // (Played across the take the host stops the preview: its extractor has no audio track for the .wav.)
        playButtonTellsTheTruth(activity, false);
        TrackClip kept = voiceUnit(activity, 0, first);
        assertTrue(assertKept(activity, kept, first) > 2_000_000L);
        // The system's font size turned up: the same editor takes the change, in voice-over mode with its clip and take.
        RuntimeEnvironment.setFontScale(1.3f);
        assertSame(activity, editor.configurationChange().get());
        EditorHost.drain(3, 20, 100);
        assertEquals(1, activity.editorPanel.videoTrack.getUnitCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_audio_recorded_control_panel_left).getVisibility());
        assertKept(activity, kept, first);

        // A second take in the same session, from 6 s to about 7 s, goes on the same track (it stays selected).
        TrackClip second = take(activity, 6000, 7_000_000L, 0);
        menuItem(activity, R.string.menu_audio_recorded_save).performClick();
        EditorHost.waitFor(() -> record.getVisibility() == View.VISIBLE);
        atTheTakesStart(activity, start);
        playButtonTellsTheTruth(activity, false);
        assertTrue(assertKept(activity, second, start) > 900_000L);
        assertEquals(kept, voiceUnit(activity, 0, first));
        assertKept(activity, kept, first);
        // The save holds both with the same times.
        org.json.JSONArray units = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(TimelineEditor.getAudioId(0))
                .getJSONArray("timelineUnit");
        int found = 0;
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            for (TrackClip take : new TrackClip[]{kept, second}) {
                if (unit.getLong("beginUs") == take.getBeginUs() && unit.getLong("endUs") == take.getEndUs()) {
                    found++;
                }
            }
        }
        assertEquals(2, found);

        // Ctrl+Z undoes the last recording; the first stays.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        EditorHost.drain(1, 0, 125); // keys pressed together
        EditorHost.waitFor(() -> voiceUnit(activity, 0, start) == null);
        assertEquals(kept, voiceUnit(activity, 0, first));
        // The save the undo posted runs on the bus's thread before the editor is closed.
        CountDownLatch saved = new CountDownLatch(1);
        EventBus.handler.post(saved::countDown);
        EditorHost.waitFor(() -> saved.getCount() == 0);
    }

    @Test
    public void threeTakesSavedInOneSessionAreThereWhenTheProjectIsReopenedFromHome() throws Exception {
        hostWithMicrophone();
        // The project list is read afresh, as a new process starts (the manager is process-wide here).
        ProjectManager.getInstance().refreshProjectList();
        ClipInfo info = EditorHost.saveProject("Willow Slip", 10_000_000L, clip("willow.mp4", 10));
        ProjectActivity home = home();
        EditorActivity activity = editFromHome(home, info);
        surface(activity);
        EditorHost.waitFor(activity::isPlayerReady);
        tapRecordItem(activity);
        // Three takes, each saved: 1.5-3 s, 4.5-5.7 s, 6.6-7.6 s.
        int[] from = {1500, 4500, 6600};
        long[] until = {3_000_000L, 5_700_000L, 7_600_000L};
        long[][] kept = new long[3][];
        String[] wav = new String[3];
        View record = activity.findViewById(R.id.btn_audioRecord);
        for (int i = 0; i < 3; i++) {
            TrackClip take = take(activity, from[i], until[i], 0);
            menuItem(activity, R.string.menu_audio_recorded_save).performClick();
            EditorHost.waitFor(() -> record.getVisibility() == View.VISIBLE);
            atTheTakesStart(activity, start);
            playButtonTellsTheTruth(activity, false);
            assertTrue(assertKept(activity, take, start) > 900_000L);
            kept[i] = new long[]{take.getBeginUs(), take.getEndUs()};
            wav[i] = ((AudioClip) take.getTimelineClip()).getPath();
        }
        // Back leaves the editor (the project saved); its card on the home screen opens it again: each take in its
        // place, for its length, its .wav kept.
        activity = backAndReopen(activity, home, info);
        for (int i = 0; i < 3; i++) {
            TrackClip take = voiceUnit(activity, 0, kept[i][0]);
            assertEquals(wav[i], ((AudioClip) take.getTimelineClip()).getPath());
            assertEquals(kept[i][1] - kept[i][0], assertKept(activity, take, kept[i][0]));
        }
    }

    /** The home screen, with room on the storage for a project. */
    private static ProjectActivity home() throws Exception {
        EditorHost.drain(1, 0, 0);
        ShadowStatFs.registerStats(ProjectManager.createProjectDir(), 262144, 262144, 262144);
        return Robolectric.buildActivity(ProjectActivity.class).setup().get();
    }

    /** Back until the editor leaves (the project saved), then its card on the home screen opens it again. */
    private EditorActivity backAndReopen(EditorActivity activity, ProjectActivity home, ClipInfo info) throws Exception {
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            EditorHost.drain(3, 50, 1000);
        }
        assertTrue(activity.isFinishing());
        host.close();
        return editFromHome(home, info);
    }

    /**
     * The project's card on the home screen tapped, then Edit on the selected project's screen; the editor once it
     * has put the project, which the project store's thread reads, on its timeline (its Please wait gone 150 ms on).
     */
    private EditorActivity editFromHome(ProjectActivity home, ClipInfo info) throws Exception {
        EditorHost.homeCard(home, info).performClick();
        SelectedProjectActivity selected = Robolectric.buildActivity(SelectedProjectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditorHost.drain(3, 50, 1000);
        TextFitUtil.lastClickTime = 0;
        selected.findViewById(R.id.btn_edit_project).performClick();
        EditorActivity editor = host.open(shadowOf(selected).getNextStartedActivity()).get();
        EditorHost.drain(1, 0, 200);
        return editor;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void firstTakeInANewProjectAfterLibraryAddsKeepsItsLength() throws Exception {
        hostWithMicrophone();
        // Two 2 s videos in the device's Movies folder.
        EditorLibraryTest.MediaStoreRows.tables.clear();
        Robolectric.setupContentProvider(EditorLibraryTest.MediaStoreRows.class, MediaStore.AUTHORITY);
        File movies = new File(App.getAppContext().getExternalFilesDir(null), "Movies");
        movies.mkdirs();
        for (int i = 0; i < 2; i++) {
            File file = new File(PreviewPlayTest.clip(new File(movies, "m" + i + ".mp4"), (byte) (i + 1)));
            EditorLibraryTest.MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, i + 1, file, "video/mp4", 2000, 320, 240);
        }
        // The system starts the editor in its declared orientation: the upright phone's screen turned sideways.
        ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), EditorActivity.class), 0);
        if (declared.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        // A new project: its preview given its surface, both videos added from the library.
        EditorActivity activity = host.open(EditorHost.newProject("Harbour Voices")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        EditorHost.drain(3, 20, 300);
        surface(activity);
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        EditorLibraryTest.addFromFolder(activity, R.id.tab_video, 1, 2);
        SeekBar bar = activity.findViewById(R.id.movie_seekbar);
        EditorHost.waitFor(() -> bar.getMax() == 4000);
        // The library's taps leave voice-over mode to the record item, which enters it with the microphone held.
        View voiceOver = activity.findViewById(R.id.editor_audio_recorded_control_panel_left);
        assertEquals(View.GONE, voiceOver.getVisibility());
        tapRecordItem(activity);
        EditorHost.waitFor(() -> voiceOver.getVisibility() == View.VISIBLE);
        // The window shows the line, both clips, and the top bar's Media and voice-over back buttons.
        ViewGroup clips = (ViewGroup) activity.editorPanel.videoTrack.getContentLayout();
        for (View shown : new View[] {activity.findViewById(R.id.timeline_playhead_container), clips.getChildAt(0),
                clips.getChildAt(1), activity.findViewById(R.id.btn_videoPhotoAudio), activity.findViewById(R.id.btn_audio_recorded_back)}) {
            assertTrue(shown.getGlobalVisibleRect(new Rect()));
        }
        ViewGroup topBar = (ViewGroup) activity.findViewById(R.id.btn_home).getParent(); // each of its shown buttons keeps its width
        for (int i = 0; i < topBar.getChildCount(); i++) {
            assertTrue(topBar.getChildAt(i).getVisibility() != View.VISIBLE || topBar.getChildAt(i).getWidth() > 0);
        }
        // The first take, from 0.8 s for about 1.5 s, keeps its place and its length.
        long length = assertKept(activity, take(activity, 800, 2_300_000L, 0), start);
        assertTrue(length > 1_400_000L && length < 2_000_000L);
    }

    @Test
    public void theRecordItemTappedOnTheAudioPageWithAVideoFolderLeftOpenClosesTheLibrary() throws Exception {
        hostWithMicrophone();
        EditorLibraryTest.MediaStoreRows.tables.clear();
        Robolectric.setupContentProvider(EditorLibraryTest.MediaStoreRows.class, MediaStore.AUTHORITY);
        EditorLibraryTest.MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, new File(clip("m.mp4", 2)), "video/mp4", 2000);
        EditorActivity activity = openTrip();
        // Media → Video → the folder, left open; the Audio page, its record item.
        tap(activity, activity.findViewById(R.id.btn_videoPhotoAudio));
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        tap(activity, grid.getChildAt(1));
        assertEquals(2, activity.taskStack.size()); // the folder's step over the library
        tap(activity, activity.findViewById(R.id.tab_audio));
        assertEquals(activity.getString(R.string.btn_audio_record), grid.getAdapter().getItem(1).toString());
        tap(activity, grid.getChildAt(1));
        // Voice-over mode, the library closed; a take kept; the mode left, the editor as before it.
        EditorHost.waitFor(() -> activity.findViewById(R.id.editor_audio_recorded_control_panel_left).isShown());
        assertFalse(activity.findViewById(R.id.library_rooms).isShown());
        TrackClip kept = take(activity, 1500, 3_000_000L, 0);
        menuItem(activity, R.string.menu_audio_recorded_save).performClick();
        EditorHost.waitFor(() -> activity.findViewById(R.id.btn_audioRecord).getVisibility() == View.VISIBLE);
        tapBack(activity);
        assertLeftVoiceOver(activity);
        assertFalse(activity.findViewById(R.id.library_rooms).isShown());
        assertTrue(assertKept(activity, kept, start) > 1_000_000L);
    }

    @Test
    public void theLibrarysRecordItemAsksForTheMicrophoneAndEntersVoiceOverOnceItIsGranted() throws Exception {
        hostWithMicrophone();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EditorActivity activity = openTrip();
        View voiceOver = activity.findViewById(R.id.editor_audio_recorded_control_panel_left);

        // Refused: the record item shows the reminder, its OK asks the system; denied, the editor records nothing.
        ShadowActivity.PermissionsRequest request = askForMicrophone(activity);
        answer(activity, request, PackageManager.PERMISSION_DENIED);
        EditorHost.drain(3, 20, 100);
        assertEquals(activity.getString(R.string.need_voice_record_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, voiceOver.getVisibility());
        assertFalse(activity.voiceRecorder.isRecording());
        assertEquals(0, activity.editorPanel.audioTracks.get(0).getUnitCount());

        // Asked again and granted: voice-over mode, and a take from 1.5 s is kept.
        request = askForMicrophone(activity);
        EditorHost.grant(Manifest.permission.RECORD_AUDIO);
        answer(activity, request, PackageManager.PERMISSION_GRANTED);
        EditorHost.waitFor(() -> voiceOver.getVisibility() == View.VISIBLE);
        TrackClip kept = take(activity, 1500, 4_000_000L, 0);
        menuItem(activity, R.string.menu_audio_recorded_save).performClick();
        EditorHost.waitFor(() -> activity.findViewById(R.id.btn_audioRecord).getVisibility() == View.VISIBLE);
        assertTrue(assertKept(activity, kept, start) > 2_000_000L);

        // The recorded panel's back button, tapped through the window, leaves voice-over mode with the take kept;
        // editing goes on: a clip is selected, the library opens, the preview plays.
        tapBack(activity);
        assertLeftVoiceOver(activity);
        assertEquals(kept, voiceUnit(activity, 0, start));
        activity.editorPanel.videoTrack.getContentLayout().getChildAt(0).performClick();
        EditorHost.drain(3, 20, 100);
        assertTrue(activity.editorPanel.hasSelection());
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        EditorHost.drain(3, 20, 100);
        assertTrue(activity.findViewById(R.id.library_gridview).isShown());
        playButtonTellsTheTruth(activity, true);
    }

    /** The recorded panel's back button, tapped through the window. */
    private static void tapBack(EditorActivity activity) throws Exception {
        tap(activity, activity.findViewById(R.id.btn_audio_recorded_back));
    }

    /** A finger taps the view through the window's root; the queues run. */
    private static void tap(EditorActivity activity, View view) throws Exception {
        EditorHost.tap(activity, view);
        EditorHost.drain(3, 20, 100);
    }

    @Test
    public void voiceOverEnteredASecondTimeRecordsAndBothTakesAreThereWhenReopened() throws Exception {
        hostWithMicrophone();
        ProjectManager.getInstance().refreshProjectList();
        ClipInfo info = EditorHost.saveProject("Otter Creek", 5_000_000L, clip("otter.mp4", 5), clip("reeds.mp4", 5));
        ProjectActivity home = home();
        EditorActivity activity = editFromHome(home, info);
        surface(activity);
        EditorHost.waitFor(activity::isPlayerReady);
        // Twice: the mode entered from the library's record item, a take kept (Voice shown again), left by its back button.
        long[][] kept = new long[2][];
        for (int i = 0; i < 2; i++) {
            tapRecordItem(activity);
            TrackClip take = take(activity, 1000 + 5000 * i, 2_500_000L + 5_000_000L * i, 0);
            menuItem(activity, R.string.menu_audio_recorded_save).performClick();
            EditorHost.waitFor(() -> activity.findViewById(R.id.btn_audioRecord).isShown());
            kept[i] = new long[]{take.getBeginUs(), take.getEndUs()};
            playButtonTellsTheTruth(activity, false); // the back button pauses a playing preview; the mode is left once it stands
            takeBeginsUnderTheLine(activity, 0, take);
            tapBack(activity);
            assertLeftVoiceOver(activity);
        }
        // Back leaves the editor (the project saved); its card opens it again: both takes in their places.
        EditorActivity reopened = backAndReopen(activity, home, info);
        for (long[] take : kept) {
            assertEquals(take[1] - take[0], assertKept(reopened, voiceUnit(reopened, 0, take[0]), take[0]));
        }
        // There the mode entered again asks for a track: a take from 3 s kept on audio track 2. The movie shows with takes on both.
        surface(reopened);
        EditorHost.waitFor(reopened::isPlayerReady);
        tapRecordItem(reopened);
        TrackClip third = take(reopened, 3000, 4_500_000L, 1);
        menuItem(reopened, R.string.menu_audio_recorded_save).performClick();
        EditorHost.waitFor(() -> reopened.findViewById(R.id.btn_audioRecord).isShown());
        playButtonTellsTheTruth(reopened, false);
        takeBeginsUnderTheLine(reopened, 1, third);
        assertTrue(assertKept(reopened, third, start) > 900_000L);
        tapBack(reopened);
        assertLeftVoiceOver(reopened);
        EditorHost.movieShows(reopened);
    }

    /** Media → Audio → the record item (after the sound clip entry); the reminder shows and its OK asks the system. */
    private static ShadowActivity.PermissionsRequest askForMicrophone(EditorActivity activity) throws Exception {
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        tapRecordItem(activity);
        RemindPermissionDialog remind = (RemindPermissionDialog) activity.getFragmentManager()
                .findFragmentByTag(RemindPermissionDialog.class.getName());
        assertEquals(activity.getString(R.string.Audio_Record_Permission_Remind_title),
                ((TextView) remind.getView().findViewById(R.id.dialog_title)).getText().toString());
        remind.getView().findViewById(R.id.btn_remind_ok).performClick();
        EditorHost.drain(3, 20, 100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(request != before);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        return request;
    }

    /** The system's permission screen returns its answer to the editor. */
    private static void answer(EditorActivity activity, ShadowActivity.PermissionsRequest request, int result) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** Media → Audio → the record item, each tapped through the window. */
    private static void tapRecordItem(EditorActivity activity) throws Exception {
        tap(activity, activity.findViewById(R.id.btn_videoPhotoAudio));
        tap(activity, activity.findViewById(R.id.tab_audio));
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        assertEquals(activity.getString(R.string.btn_audio_record), grid.getAdapter().getItem(1).toString());
        tap(activity, grid.getChildAt(1));
    }

    /** A video clip of that many seconds, 320x240 at 30 fps, as the host's media framework reads the file. */
    private static String clip(String name, int seconds) throws Exception {
        File file = new File(App.getAppContext().getExternalFilesDir(null), name);
        new FileOutputStream(file).close();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, EditorHost.COLOR_FORMAT);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), video, new byte[1024 * 30 * seconds]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return file.getPath();
    }
}
