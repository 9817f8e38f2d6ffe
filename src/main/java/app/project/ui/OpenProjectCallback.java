/*
 * Delivers the result of loading a project on the selected-project screen. Success closes the
 * progress dialog, rebinds the panel to the loaded ClipInfo on the thread-pool executor, refreshes
 * the lock icon, shows the project name, and sets MovieView's mode from the aspect ratio. Failure
 * shows a long toast with the file name and finishes the activity.
 */
package app.project.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;

import app.diagnostics.AsyncCallback;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.SelectedProjectActivity;
import com.torletro.powerdirector.widget.MovieView;

public class OpenProjectCallback extends AsyncCallback<ClipInfo, Exception> {

    public final SelectedProjectActivity activity;
    public final ProgressDialog progressDialog;

    public OpenProjectCallback(SelectedProjectActivity activity,
                               Handler handler,
                               ProgressDialog progressDialog) {
        super(handler);
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onComplete(final ClipInfo result) {
        // Both paths return early when the activity is finishing or destroyed, so the dialog and
        // views are not touched after teardown.
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        progressDialog.dismiss();
        // The panel's views are cleared before binding, so content from an earlier binding is
        // removed first.
        SelectedProjectActivity.getPanel(activity).clearViews();
        SelectedProjectActivity.getPanel(activity).bindProject(result, AsyncTask.THREAD_POOL_EXECUTOR);

        SelectedProjectActivity.refreshLockIconFor(activity);
        final TextView projectTitleView = (TextView)activity.findViewById(R.id.project_title);
        projectTitleView.setText(result.getName());
        // Mapping example: aspect ratio 4 gives SQUARE, 2 gives PORTRAIT, and any other value,
        // such as 1, gives LANDSCAPE.
        int aspectRatio = result.getAspectRatio();
        MovieView.Orientation orientation;

        if (aspectRatio == 4)
            orientation = MovieView.Orientation.SQUARE;
        else if (aspectRatio == 2) {
            orientation = MovieView.Orientation.PORTRAIT;
        } else {
            orientation = MovieView.Orientation.LANDSCAPE;
        }
        // setMode is called on the class itself, so the chosen orientation is not tied to this
        // activity instance.
        MovieView.setMode(orientation);
    }

    @Override
    public void onError(Exception standardException) {
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        progressDialog.dismiss();
        // On failure the panel is cleared too, so no partial content is left while the activity
        // finishes.
        SelectedProjectActivity.getPanel(activity).clearViews();
        App.showLongToast(App.getFormattedString(R.string.open_project_failed,
                SelectedProjectActivity.getFileName(activity)));
        activity.finish();
    }
}
