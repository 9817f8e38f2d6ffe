package com.torletro.powerdirector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import app.editor.EventBus;
import app.editor.preview.PreviewPlayTest;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.service.VideoConverterService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewPlayTest.FramedExtractor.class)
public class PreviewReadyTest {
    private static final int COLOR_FORMAT = 0x7f000789; // COLOR_FormatSurface

    @Test
    public void theEditorIsReadyForItsClipToolsOnceItsPreviewHasPrepared() throws Exception {
        // The host: storage, the converter service, an AVC decoder, a 2 s clip's samples.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getAppContext(), VideoConverterService.class),
                Robolectric.buildService(VideoConverterService.class).create().get().onBind(null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{COLOR_FORMAT}).build()).build());
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> { }));
        File file = new File(App.getAppContext().getExternalFilesDir(null), "a.mp4");
        new FileOutputStream(file).close();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FORMAT);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[1024 * 60]);

        // The user's saved project with the clip opens in the editor.
        ProjectManager.getInstance().ensureProjectDir();
        TimelineEditor saved = TimelineEditor.create(1, 1);
        saved.getProperty("Trip");
        Clip video = new Clip(file.getPath(), null);
        video.setOutTimeUs(2_000_000L);
        TrackClip unit = new TrackClip();
        unit.setTimelineClip(video);
        unit.setEndUs(2_000_000L);
        saved.insertEffect(TimelineEditor.getFirstIndex(), -1, unit);
        ClipInfo info = ProjectManager.createProjectInfo(null, saved);
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "Trip");
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity activity = editor.get();
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isPlayerReady());

        // The system hands the preview its surface; the prepared preview marks the editor ready.
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        for (int i = 0; i < 500 && !activity.isPlayerReady(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isPlayerReady());
        editor.pause().stop().destroy();
        // Editors that other tests leave open keep the bus alive: this one's subscribers go with it.
        EventBus.unregisterAll(activity.eventSubscribers);
        MovieView.setMode(MovieView.Orientation.PORTRAIT);
    }
}
