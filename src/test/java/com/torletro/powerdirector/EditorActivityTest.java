package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.clip.fx.VpTrack;
import app.editor.EventBus;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.service.VideoConverterService;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Before
    public void bindConverter() {
        // The system hands the editor's converter client the service's binder.
        VideoConverterService converter = Robolectric.buildService(VideoConverterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getAppContext(), VideoConverterService.class), converter.onBind(null));
    }

    /** Runs the project store's queue and the main looper until both rest. */
    private static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            ProjectManager.EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newProjectOpensWithItsTimeline() throws Exception {
        int busUsers = EventBus.refCount.get();
        // As the project screen opens a new project (ProjectActivity.openEditor).
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "My Video");
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0);
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity activity = editor.get();
        drain();

        View videoTrack = activity.findViewById(R.id.track_of_vp);
        assertNotNull(videoTrack);
        assertSame(videoTrack, activity.editorPanel.videoTrack.getTrackView());
        assertEquals("My Video", activity.getTimelineEditor().trackList.getProjectName());

        // Leaving the editor releases its panels and the event bus.
        editor.pause().stop().destroy();
        assertEquals(busUsers, EventBus.refCount.get());
    }

    @Test
    public void savedProjectOpensWithItsClipOnTheVideoTrack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProjectManager.getInstance().ensureProjectDir();
        TimelineEditor saved = TimelineEditor.create(1, 1);
        saved.getProperty("Trip");
        File file = new File(App.getAppContext().getExternalFilesDir(null), "clip.mp4");
        new FileOutputStream(file).close();
        Clip video = new Clip(file.getPath(), null);
        video.setOutTimeUs(3_000_000L);
        TrackClip unit = new TrackClip();
        unit.setTimelineClip(video);
        unit.setEndUs(3_000_000L);
        saved.insertEffect(TimelineEditor.getFirstIndex(), -1, unit);
        ClipInfo info = ProjectManager.createProjectInfo(null, saved);
        drain();

        // As the selected-project screen opens it (SelectedProjectActivity.startEditor).
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "Trip");
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        drain();

        VpTrack track = activity.editorPanel.videoTrack;
        assertEquals(1, track.getUnitCount());
        assertEquals(file.getPath(), ((Clip) track.getUnitAt(0).getTimelineClip()).getPath());
        assertEquals(3_000_000L, track.getUnitAt(0).getEndUs());
        // A timeline shorter than the screen keeps the playhead at its start (it fell below 0).
        assertEquals(0L, activity.editorPanel.playbackClock.getPlayheadTime());
    }
}
