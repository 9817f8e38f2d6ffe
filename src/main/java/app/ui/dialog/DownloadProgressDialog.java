/*
 * Shows a transparent, no-title download progress dialog whose bar and percentage text come from
 * the progress field. Once resumed, a ProgressTicker is posted 500 ms later and advances progress;
 * pausing removes it. Title, message, button flags and progress are written to the saved state
 * bundle.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class DownloadProgressDialog extends BaseOptionsDialog {
    public String title;
    public String message;
    public View rootView;
    public boolean cancelable = false;
    public boolean playVisible = false;
    public boolean okVisible = true;
    public boolean cancelEnabled = false;
    /**
     * Raw progress value; setProgress stores it unclamped, and only the displayed value is capped
     * at 100.
     */
    public int progress = 0;
    public Runnable progressTicker;

    public DownloadProgressDialog() {
        super();
        progress = 0;
        progressTicker = new ProgressTicker(this);
    }

    public static View getRootView(DownloadProgressDialog dialog) {
        return dialog.rootView;
    }

    public static int getProgress(DownloadProgressDialog dialog) {
        return dialog.progress;
    }

    public static Runnable getProgressTicker(DownloadProgressDialog dialog) {
        return dialog.progressTicker;
    }

    /**
     * The layout is inflated against the container without attaching it. setupDialog and
     * applyProgress run only after rootView exists, because both depend on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_download_progress, container, false);
        setupDialog();
        applyProgress();

        return rootView;
    }

    /**
     * Removes the pending ticker so it does not keep changing progress while the dialog is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (progressTicker != null) {
            rootView.removeCallbacks(progressTicker);
        }
    }

    /**
     * Starts the ticker after 500 ms. If onPause comes first, the post is removed and the ticker
     * never runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        rootView.postDelayed(progressTicker, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("ProgressDialog.Title", title);
        outState.putString("ProgressDialog.Message", message);
        outState.putBoolean("ProgressDialog.Play.Visible", playVisible);
        outState.putBoolean("ProgressDialog.OK.Visible", okVisible);
        outState.putBoolean("ProgressDialog.Cancel.Enabled", cancelEnabled);
        outState.putInt("ProgressDialog.Bar.Value", progress);
        super.onSaveInstanceState(outState);
    }

    public static int setProgressOf(DownloadProgressDialog dialog, int progress) {
        dialog.progress = progress;
        return progress;
    }

    public static int addProgress(DownloadProgressDialog dialog, int delta) {
        return dialog.progress += delta;
    }

    public final void applyProgress() {
        setProgress(progress);
    }

    /**
     * updateCancelable(false) runs after rootView is set, so it reaches setCancelable and makes
     * the dialog non-cancelable.
     */
    public final void setupDialog() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        updateCancelable(false);
    }

    /**
     * The value is stored even before the view exists. Display is capped at 100, so storing 130
     * shows "100%" and a full bar.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        if (rootView == null) {
            return;
        }

        if (progress < 100) {
            ((TextView) rootView.findViewById(R.id.progress_percentage)).setText(progress + "%");
            ((ProgressBar) rootView.findViewById(R.id.progress_bar)).setProgress(progress);
        }
        else if (progress >= 100) {
            ((TextView) rootView.findViewById(R.id.progress_percentage)).setText("100%");
            ((ProgressBar) rootView.findViewById(R.id.progress_bar)).setProgress(100);
        }
    }

    /**
     * The flag is always recorded, but it is passed to the dialog only once rootView exists.
     */
    public void updateCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        if (rootView == null) {
            return;
        }

        super.setCancelable(cancelable);
    }
}
