/*
 * Click listener that sends a tap on its view to the cloud project screen's back handling, the
 * same path the system back button takes.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudProjectBackClickListener implements View.OnClickListener {

    public final CloudProjectActivity activity;

    public CloudProjectBackClickListener(CloudProjectActivity cloudProjectActivity) {
        this.activity = cloudProjectActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
