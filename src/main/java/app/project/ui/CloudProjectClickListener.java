/*
 * Toggles the selection state of the clicked view through the activity's selection manager. The
 * listener holds only the activity, so one instance can serve many views.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

/**
 * Cloud project Clicked listener
 */
public class CloudProjectClickListener implements View.OnClickListener {

    public final CloudProjectActivity activity;

    public CloudProjectClickListener(CloudProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CloudProjectActivity.getSelectionManager(this.activity).toggleSelection(view);
    }
}
