package app.project.ui;

import android.content.Intent;

import ad.projectlist.ProjectPanel;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.PreviewerActivity;
import com.torletro.powerdirector.project.ProjectActivity;

/**
 * The home screen's answer to its project panels: a chosen project opens the selected-project
 * screen, a new project opens the editor, and preview, produce, save-as, rename and delete act on
 * the project and then reload the list.
 */
public class PanelEventListener implements ProjectPanel.ProjectPanelListener {
    public final ProjectActivity activity;

    public PanelEventListener(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEdit(ClipInfo project) {
        activity.openSelectedProject(project.getFilename(), project.getAspectRatio());
    }

    @Override
    public void onPreview(ClipInfo project) {
        Intent intent = new Intent(App.getAppContext(), PreviewerActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", project);
        activity.startActivity(intent);
    }

    @Override
    public void onProduce(ClipInfo project) {
        ProjectManager.openProjectAsync(project, new ProduceStartCallback(activity, activity.getMainHandler(), project));
    }

    @Override
    public void onSaveAs(ClipInfo project, String name) {
        ProjectManager.copyProject(project, name);
        activity.startProjectLoadingThreads();
    }

    @Override
    public void onRename(ClipInfo project, String name) {
        ProjectManager.renameProject(project, name);
        activity.startProjectLoadingThreads();
    }

    @Override
    public void onDelete(ClipInfo project) {
        ProjectManager.deleteProject(project);
        activity.startProjectLoadingThreads();
    }

    /** A new project: its name and aspect ratio go to the editor. */
    @Override
    public void onPreviewReady(String name, int aspectRatioType) {
        activity.openEditor(null, name, aspectRatioType);
    }

    @Override
    public void onCancelled() {
    }
}
