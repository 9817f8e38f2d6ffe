package com.torletro.powerdirector.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {

    @Before
    public void storageReady() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectManager manager = ProjectManager.getInstance();
        manager.ensureProjectDir();
        // 1 GB free where projects are kept: creating a project needs 10 MB.
        ShadowStatFs.registerStats(ProjectManager.createProjectDir(), 262144, 262144, 262144);
        for (File f : manager.projectDir.listFiles()) {
            f.delete();
        }
        manager.refreshProjectList();
        drain();
        // The double-tap guard is process-wide: a tap in the previous test must not swallow this one's.
        TextFitUtil.lastClickTime = 0;
    }

    /** Runs the store's queue and the main looper until both rest (each may hand work to the other). */
    private static void drain() throws Exception {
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

    @Test
    public void savedProjectShowsOnHomeAndTapOpensIt() throws Exception {
        TimelineEditor editor = TimelineEditor.create(1, 1);
        editor.getProperty("Trip");
        ClipInfo saved = ProjectManager.createProjectInfo(null, editor);
        drain();

        ProjectActivity home = startHome();

        ViewGroup list = (ViewGroup) home.findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
        View card = null;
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
        assertEquals(saved.getFilename(), next.getStringExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME"));
    }

    @Test
    public void newProjectDialogOpensEditorWithNameAndAspect() throws Exception {
        ProjectActivity home = startHome();

        home.findViewById(R.id.empty_project_panel).findViewById(R.id.tile_new_timeline_project).performClick();
        drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no new-project dialog", dialog);
        ((EditText) dialog.findViewById(R.id.text_edit_dialog_editbox)).setText("Trip");
        dialog.findViewById(R.id.project_9_16).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Trip", next.getStringExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME"));
        assertEquals(2, next.getIntExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", -1));
    }
}
