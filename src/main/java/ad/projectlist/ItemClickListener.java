/*
 * Toggles the selection state of the view bound to a project item. Item views of type
 * ProjectItemView also ask the panel to open the item for editing.
 */
package ad.projectlist;

import android.view.View;

import app.project.ui.ClipInfo;

import com.torletro.powerdirector.widget.ProjectItemView;

public class ItemClickListener implements View.OnClickListener {
    public final ProjectListPanel panel;
    public final View view;
    public final ClipInfo item;

    public ItemClickListener(ProjectListPanel panel, View view, ClipInfo item) {
        this.panel = panel;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // It checks the stored view, not the clicked parameter, so selection always follows the
        // view bound at construction.
        if (this.view.isSelected()) {
            ProjectListPanel.deselect(panel, this.view);
        }
        else {
            ProjectListPanel.select(panel, this.view);
        }

        // Selection toggles for any view, but the edit request is sent only for a ProjectItemView.
        if (this.view instanceof ProjectItemView) {
            panel.notifyEditRequested(item);
        }
    }
}
