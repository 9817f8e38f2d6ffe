package app.editor.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.project.ui.ClipInfo;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.widget.MovieView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewPlayTest.FramedExtractor.class, qualifiers = "w891dp-h411dp-land")
public class PreviewPlayTest {
    /** A media file's samples: 1,024 bytes each at 30 fps, every one a sync frame. */
    @Implements(MediaExtractor.class)
    public static class FramedExtractor extends ShadowMediaExtractor {
        private int position() {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            return track < 0 ? -1 : ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track];
        }

        @Implementation
        protected long getSampleTime() {
            return getSampleTrackIndex() < 0 ? -1 : position() / 1024 * 1_000_000L / 30;
        }

        @Implementation
        protected int getSampleFlags() {
            return getSampleTrackIndex() < 0 ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            if (track >= 0) {
                ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track] = (int) (timeUs * 30 / 1_000_000L) * 1024;
            }
        }
    }

    /** The first byte of each sample the decoder was handed: one value per clip. */
    private final Set<Byte> decoded = new ConcurrentSkipListSet<>();
    /** The host's audio output plays in time: each written buffer takes its own duration. */
    public static final ShadowAudioTrack.OnAudioDataWrittenListener REAL_TIME = (track, data, format) -> {
        try {
            Thread.sleep(data.length * 1000L / (48000 * 4));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @Rule
    public final EditorHost host = new EditorHost();

    @Before
    public void host() {
        EditorHost.mountStorage();
        EditorHost.addAvcDecoder((in, out) -> {
            if (in.hasRemaining()) {
                decoded.add(in.get(in.position()));
            }
        });
        ShadowAudioTrack.addAudioDataListener(REAL_TIME);
    }

    @After
    public void releaseHost() {
        ShadowAudioTrack.removeAudioDataListener(REAL_TIME);
    }

    /** A 2 s video clip of 320x240 at 30 fps whose samples all hold the byte mark. */
    public static String clip(String name, byte mark) throws Exception {
        return clip(new File(App.getAppContext().getExternalFilesDir(null), name), mark);
    }

    /** The same clip in the given file. */
    public static String clip(File file, byte mark) throws Exception {
        new FileOutputStream(file).close();
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        video.setInteger(MediaFormat.KEY_COLOR_FORMAT, EditorHost.COLOR_FORMAT);
        byte[] samples = new byte[1024 * 60];
        Arrays.fill(samples, mark);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), video, samples);
        // What the system's media framework reads from the file's header.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return file.getPath();
    }

    /** The editor of a saved project holding two clips of clipUs each, its preview on a surface. */
    private EditorActivity openEditor(long clipUs, String first, String second) throws Exception {
        return openEditor(-1, clipUs, first, second);
    }

    /** The same, the project made in that aspect ratio. */
    private EditorActivity openEditor(int aspectRatio, long clipUs, String first, String second) throws Exception {
        ClipInfo info = EditorHost.saveProject("Trip", aspectRatio, clipUs, first, second);
        EditorHost.drain(3, 0, 0);
        EditorActivity activity = host.open(EditorHost.savedProject(info, "Trip")).get();
        EditorHost.drain(3, 0, 0);
        // The system hands the preview's texture view its surface.
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return activity;
    }

    @Test
    public void playMovesThePlayheadThroughBothClipsPauseStopsItAndTheSeekBarMovesTheEngine() throws Exception {
        EditorActivity activity = openEditor(2_000_000L, clip("a.mp4", (byte) 1), clip("b.mp4", (byte) 2));
        TextView label = activity.findViewById(R.id.current_position);
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        EditorHost.waitFor(() -> "00:00:00/00:00:04".equals(label.getText().toString()));
        int stopped = play.getDisplayedChild();

        play.getCurrentView().performClick();
        EditorHost.waitFor(() -> activity.clipPanel.getCurrentPosition() > 2_300_000L);
        // In the second clip its frames reach the decoder; the timeline's playhead and the label follow.
        decoded.clear();
        EditorHost.waitFor(() -> !decoded.isEmpty());
        // A copy of what is there: the set's size() counts an added mark a moment after isEmpty() sees it.
        assertEquals(Collections.singleton((byte) 2), new HashSet<>(decoded));
        EditorHost.waitFor(() -> activity.editorPanel.playbackClock.getPlayheadTime() > 2_000_000L);
        assertTrue(label.getText().toString().startsWith("00:00:02/"));
        assertTrue(play.getDisplayedChild() != stopped);
        // While it plays the button offers pause and the screen is kept on.
        assertEquals("Pause", ((TextView) play.getCurrentView()).getText().toString());
        assertTrue(play.getKeepScreenOn());

        // Pause: the preview keeps its position and shows the play button again; the screen may sleep.
        play.getCurrentView().performClick();
        EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState() && play.getDisplayedChild() == stopped);
        assertEquals("Play", ((TextView) play.getCurrentView()).getText().toString());
        assertFalse(play.getKeepScreenOn());
        Thread.sleep(100);
        long paused = activity.clipPanel.getCurrentPosition();
        Thread.sleep(300);
        assertEquals(paused, activity.clipPanel.getCurrentPosition());
        assertTrue(paused < 4_000_000L);

        // A finger drags the seek bar to 1,000 ms: the engine goes there.
        long at = seekBarTo(activity, 1000) * 1000L;
        assertEquals(1_000_000L, at, 10_000L);
        media.control.VideoPlayer engine = engine(activity);
        // Seeks land on a frame at most the player's 40 ms offset past the target.
        EditorHost.waitFor(() -> Math.abs(engine.getCurrentPosition() - at - 20_000L) <= 20_000L);
        EditorHost.waitFor(() -> label.getText().toString().startsWith("00:00:01/"));
        assertEquals(at, activity.editorPanel.playbackClock.getPlayheadTime());

        // A finger through the window's root lands on the bar at 2,900 ms and slides it to 0, 100 ms a step: the engine goes
        // to 0 with the line, and Play plays from there.
        SeekBar bar = activity.findViewById(R.id.movie_seekbar);
        int[] in = new int[2];
        bar.getLocationInWindow(in);
        float y = in[1] + bar.getHeight() / 2f, x = in[0] + bar.getPaddingLeft(), track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        long t = SystemClock.uptimeMillis();
        for (int ms = 2900; ms >= -100; ms -= 100) {
            int action = ms == 2900 ? MotionEvent.ACTION_DOWN : ms < 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t += 16, action, x + track * Math.max(ms, 0) / bar.getMax(), y, 0));
        }
        assertEquals(0, bar.getProgress());
        EditorHost.waitFor(() -> engine.getCurrentPosition() <= 40_000L && activity.editorPanel.playbackClock.getPlayheadTime() == 0);
        play.getCurrentView().performClick();
        EditorHost.waitFor(() -> play.getDisplayedChild() != stopped && engine.getCurrentPosition() > 40_000L);
        assertEquals(0, engine.getCurrentPosition(), 1_000_000L);
    }

    @Test
    public void playToTheEndStopsOnceTheSeekBarGoesWhereAskedAndPlayGoesOnFromThere() throws Exception {
        // A 9:16 project (aspect ratio 2, as a PiP track's id).
        EditorActivity activity = openEditor(2, 1_500_000L, clip("a.mp4", (byte) 1), clip("b.mp4", (byte) 2));
        TextView label = activity.findViewById(R.id.current_position);
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        EditorHost.waitFor(() -> "00:00:00/00:00:03".equals(label.getText().toString()));
        int stopped = play.getDisplayedChild();
        media.control.VideoPlayer engine = engine(activity);

        // Played to the end, the preview stops once: the play button and the end stay (the end fired again every 500 ms).
        play.getCurrentView().performClick();
        EditorHost.waitFor(() -> play.getDisplayedChild() != stopped);
        EditorHost.waitFor(() -> "00:00:03/00:00:03".equals(label.getText().toString()));
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            EditorHost.idle();
            assertEquals(stopped, play.getDisplayedChild());
            assertFalse(activity.clipPanel.isPlayingState());
            assertEquals(3_000_000L, engine.getCurrentPosition());
        }
        // With no clip selected, the end is shown with every track (not without PiP track 2).
        assertEquals(MovieController.PlayMode.NORMAL, activity.clipPanel.timeline.playMode);

        // A finger drags the seek bar to 1,200 ms: the engine goes there and stays.
        long at = seekBarTo(activity, 1200) * 1000L;
        assertEquals(1_200_000L, at, 10_000L);
        EditorHost.waitFor(() -> Math.abs(engine.getCurrentPosition() - at - 20_000L) <= 20_000L);
        long sought = engine.getCurrentPosition();
        Thread.sleep(300);
        EditorHost.idle();
        assertEquals(sought, engine.getCurrentPosition());
        assertTrue(label.getText().toString().startsWith("00:00:01/"));

        // Play goes on from there.
        play.getCurrentView().performClick();
        EditorHost.waitFor(() -> play.getDisplayedChild() != stopped);
        assertTrue(engine.getCurrentPosition() >= sought);
        EditorHost.waitFor(() -> engine.getCurrentPosition() > sought + 200_000L);
    }

    /** The editor's movie player. */
    public static media.control.VideoPlayer engine(EditorActivity activity) {
        return MovieController.getPlayer(activity.clipPanel.timeline).player;
    }

    /**
     * The user's finger on the preview's seek bar: down at its start, moved to that many
     * milliseconds, up there. Returns the progress the bar took (it takes none while disabled).
     */
    public static int seekBarTo(Activity activity, int ms) {
        SeekBar bar = activity.findViewById(R.id.movie_seekbar);
        int from = bar.getPaddingLeft();
        float x = from + (bar.getWidth() - from - bar.getPaddingRight()) * (float) ms / bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return bar.getProgress();
    }
}
