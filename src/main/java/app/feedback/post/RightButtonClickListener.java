/*
 * Passes the clicked view to onRightBtnClick of every top-bar listener on the fragment, in list
 * order; with no listeners, a click does nothing.
 */
package app.feedback.post;

import android.view.View;

import com.torletro.powerdirector.feedback.TopBarFragment;

public class RightButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        for (TopBarFragment.TopBarListener listener : TopBarFragment.getListeners(fragment)) {
            listener.onRightBtnClick(v);
        }
    }

    public RightButtonClickListener(TopBarFragment fragment) {
        this.fragment = fragment;
    }

    public final TopBarFragment fragment;
}
