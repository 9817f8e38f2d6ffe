package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.editor.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.service.VideoConverterService;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Test
    public void newProjectOpensWithItsTimeline() {
        // The system hands the editor's converter client the service's binder.
        VideoConverterService converter = Robolectric.buildService(VideoConverterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getAppContext(), VideoConverterService.class), converter.onBind(null));
        int busUsers = EventBus.refCount.get();
        // As the project screen opens a new project (ProjectActivity.openEditor).
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "My Video");
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0);
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity activity = editor.get();
        shadowOf(Looper.getMainLooper()).idle();

        View videoTrack = activity.findViewById(R.id.track_of_vp);
        assertNotNull(videoTrack);
        assertSame(videoTrack, activity.editorPanel.videoTrack.getTrackView());
        assertEquals("My Video", activity.getTimelineEditor().trackList.getProjectName());

        // Leaving the editor releases its panels and the event bus.
        editor.pause().stop().destroy();
        assertEquals(busUsers, EventBus.refCount.get());
    }
}
