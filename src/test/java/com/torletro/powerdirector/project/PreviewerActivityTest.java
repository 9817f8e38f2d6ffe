package com.torletro.powerdirector.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.editor.preview.MovieController;
import app.editor.preview.PreviewPlayTest;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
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

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;

/** The previewer: a saved project played from its screen's preview button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewPlayTest.FramedExtractor.class)
public class PreviewerActivityTest {
    private final Set<Byte> decoded = new ConcurrentSkipListSet<>();
    private ActivityController<PreviewerActivity> previewer;
    /** The host's audio output plays in time: each written buffer takes its own duration. */
    private final ShadowAudioTrack.OnAudioDataWrittenListener realTime = (track, data, format) -> {
        try {
            Thread.sleep(data.length * 1000L / (48000 * 4));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{0x7f000789}).build()).build());
        ShadowAudioTrack.addAudioDataListener(realTime);
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            if (in.hasRemaining()) {
                decoded.add(in.get(in.position()));
            }
        }));
    }

    @After
    public void close() {
        ShadowAudioTrack.removeAudioDataListener(realTime);
        if (previewer != null) {
            previewer.pause().stop().destroy();
        }
        MovieView.setMode(MovieView.Orientation.PORTRAIT);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            ProjectManager.EXECUTOR.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the previewer the intent starts, gives its movie view a surface and plays. */
    private PreviewerActivity play(Intent intent) throws Exception {
        assertEquals(PreviewerActivity.class.getName(), intent.getComponent().getClassName());
        previewer = Robolectric.buildActivity(PreviewerActivity.class, intent).setup();
        PreviewerActivity activity = previewer.get();
        drain();
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        TextView label = activity.findViewById(R.id.current_position);
        MovieController controller = PreviewerActivity.getPlaybackController(activity);
        // The previewer plays as it opens: through the first clip into the second.
        waitFor(() -> controller.getPosition() > 2_300_000L);
        decoded.clear();
        waitFor(() -> !decoded.isEmpty());
        assertEquals(Collections.singleton((byte) 2), decoded);
        waitFor(() -> label.getText().toString().startsWith("00:00:02/"));
        int playing = play.getDisplayedChild();

        // Pause holds the position; play goes on from there.
        play.getCurrentView().performClick();
        waitFor(() -> play.getDisplayedChild() != playing);
        Thread.sleep(100);
        long paused = controller.getPosition();
        Thread.sleep(300);
        assertEquals(paused, controller.getPosition());
        play.getCurrentView().performClick();
        waitFor(() -> controller.getPosition() > paused + 300_000L);
        return activity;
    }

    @Test
    public void projectScreenPreviewPlaysBothClips() throws Exception {
        ProjectManager.getInstance().ensureProjectDir();
        TimelineEditor saved = TimelineEditor.create(1, 1);
        saved.getProperty("Walk");
        long at = 0;
        for (String path : new String[]{PreviewPlayTest.clip("w1.mp4", (byte) 1), PreviewPlayTest.clip("w2.mp4", (byte) 2)}) {
            Clip video = new Clip(path, null);
            video.setOutTimeUs(2_000_000L);
            TrackClip unit = new TrackClip();
            unit.setTimelineClip(video);
            unit.setBeginUs(at);
            unit.setEndUs(at + 2_000_000L);
            saved.insertEffect(TimelineEditor.getFirstIndex(), -1, unit);
            at += 2_000_000L;
        }
        ClipInfo info = ProjectManager.createProjectInfo(null, saved);
        drain();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectedProjectActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME", info.getFilename());
        SelectedProjectActivity screen = Robolectric.buildActivity(SelectedProjectActivity.class, open).setup().get();
        drain();
        screen.findViewById(R.id.btn_preview_project).performClick();
        PreviewerActivity activity = play(shadowOf(screen).getNextStartedActivity());
    }
}
