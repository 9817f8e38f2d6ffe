package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.diagnostics.Size;
import app.editor.items.VideoItem;
import app.project.ui.ProjectManager;
import app.timeline.TimelineEditor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.service.VideoConverterService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The editor's edits reach the project's timeline, its saved file and its undo history. */
@RunWith(RobolectricTestRunner.class)
public class EditorTimelineTest {
    EditorActivity activity;

    @Before
    public void openNewProject() throws Exception {
        VideoConverterService converter = Robolectric.buildService(VideoConverterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getAppContext(), VideoConverterService.class), converter.onBind(null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProjectManager.getInstance().ensureProjectDir();
        // As the project screen opens a new project (ProjectActivity.openEditor).
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "My Video");
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0);
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        drain();
    }

    /** Runs the project store's queue, the compose thread and the main looper until they rest. */
    static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            ProjectManager.EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static VideoItem video(String name, long durationUs) {
        return new VideoItem(false, name, durationUs, "1", "/sdcard/DCIM/" + name, "video/mp4", false, true, true,
                640, 480, new Size(640, 480), 0);
    }

    JSONArray savedVideoUnits() throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        drain();
        File saved = new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), activity.projectInfo.getFilename());
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        return new JSONObject(json).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit");
    }

    @Test
    public void addedClipsAreSavedAndUndone() throws Exception {
        // The step the library's add takes (ApplyEffectRunnable): each item lands on the video track.
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(video("a.mp4", 4_000_000L), 0);
        track.insertUnit(video("b.mp4", 2_000_000L), 1);
        drain();
        assertEquals(6_000_000L, activity.editorPanel.getTimelineState().getLatestEndTime());

        JSONArray units = savedVideoUnits();
        assertEquals(2, units.length());
        assertEquals("/sdcard/DCIM/b.mp4", units.getJSONObject(1).getJSONObject("timelineClip").getString("filePath"));
        assertEquals(4_000_000L, units.getJSONObject(1).getLong("beginUs"));
        assertEquals(6_000_000L, units.getJSONObject(1).getLong("endUs"));

        // Undo takes the last add back from the track and from the project alike.
        activity.findViewById(R.id.btn_undo).performClick();
        drain();
        assertEquals(1, track.getUnitCount());
        units = savedVideoUnits();
        assertEquals(1, units.length());
        assertEquals("/sdcard/DCIM/a.mp4", units.getJSONObject(0).getJSONObject("timelineClip").getString("filePath"));
    }

    @Test
    public void tappingAClipSelectsItAlone() throws Exception {
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(video("a.mp4", 4_000_000L), 0);
        TimelineTrack pip = activity.editorPanel.pipTrackAt(0);
        pip.insertUnit(new VideoItem(true, "p.mp4", 3_000_000L, "3", "/sdcard/DCIM/p.mp4", "video/mp4", false, true,
                true, 640, 480, new Size(640, 480), 0), 0);
        drain();
        View clip = track.getContentLayout().getChildAt(0);
        clip.performClick();
        drain();
        assertTrue(clip.isSelected());
        assertSame(clip, activity.editorPanel.findClipView());

        // A clip on another track takes the selection over.
        View overlay = pip.getContentLayout().getChildAt(0);
        overlay.performClick();
        drain();
        assertFalse(clip.isSelected());
        assertSame(overlay, activity.editorPanel.findClipView());

        // Tapping the selected clip again lets it go.
        overlay.performClick();
        drain();
        assertNull(activity.editorPanel.findClipView());
    }
}
