package app.core.director.project;

import android.view.View;
import android.view.ViewTreeObserver;

import com.torletro.powerdirector.project.SelectedProjectActivity;

/**
 * Runs once the selected-project screen is laid out: shows the lock icon of the project.
 */
public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SelectedProjectActivity activity;
    public final View rootView;

    public LayoutReadyListener(SelectedProjectActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.updateLockIcon();
    }
}
