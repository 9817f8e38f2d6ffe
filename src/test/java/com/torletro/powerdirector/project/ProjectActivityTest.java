/*
 * Runs the home screen under Robolectric: its project list opening a saved project in the editor,
 * the new-project dialog, and its hot-key subscriptions after it closes. Before each test the
 * project folder is emptied, free space is faked and the list is refreshed. drain() settles work
 * passed between ProjectManager.EXECUTOR and the main looper before any view is read. The
 * saved-project test writes a three-track timeline and follows its card through the project screen
 * into the editor. There it checks unit times both in the panels and in the JSON from a fresh
 * save.
 */
package com.torletro.powerdirector.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ad.projectlist.EmptyProjectAdPanel;
import ad.projectlist.ProjectListPanel;
import app.editor.EventBus;
import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.AudioClip;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {
    /**
     * Its open() builds the editor from a started intent; only the saved-project test uses it.
     */
    @Rule
    public final EditorHost host = new EditorHost();

    @Before
    public void storageReady() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectManager manager = ProjectManager.getInstance();
        manager.ensureProjectDir();
        // 1 GB free where projects are kept: creating a project needs 10 MB.
        ShadowStatFs.registerStats(ProjectManager.createProjectDir(), 262144, 262144, 262144);
        // Clears projects left from earlier tests so the home list shows only what a test saves;
        // delete() leaves any directory that is not empty.
        for (File f : manager.projectDir.listFiles()) {
            f.delete();
        }
        // The refresh and drain make the manager's list match the emptied folder before a test
        // builds the home screen.
        manager.refreshProjectList();
        drain();
        // The double-tap guard is process-wide: a tap in the previous test must not swallow this one's.
        TextFitUtil.lastClickTime = 0;
    }

    /** Runs the store's queue and the main looper until both rest (each may hand work to the other). */
    private static void drain() throws Exception {
        // Waiting on an empty task blocks until the executor reaches it, then idle() runs what
        // that work posted to the main thread; three rounds cover a chain of up to three
        // hand-offs, and a longer chain would still be pending.
        for (int i = 0; i < 3; i++) {
            Future<?> done = ProjectManager.EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            });
            done.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ProjectActivity startHome() throws Exception {
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        drain();
        return home;
    }

    /**
     * Wraps the clip in a TrackClip spanning beginUs to endUs (microseconds) and inserts it on the
     * given track, with -1 passed as the position as it stands.
     */
    private static void add(TimelineEditor editor, int track, MediaClip clip, long beginUs, long endUs) {
        TrackClip unit = new TrackClip();
        unit.setTimelineClip(clip);
        unit.setBeginUs(beginUs);
        unit.setEndUs(endUs);
        editor.insertEffect(track, -1, unit);
    }

    /** The unit's saved times in the file, in ms. */
    private static String savedAt(JSONArray tracks, int track) throws Exception {
        JSONArray units = tracks.getJSONObject(track).getJSONArray("timelineUnit");
        // The last unit is taken because the gap before each clip may be saved as its own unit;
        // e.g. beginUs 2000000 and endUs 4000000 give "2000-4000".
        JSONObject unit = units.getJSONObject(units.length() - 1);
        return unit.getLong("beginUs") / 1000 + "-" + unit.getLong("endUs") / 1000;
    }

    @Test
    public void savedProjectShowsOnHomeAndTapOpensIt() throws Exception {
        // The saved project: a 5 s video, a PiP photo at 2-4 s and a song at 3-5 s, each behind a gap on its track.
        TimelineEditor editor = TimelineEditor.create(1, 1);
        editor.setProjectName("Trip");
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Empty files are enough: the clips only need paths that exist, and no media is read
            // from them here.
            File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), new String[]{"clip.mp4", "sky.jpg", "song.m4a"}[i]);
            media.createNewFile();
            paths[i] = media.getPath();
        }
        Clip video = new Clip(paths[0], null);
        video.setOutTimeUs(5_000_000L);
        add(editor, TimelineEditor.getFirstIndex(), video, 0, 5_000_000L);
        add(editor, TimelineEditor.getPipId(0), new MediaClip2(paths[1], "image/jpeg", 640, 480, 0), 2_000_000L, 4_000_000L);
        add(editor, TimelineEditor.getAudioId(0), new AudioClip(paths[2]), 3_000_000L, 5_000_000L);
        // Saves the project; the drain lets the save finish before the home screen lists projects.
        ClipInfo saved = ProjectManager.createProjectInfo(null, editor);
        drain();

        ProjectActivity home = startHome();

        ViewGroup list = (ViewGroup) home.findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
        View card = null;
        // The loop keeps the last card whose ClipInfo tag is named "Trip", and only cards carrying
        // a ClipInfo tag count.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag(R.id.basic_project_info);
            if (tag instanceof ClipInfo && "Trip".equals(((ClipInfo) tag).getName())) {
                card = list.getChildAt(i);
            }
        }
        assertNotNull("the saved project has no card", card);
        assertEquals("Trip", ((TextView) card.findViewById(R.id.item_title)).getText().toString());

        card.performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectedProjectActivity.class.getName(), next.getComponent().getClassName());
        // The project screen finds the project through this file name, so it must be the one the
        // save produced.
        assertEquals(saved.getFilename(), next.getStringExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME"));

        // The project's screen → Edit: the units keep their places on the tracks and in the next save.
        SelectedProjectActivity screen = Robolectric.buildActivity(SelectedProjectActivity.class, next).setup().get();
        drain();
        screen.findViewById(R.id.btn_edit_project).performClick();
        EditorActivity activity = host.open(shadowOf(screen).getNextStartedActivity()).get();
        // The editor loads tracks asynchronously; waiting for the audio unit means loading has
        // reached the last track filled here.
        EditorHost.waitFor(() -> activity.editorPanel.audioTracks.get(0).getUnitCount() == 1);
        EditorHost.drain(3, 0, 0);
        TrackClip photo = activity.editorPanel.pipTracks.get(0).getUnitAt(0);
        TrackClip song = activity.editorPanel.audioTracks.get(0).getUnitAt(0);
        // Both units are compared as one string, so a failure shows all four times at once; the
        // values are the microsecond ranges given to add() divided by 1000.
        assertEquals("2000-4000 3000-5000", photo.getBeginUs() / 1000 + "-" + photo.getEndUs() / 1000 + " "
                + song.getBeginUs() / 1000 + "-" + song.getEndUs() / 1000);
        JSONArray tracks = EditorHost.save(activity).getJSONArray("tracks");
        assertEquals("2000-4000 3000-5000", savedAt(tracks, TimelineEditor.getPipId(0)) + " "
                + savedAt(tracks, TimelineEditor.getAudioId(0)));
    }

    @Test
    public void newProjectDialogOpensEditorWithNameAndAspect() throws Exception {
        ProjectActivity home = startHome();

        // The empty panel's tile is used because setup removed every project.
        home.findViewById(R.id.empty_project_panel).findViewById(R.id.tile_new_timeline_project).performClick();
        drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no new-project dialog", dialog);
        EditorHost.assertNoDeadButton(dialog.getWindow().getDecorView());
        ((EditText) dialog.findViewById(R.id.text_edit_dialog_editbox)).setText("Trip");
        // Tapping the 9:16 choice both confirms the name and starts the editor, so no OK press is
        // needed; the aspect arrives as extra value 2.
        dialog.findViewById(R.id.project_9_16).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Trip", next.getStringExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME"));
        assertEquals(2, next.getIntExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", -1));
    }

    /** Whether the subscriber is on the bus for hot keys (the bus reports a type nobody takes as null). */
    static boolean takesHotKeys(EventBus.Subscriber subscriber) {
        java.util.Set<EventBus.Subscriber> taking = EventBus.subscribersOf(EventBus.EventType.KEYBOARD_HOT_KEY);
        // A null set means no subscriber takes the type, which counts as not taking hot keys.
        return taking != null && taking.contains(subscriber);
    }

    @Test
    public void closedHomeScreenStopsTakingHotKeys() throws Exception {
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class).setup();
        drain();
        // The presenters are cast to their concrete panels to reach the subscriber objects each
        // registered.
        EventBus.Subscriber listHotKeys = ((ProjectListPanel) controller.get().adPanelPresenter).hotKeyHandler;
        EventBus.Subscriber emptyHotKeys = ((EmptyProjectAdPanel) controller.get().helpPanelPresenter).hotKeyBinding;
        assertTrue(takesHotKeys(listHotKeys));
        assertTrue(takesHotKeys(emptyHotKeys));

        // The home screen closes.
        controller.get().finish();
        controller.pause().stop().destroy();
        // Unsubscribing may be posted to the looper or executor, so both are drained before the
        // bus is checked.
        drain();

        assertFalse("the closed screen's project list still takes hot keys",
                takesHotKeys(listHotKeys));
        assertFalse("the closed screen's empty-projects panel still takes hot keys",
                takesHotKeys(emptyHotKeys));
    }
}
