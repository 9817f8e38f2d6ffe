package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import app.clip.fx.VpTrack;
import app.editor.EventBus;
import app.project.ui.ClipInfo;
import app.timeline.Clip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Rule
    public final EditorHost host = new EditorHost();

    @Test
    public void newProjectOpensWithItsTimeline() throws Exception {
        int busUsers = EventBus.refCount.get();
        ActivityController<EditorActivity> editor = host.open(EditorHost.newProject("My Video")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0));
        EditorActivity activity = editor.get();
        EditorHost.drain(3, 0, 0);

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
        EditorHost.mountStorage();
        File file = new File(App.getAppContext().getExternalFilesDir(null), "clip.mp4");
        new FileOutputStream(file).close();
        ClipInfo info = EditorHost.saveProject("Trip", 3_000_000L, file.getPath());
        EditorHost.drain(3, 0, 0);

        EditorActivity activity = host.open(EditorHost.savedProject(info, "Trip")).get();
        EditorHost.drain(3, 0, 0);

        VpTrack track = activity.editorPanel.videoTrack;
        assertEquals(1, track.getUnitCount());
        assertEquals(file.getPath(), ((Clip) track.getUnitAt(0).getTimelineClip()).getPath());
        assertEquals(3_000_000L, track.getUnitAt(0).getEndUs());
        // A timeline shorter than the screen keeps the playhead at its start (it fell below 0).
        assertEquals(0L, activity.editorPanel.playbackClock.getPlayheadTime());
    }
}
