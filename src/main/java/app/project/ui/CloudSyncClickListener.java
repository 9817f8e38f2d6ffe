/*
 * Selects a cloud project row on click. The selection manager toggles the clicked view, and the
 * activity records that view as the selected project view.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudSyncClickListener implements View.OnClickListener {
    public final CloudProjectActivity activity;

    public CloudSyncClickListener(CloudProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CloudProjectActivity.getSelectionManager(this.activity).toggleSelection(v);
        CloudProjectActivity.setSelectedProjectView(this.activity, v);
    }
}
