package com.torletro.powerdirector.project;

import static com.torletro.powerdirector.EditorHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.editor.preview.MovieController;
import app.editor.preview.PreviewPlayTest;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.widget.MovieView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/** The previewer: a saved project played from its screen's preview button, a produced video from the video list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewPlayTest.FramedExtractor.class, qualifiers = "w891dp-h411dp-land")
public class PreviewerActivityTest {
    private final Set<Byte> decoded = new ConcurrentSkipListSet<>();
    private ActivityController<PreviewerActivity> previewer;
    /** A produced video in the list's folder, which outlives the test: it leaves even when a check fails, or the next list test shows it as a row. */
    private File produced;
    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{0x7f000789}).build()).build());
        ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            if (in.hasRemaining()) {
                decoded.add(in.get(in.position()));
            }
        }));
    }

    @After
    public void close() {
        ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
        if (previewer != null) {
            previewer.pause().stop().destroy();
        }
        MovieView.setMode(MovieView.Orientation.PORTRAIT);
        if (produced != null) {
            produced.delete();
        }
    }

    private static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            ProjectManager.EXECUTOR.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the previewer the intent starts and gives its movie view a surface: it plays past the
     * given time (the frames decoded there are the mark's), pause holds the position and play goes on
     * to the movie's end (at length); from near the end and from the start play goes on to the end
     * again. At each end the seek bar is full and the label reads the length.
     */
    private void play(Intent intent, long past, byte mark, long length) throws Exception {
        assertEquals(PreviewerActivity.class.getName(), intent.getComponent().getClassName());
        previewer = Robolectric.buildActivity(PreviewerActivity.class, intent).setup();
        PreviewerActivity activity = previewer.get();
        drain();
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        TextView label = activity.findViewById(R.id.current_position);
        MovieController controller = PreviewerActivity.getPlaybackController(activity);
        waitFor(() -> controller.getPosition() > past);
        decoded.clear();
        waitFor(() -> !decoded.isEmpty());
        // A copy of what is there: the set's size() counts an added mark a moment after isEmpty() sees it.
        assertEquals(Collections.singleton(mark), new HashSet<>(decoded));
        waitFor(() -> label.getText().toString().startsWith(String.format("00:00:%02d/", past / 1_000_000L)));
        int playing = play.getDisplayedChild();
        // While it plays the screen is kept on and the seek bar takes no finger: it stays at the
        // playing position, not at the 100 ms touched.
        assertTrue(play.getKeepScreenOn());
        assertEquals(controller.getPosition() / 1000, PreviewPlayTest.seekBarTo(activity, 100), 200);

        // Pause holds the position and lets the screen sleep.
        play.getCurrentView().performClick();
        waitFor(() -> play.getDisplayedChild() != playing);
        assertFalse(play.getKeepScreenOn());
        Thread.sleep(100);
        long paused = controller.getPosition();
        Thread.sleep(300);
        assertEquals(paused, controller.getPosition());

        // A finger drags the seek bar to 500 ms: the preview goes there; play goes on from there.
        long at = PreviewPlayTest.seekBarTo(activity, 500) * 1000L;
        assertEquals(500_000L, at, 10_000L);
        waitFor(() -> Math.abs(controller.getPosition() - at - 20_000L) <= 20_000L);
        assertTrue(label.getText().toString().startsWith("00:00:00/"));
        play.getCurrentView().performClick();
        waitFor(() -> controller.getPosition() > at + 300_000L);
        waitFor(() -> play.getDisplayedChild() != playing);
        atEnd(activity, controller, length);
        for (int from : new int[]{(int) (length / 1000) - 400, 0}) {
            long near = PreviewPlayTest.seekBarTo(activity, from) * 1000L;
            waitFor(() -> Math.abs(controller.getPosition() - near - 20_000L) <= 20_000L);
            play.getCurrentView().performClick();
            waitFor(() -> play.getDisplayedChild() == playing);
            waitFor(() -> play.getDisplayedChild() != playing);
            atEnd(activity, controller, length);
        }
    }

    /** Play has come back at the movie's end: the seek bar is full and the label reads the length. */
    private static void atEnd(PreviewerActivity activity, MovieController controller, long length) throws Exception {
        assertEquals(length, controller.getPosition(), 33_334L);
        SeekBar bar = activity.findViewById(R.id.movie_seekbar);
        TextView label = activity.findViewById(R.id.current_position);
        String whole = String.format("00:00:%02d", length / 1_000_000L);
        assertEquals(length / 1000, bar.getMax());
        waitFor(() -> bar.getProgress() == bar.getMax() && label.getText().toString().equals(whole + "/" + whole));
    }

    @Test
    public void projectScreenPreviewPlaysBothClips() throws Exception {
        ClipInfo info = EditorHost.saveProject("Walk", 1_500_000L, PreviewPlayTest.clip("w1.mp4", (byte) 1), PreviewPlayTest.clip("w2.mp4", (byte) 2));
        drain();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectedProjectActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME", info.getFilename());
        SelectedProjectActivity screen = Robolectric.buildActivity(SelectedProjectActivity.class, open).setup().get();
        drain();
        screen.findViewById(R.id.btn_preview_project).performClick();
        // The previewer plays as it opens: through the first clip into the second, and to the end.
        play(shadowOf(screen).getNextStartedActivity(), 2_300_000L, (byte) 2, 3_000_000L);
    }

    /** Home → produced videos → a video tapped, then its preview button: the previewer plays the file. */
    @Test
    public void producedVideoPlaysFromTheVideoList() throws Exception {
        // The host's part: a produced video in the output folder, with the metadata the media framework
        // reads. The list resolves the folder once a process, as on a device; each test has its own storage.
        File dir = VideoListerActivity.externalStorageDirs[0];
        dir.mkdirs();
        File file = produced = new File(dir, "Walk_720p_MEDIUM_FR30.mp4");
        PreviewPlayTest.clip(file, (byte) 3);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ActivityController<ProjectActivity> start = Robolectric.buildActivity(ProjectActivity.class).setup();
        ProjectActivity home = start.get();
        drain();
        home.findViewById(R.id.exist_project_panel).findViewById(R.id.btn_video_list_img).performClick();
        ActivityController<VideoListerActivity> videos = Robolectric.buildActivity(VideoListerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        VideoListerActivity list = videos.get();
        LinearLayout rows = list.findViewById(R.id.videos_list);
        waitFor(() -> row(rows, file.getName()) != null);
        View row = row(rows, file.getName());
        row.performClick();
        row.findViewById(R.id.btn_preview_project).performClick();
        play(shadowOf(list).getNextStartedActivity(), 1_000_000L, (byte) 3, 2_000_000L);
        videos.pause().stop().destroy();
        start.pause().stop().destroy();
    }

    private static View row(LinearLayout rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.item_title);
            if (name.equals(title.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }
}
