package app.core.director.project;

import android.view.View;

import com.torletro.powerdirector.project.SelectedProjectActivity;

/**
 * The selected-project screen's back button: the same as the back key.
 */
public class BackButtonClickListener implements View.OnClickListener {
    public final SelectedProjectActivity activity;

    public BackButtonClickListener(SelectedProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
