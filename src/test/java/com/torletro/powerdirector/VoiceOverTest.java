package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;

import app.clip.fx.AudioClipUnit;
import app.editor.EventBus;
import app.project.ui.ClipInfo;
import app.timeline.AudioClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.ui.dialog.ProduceSettingsDialog2;

import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceOverTest.WavRetriever.class)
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

    /** Runs the project store's queue, the main looper and the app's threads for a while. */
    private static void settle(int rounds) throws Exception {
        EditorHost.drain(rounds, 50, 0);
    }

    private static int audioUnits(EditorActivity activity) {
        int count = 0;
        for (AudioClipUnit track : activity.editorPanel.audioTracks) {
            count += track.getUnitCount();
        }
        return count;
    }

    /** Opens a saved project holding a 6 s clip, records a voice-over with the record button and stops it. */
    private EditorActivity recordVoice() throws Exception {
        // The host: storage mounted, storage and microphone granted, the converter service bound.
        EditorHost.mountStorage();
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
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
        // The user's saved project holds a 6 s clip; it opens from its card.
        File file = new File(App.getAppContext().getExternalFilesDir(null), "clip.mp4");
        new FileOutputStream(file).close();
        ClipInfo info = EditorHost.saveProject("Trip", 6_000_000L, file.getPath());
        settle(1);
        EditorActivity activity = host.open(EditorHost.savedProject(info, "Trip")).get();
        settle(3);
        // The preview reports its timeline prepared (MovieController.onPreviewPrepared).
        EventBus.postEvent(EventBus.EventType.PREVIEW_TIMELINE_PREPARED);
        settle(3);

        // Record, then stop with the same button: the voice goes on the audio track as a WAV file.
        activity.findViewById(R.id.btn_audioRecord).performClick();
        settle(3);
        // With no audio track selected the editor asks for one (the track layout is process-wide).
        ProduceSettingsDialog2 tracks = (ProduceSettingsDialog2) activity.getFragmentManager()
                .findFragmentByTag("SettingsDetailsDialogFragment");
        if (tracks != null) {
            tracks.getView().findViewById(TimelineEditor.getAudioId(0)).performClick();
        }
        for (int i = 0; i < 100 && !activity.voiceRecorder.isRecording(); i++) {
            settle(1);
        }
        assertTrue(activity.voiceRecorder.isRecording());
        settle(5);
        activity.findViewById(R.id.btn_audioRecord).performClick();
        settle(10);
        assertEquals(1, audioUnits(activity));
        AudioClip voice = (AudioClip) activity.editorPanel.audioTracks.get(0).getUnitAt(0).getTimelineClip();
        assertTrue(voice.getPath().endsWith(".wav"));
        assertTrue(new File(voice.getPath()).length() > 44);
        return activity;
    }

    /** The recorded-voice menu's item of that text. */
    private static View menuItem(EditorActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    @Test
    public void recordStopAndDiscardAVoiceOverOnTheAudioTrack() throws Exception {
        EditorActivity activity = recordVoice();
        AudioClip voice = (AudioClip) activity.editorPanel.audioTracks.get(0).getUnitAt(0).getTimelineClip();
        // The recorded-voice menu's Discard takes it off again (through the undo of the recording).
        menuItem(activity, R.string.menu_audio_recorded_discard).performClick();
        for (int i = 0; i < 40 && (audioUnits(activity) > 0 || activity.busyFlag); i++) {
            settle(1);
        }
        assertEquals(0, audioUnits(activity));
        // The preview, released by the discard, reports its timeline prepared again; the discard then ends: the
        // file is gone, the editor holds no recording and shows the record button.
        for (int i = 0; i < 40 && activity.hasPendingProject(); i++) {
            EventBus.postEvent(EventBus.EventType.PREVIEW_TIMELINE_PREPARED);
            settle(1);
        }
        assertFalse(activity.hasPendingProject());
        assertFalse(new File(voice.getPath()).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_audioRecord).getVisibility());
    }

    @Test
    public void aKeptVoiceOverStaysOnTheAudioTrackAndCtrlZTakesItOff() throws Exception {
        EditorActivity activity = recordVoice();
        // Save keeps the recording: the editor leaves the recorded-voice menu and shows the record button again.
        View record = activity.findViewById(R.id.btn_audioRecord);
        assertEquals(View.GONE, record.getVisibility());
        menuItem(activity, R.string.menu_audio_recorded_save).performClick();
        settle(3);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(1, audioUnits(activity));
        // The kept voice starts where the recording began and lasts its take: the file holds whole seconds (a take
        // is padded); the preview stood still (the host shows no frames), so the take keeps the half second the
        // editor gives it at least. The save holds the same times.
        TrackClip kept = activity.editorPanel.audioTracks.get(0).getUnitAt(0);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(((AudioClip) kept.getTimelineClip()).getPath());
        assertTrue(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) >= 1000L);
        assertEquals(0L, kept.getBeginUs());
        assertEquals(500_000L, kept.getEndUs());
        JSONObject unit = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(TimelineEditor.getAudioId(0))
                .getJSONArray("timelineUnit").getJSONObject(0);
        assertEquals(0L, unit.getLong("beginUs"));
        assertEquals(500_000L, unit.getLong("endUs"));

        // Ctrl+Z undoes the recording.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        EditorHost.drain(1, 0, 125); // keys pressed together
        for (int i = 0; i < 40 && audioUnits(activity) > 0; i++) {
            settle(1);
        }
        assertEquals(0, audioUnits(activity));
        // The save the undo posted runs on the bus's thread before the editor is closed.
        CountDownLatch saved = new CountDownLatch(1);
        EventBus.handler.post(saved::countDown);
        for (int i = 0; i < 100 && !saved.await(50, TimeUnit.MILLISECONDS); i++) {
            settle(1);
        }
    }
}
