/*
 * Counts clicks that arrive within the top bar's click interval of each other, keeping the count
 * and last click time on the fragment.
 */
package app.feedback.post;

import android.view.View;

import com.torletro.powerdirector.feedback.TopBarFragment;

public class DoubleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A gap longer than the interval starts a new run at 1; with a 500 ms interval, clicks at
        // 0, 200 and 400 ms give counts 1, 2, 3.
        if (clickTime - TopBarFragment.getLastClickTime(fragment) > TopBarFragment.getClickIntervalMs()) {
            TopBarFragment.setClickCount(fragment, 1);
        } else {
            TopBarFragment.getAndIncrementClickCount(fragment);
        }
        TopBarFragment.setLastClickTime(fragment, clickTime);
        // Reaching the maximum resets the count to 0, so the next quick click counts up from 1
        // again.
        if (TopBarFragment.getClickCount(fragment) >= TopBarFragment.getMaxTitleCount()) {
            TopBarFragment.setClickCount(fragment, 0);
        }
    }

    public DoubleClickListener(TopBarFragment fragment) {
        this.fragment = fragment;
    }

    public final TopBarFragment fragment;
}
