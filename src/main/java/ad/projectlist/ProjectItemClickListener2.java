/*
 * Single click handler for the project panel's action buttons and title: it reads the selected
 * project at click time and uses the clicked view's id to route it to edit, produce, save-as,
 * delete or rename on the panel.
 */
package ad.projectlist;

import android.view.View;

import app.project.ui.ClipInfo;
import app.iap.TextFitUtil;

import com.torletro.powerdirector.DRA140414_02.R;

public class ProjectItemClickListener2 implements View.OnClickListener {
    public final ProjectListPanel2 panel;

    public ProjectItemClickListener2(ProjectListPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        ClipInfo project = ProjectListPanel2.getSelectedProject(this.panel);
        switch (view.getId()) {
            case R.id.btn_edit_project:
                // Edit is ignored on a rapid repeat tap, and also when hasEnoughSpace fails, which
                // shows its own toast.
                if (TextFitUtil.isRapidClick())
                    return;
                if (this.panel.hasEnoughSpace())
                    this.panel.notifyEditRequested(project);
                return;
            case R.id.btn_produce_project:
                this.panel.notifyProduceRequested(project);
                return;
            case R.id.btn_save_as_project:
                // Save-as goes through postProjectAction, which posts a ProjectTitleRunnable to
                // the main thread instead of opening a dialog here.
                this.panel.postProjectAction(project);
                return;
            case R.id.btn_delete_project:
                this.panel.showDeleteDialog(project);
                return;
            case R.id.project_title:
                this.panel.showRenameDialog(project);
                return;
            default:
                return;
        }
    }
}
