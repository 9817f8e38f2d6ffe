/*
 * Shows a waiting dialog whose loading panel is hidden each time the dialog starts. A
 * ShowViewRunnable is posted on the root view to run after delayMillis and is removed again on
 * stop. onStart reads the public settings, so they take effect only when set before the dialog
 * starts.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialogFragment;

import com.torletro.powerdirector.DRA140414_02.R;

public class WaitingCursorDialog extends BaseDialogFragment {
    public View rootView = null;
    public View loadingPanel = null;
    /**
     * Delay in milliseconds before ShowViewRunnable runs, 1000 by default.
     */
    public long delayMillis = 1000;
    /**
     * When true, onStart gives the root view the bg_dialog background.
     */
    public boolean highlightBackground = false;
    private Runnable showViewRunnable = null;

    public static View getLoadingPanel(WaitingCursorDialog dialog) {
        return dialog.loadingPanel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.waiting_cursor_dialog, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The panel is looked up in onStart, so getLoadingPanel returns null until the first
        // start.
        loadingPanel = rootView.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.INVISIBLE);
        if (highlightBackground) {
            rootView.setBackgroundResource(R.drawable.bg_dialog);
        }
        showViewRunnable = new ShowViewRunnable(this);
        rootView.postDelayed(showViewRunnable, delayMillis);
    }

    @Override
    public void onStop() {
        if (rootView != null && showViewRunnable != null) {
            // Removing the pending runnable keeps it from running while the dialog is stopped;
            // onStart posts a fresh one.
            rootView.removeCallbacks(showViewRunnable);
        }
        showViewRunnable = null;
        super.onStop();
    }
}
