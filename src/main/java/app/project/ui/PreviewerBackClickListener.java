/*
 * Click listener that forwards a tap to the back handling of the activity behind the given
 * previewer view binder.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerBackClickListener implements View.OnClickListener {
    public final PreviewerActivity.ViewBinder owner;

    public PreviewerBackClickListener(PreviewerActivity.ViewBinder viewBinder) {
        this.owner = viewBinder;
    }

    @Override
    public void onClick(View view) {
        this.owner.activity.onBackPressed();
    }
}
