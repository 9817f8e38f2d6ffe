package app.feedback.post;

import android.view.View;

import com.torletro.powerdirector.feedback.TopBarFragment;

/**
 * Calls onBack on every registered top-bar listener in list order; an empty list does
 * nothing.
 */
public class NotifyAllClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        for (TopBarFragment.TopBarListener listener : TopBarFragment.getListeners(fragment)) {
            listener.onBack();
        }
    }

    public NotifyAllClickListener(TopBarFragment fragment) {
        this.fragment = fragment;
    }

    public final TopBarFragment fragment;
}
