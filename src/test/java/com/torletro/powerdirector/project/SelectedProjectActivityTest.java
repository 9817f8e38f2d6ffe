/*
 * Robolectric tests for the screen of one saved project. Setup empties the process-wide project
 * directory and saves a single project named "Trip" that holds a 3-second clip. Each test opens
 * the screen with an intent carrying that project's file name, taps its views, and then checks the
 * project list, the files on disk and the activities started. After each step that can start
 * background work, drain() runs so that work on ProjectManager.EXECUTOR and the main-looper posts
 * it causes finish before anything is asserted.
 */
package com.torletro.powerdirector.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;
import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.ui.dialog.TextInputDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The screen of one project, opened from the home screen: save as, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class SelectedProjectActivityTest {
    /**
     * Used by the save-as test to open the editor from the started intent and to save it.
     */
    @Rule
    public final EditorHost host = new EditorHost();
    /**
     * Written by setup before each test; open() passes its file name, and tests compare against
     * its file name.
     */
    private ClipInfo saved;

    @Before
    public void saveProject() throws Exception {
        // Storage is marked mounted and write access granted before the project store creates its
        // directory and lists files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One device storage for the process, where the process-wide project store first found it: the card's buttons check the file there.
        ShadowEnvironment.setExternalStorageDirectory(ProjectManager.getInstance().projectDir.getParentFile().getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectManager manager = ProjectManager.getInstance();
        manager.ensureProjectDir();
        // Registers the same block count for total, free and available space on the project
        // directory's path, so space checks there see room.
        ShadowStatFs.registerStats(ProjectManager.createProjectDir(), 262144, 262144, 262144);
        // Runs after ensureProjectDir, so listFiles has a directory to list; earlier tests'
        // projects would otherwise appear in listedNames().
        for (File f : manager.projectDir.listFiles()) {
            f.delete();
        }
        // Refreshes the store's own list so it matches the emptied directory.
        manager.refreshProjectList();
        // Clears the shared click time, so the first tap in each test is not treated as a double
        // tap of the previous test's last tap.
        TextFitUtil.lastClickTime = 0;
        TimelineEditor editor = TimelineEditor.create(1, 1);
        editor.setProjectName("Trip");
        // An empty file is enough: the clip only needs a path that exists.
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        media.createNewFile();
        Clip video = new Clip(media.getPath(), null);
        // Source range 0 to 3000000 µs, which is 3 s; the track clip below spans the same 3 s on
        // the timeline.
        video.setInTimeUs(0L);
        video.setOutTimeUs(3000000L);
        TrackClip trackClip = new TrackClip();
        trackClip.setTimelineClip(video);
        trackClip.setBeginUs(0L);
        trackClip.setEndUs(3000000L);
        editor.insertEffect(TimelineEditor.getFirstIndex(), -1, trackClip);
        // Writes the project file; drain() then waits until the write and any posted callbacks are
        // done.
        saved = ProjectManager.createProjectInfo(null, editor);
        drain();
    }

    /**
     * Waiting on an empty task's future blocks until the executor reaches it, and idling the main
     * looper then runs the callbacks that earlier work posted. Three rounds let work that passes
     * between the executor and the main thread a few times settle.
     */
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

    /**
     * Reloads the store and collects the names of the loaded projects. The callback may arrive
     * after loadAllProjects returns, so drain() runs before the list is read. Sorting makes the
     * comparisons independent of load order, for example ["Trip", "Trip copy"].
     */
    private static List<String> listedNames() throws Exception {
        ProjectManager.getInstance().refreshProjectList();
        final List<String> names = new ArrayList<>();
        ProjectManager.loadAllProjects(new AsyncCallback<List<ClipInfo>, Void>() {
            @Override
            public void onComplete(List<ClipInfo> list) {
                for (ClipInfo info : list) {
                    names.add(info.getName());
                }
            }

            @Override
            public void onError(Void error) {
            }
        });
        drain();
        Collections.sort(names);
        return names;
    }

    private SelectedProjectActivity open() throws Exception {
        return open(saved.getFilename());
    }

    /** The project's screen, as its card on the home screen opens it. */
    private SelectedProjectActivity open(String filename) throws Exception {
        // setup() drives the activity through create, start and resume. drain() then lets the
        // screen finish loading the project named by the extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedProjectActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME", filename);
        SelectedProjectActivity screen = Robolectric.buildActivity(SelectedProjectActivity.class, intent).setup().get();
        drain();
        return screen;
    }

    @Test
    public void editOpensTheEditorWithTheProject() throws Exception {
        SelectedProjectActivity screen = open();

        screen.findViewById(R.id.btn_edit_project).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // The editor must get the same project, which means both the same file and the same name.
        ClipInfo project = next.getParcelableExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO");
        assertEquals(saved.getFilename(), project.getFilename());
        assertEquals("Trip", project.getName());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void saveAsKeepsTheProjectAndAddsTheCopy() throws Exception {
        // Home → the project's card → Save as, each a finger through its window's root.
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        EditorHost.fingerOn(home.getWindow().getDecorView(), EditorHost.homeCard(home, saved));
        SelectedProjectActivity screen = Robolectric.buildActivity(SelectedProjectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        drain();
        // The user's tap comes later than the double-tap guard after the card's.
        TextFitUtil.lastClickTime = 0;
        EditorHost.fingerOn(screen.getWindow().getDecorView(), screen.findViewById(R.id.btn_save_as_project));
        // Taken right after the tap; null means the tap opened no dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no save-as dialog", dialog);
        EditText name = dialog.findViewById(R.id.text_edit_dialog_editbox);
        // The slash makes the name invalid as a file name.
        name.setText("Trip/copy");
        // The dialog is wide enough for its buttons: OK and Cancel show their whole labels inside the window, a finger high; it shows no button that answers nothing.
        View root = dialog.getWindow().getDecorView();
        TextView ok = dialog.findViewById(R.id.ok_text), cancel = dialog.findViewById(R.id.cancel_text);
        // The dialog must be laid out before widths and positions can be measured.
        EditorHost.waitFor(() -> root.getWidth() > 0);
        EditorHost.assertNoDeadButton(root);
        for (TextView button : new TextView[] {ok, cancel}) {
            // The label needs the text's measured width plus the total left and right padding.
            // Each button must be at least that wide and at least 30 px high, and its right edge
            // must lie inside the root. For example, a button at x 600 with width 200 in a
            // 900-wide root passes, since 800 ≤ 900.
            int[] at = new int[2];
            button.getLocationInWindow(at);
            float label = button.getTotalPaddingLeft() + button.getTotalPaddingRight() + button.getPaint().measureText(button.getText().toString());
            assertTrue(button.getWidth() + "x" + button.getHeight() + " px at " + at[0] + " of " + root.getWidth(),
                    button.getWidth() >= label && button.getHeight() >= 30 && at[0] + button.getWidth() <= root.getWidth());
        }
        // A name no file may carry is refused and the dialog stays; the name mended, OK makes the copy.
        EditorHost.fingerOn(root, ok);
        assertEquals(screen.getString(R.string.invalid_chars_in_projec_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The refused name made no copy: only the original is listed.
        assertEquals(Collections.singletonList("Trip"), listedNames());
        name.setText("Trip copy");
        EditorHost.fingerOn(root, ok);

        assertEquals(java.util.Arrays.asList("Trip", "Trip copy"), listedNames());
        // The copy's file is the entered name with ".pdrproj" appended.
        assertTrue(new File(ProjectManager.getInstance().projectDir, "Trip copy.pdrproj").isFile());
        // On success the screen finishes and reports RESULT_OK to the screen that opened it.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The copy's card → Edit: the editor shows the copy with its clip, titled and saved under its own name.
        SelectedProjectActivity copy = open("Trip copy.pdrproj");
        // The user's tap comes later than the double-tap guard after Save as.
        TextFitUtil.lastClickTime = 0;
        copy.findViewById(R.id.btn_edit_project).performClick();
        // get() gives the opened editor; its timeline loads asynchronously, hence the wait on the
        // next line.
        final EditorActivity editor = host.open(shadowOf(copy).getNextStartedActivity()).get();
        // One unit on the video track is the copied 3-second clip.
        EditorHost.waitFor(() -> editor.editorPanel.videoTrack.getUnitCount() == 1);
        assertEquals("Trip copy", editor.getTitle().toString());
        JSONObject file = EditorHost.save(editor);
        // Saving keeps the copy's own file instead of writing over the original's.
        assertEquals("Trip copy.pdrproj", editor.projectInfo.getFilename());
        assertEquals("Trip copy", file.getString("projectName"));
        assertEquals(java.util.Arrays.asList("Trip", "Trip copy"), listedNames());
    }

    @Test
    public void tappingTheTitleRenamesTheProject() throws Exception {
        SelectedProjectActivity screen = open();

        // Clicking the title shows the dialog as a fragment, whose transaction runs on the main
        // looper; drain() lets it commit before findFragmentByTag looks for it.
        screen.findViewById(R.id.project_title).performClick();
        drain();
        TextInputDialog dialog = (TextInputDialog) screen.getFragmentManager().findFragmentByTag("Text Input Dialog");
        assertNotNull("no rename dialog", dialog);
        EditText input = (EditText) dialog.getView().findViewById(R.id.edittext_input_text);
        // The rename dialog starts with the current name.
        assertEquals("Trip", input.getText().toString());
        input.setText("Holiday");
        dialog.getView().findViewById(R.id.imagebutton_text_input_confirmed).performClick();
        drain();

        // A single listed name shows the project was renamed rather than copied.
        assertEquals(Collections.singletonList("Holiday"), listedNames());
        assertEquals("Holiday", ((TextView) screen.findViewById(R.id.project_title)).getText().toString());
        // The file on disk follows the new name.
        assertTrue(new File(ProjectManager.getInstance().projectDir, "Holiday.pdrproj").isFile());
    }

    @Test
    public void deleteAskedAndConfirmedRemovesTheProject() throws Exception {
        SelectedProjectActivity screen = open();

        screen.findViewById(R.id.btn_delete_project).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no delete confirmation", dialog);
        EditorHost.assertNoDeadButton(dialog.getWindow().getDecorView());
        // Confirms the delete; drain() lets the removal finish before the list is reloaded.
        dialog.findViewById(R.id.ok_text).performClick();
        drain();

        assertEquals(Collections.<String>emptyList(), listedNames());
        // With its project gone, the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closedProjectScreenStopsTakingHotKeys() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedProjectActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME", saved.getFilename());
        // The controller is kept so the lifecycle can be driven to destroy later.
        ActivityController<SelectedProjectActivity> controller = Robolectric.buildActivity(SelectedProjectActivity.class, intent).setup();
        drain();
        // Captured while the screen is open, so the same subscriber can be checked after the
        // screen is destroyed.
        EventBus.Subscriber hotKeys = controller.get().panel.hotKeyListener;
        assertTrue(ProjectActivityTest.takesHotKeys(hotKeys));

        // Back closes the screen.
        controller.get().onBackPressed();
        // After back, the rest of the lifecycle runs through to destroy, and drain() completes any
        // teardown work.
        controller.pause().stop().destroy();
        drain();

        assertFalse("the closed screen still takes hot keys (its Save as would act on it)",
                ProjectActivityTest.takesHotKeys(hotKeys));
    }
}
