/*
 * Resets a progress display: it hides one image view, shows another, and makes the bar visible at
 * 0. The dialog passed in is only stored.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Runnable that reset progress bar.
 */
public class ProgressResetRunnable implements Runnable {

    private final TextEditDialog owner;

    private final ImageView hiddenView;

    private final ImageView shownView;

    private final ProgressBar progressBar;

    public ProgressResetRunnable(TextEditDialog parent, ImageView iconView, ImageView confirmView, ProgressBar bar) {
        super();
        owner = parent;
        hiddenView = iconView;
        shownView = confirmView;
        progressBar = bar;
    }

    @Override
    public void run() {
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when the
        // views swap.
        hiddenView.setVisibility(View.INVISIBLE);
        shownView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }
}
