package app.project.ui;

import android.app.Activity;
import android.widget.TextView;

import ad.projectlist.ProjectPanel;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.SelectedProjectActivity;

/**
 * The selected-project screen's answer to its panel: edit (after the unsaved-lock check),
 * preview, produce, save-as, rename and delete of the one project shown.
 */
public class SelectedProjectHandler implements ProjectPanel.ProjectPanelListener {
    public final SelectedProjectActivity activity;

    public SelectedProjectHandler(SelectedProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEdit(ClipInfo project) {
        activity.confirmUnsavedChanges(project, new SelectedProjectRunnable(this, project));
    }

    @Override
    public void onPreview(ClipInfo project) {
        activity.startPreviewer(project, null);
    }

    @Override
    public void onProduce(ClipInfo project) {
        activity.handleProjectAction(project);
    }

    /** The copy is listed on the home screen, which reloads when this screen returns. */
    @Override
    public void onSaveAs(ClipInfo project, String name) {
        ProjectManager.copyProject(project, name);
        activity.finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public void onRename(ClipInfo project, String name) {
        ProjectManager.renameProject(project, name);
        activity.projectFileName = project.getFilename();
        // The card keeps the renamed project; the dialog's handler still reads the card's views.
        ((TextView) activity.findViewById(R.id.project_title)).setText(project.getName());
    }

    @Override
    public void onDelete(ClipInfo project) {
        ProjectManager.deleteProject(project);
        activity.finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public void onPreviewReady(String name, int aspectRatioType) {
    }

    @Override
    public void onCancelled() {
    }
}
