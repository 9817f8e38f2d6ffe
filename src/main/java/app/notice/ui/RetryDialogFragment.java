/*
 * Fragment that shows the retry dialog layout with an optional error text and a retry button.
 * Callers set the description and retry listener before the view is built. onCreateView inflates
 * the layout and fills the text. onActivityCreated runs after it and wires the button through
 * RetryClickListener, relying on rootView already being set.
 */
package app.notice.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class RetryDialogFragment extends Fragment {
    public String errorDescription = null;
    public View rootView;
    public View.OnClickListener retryListener;

    public static View.OnClickListener getRetryListener(RetryDialogFragment dialogFragment) {
        return dialogFragment.retryListener;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // rootView is assigned in onCreateView, which the framework calls before this method.
        this.rootView.findViewById(R.id.extraRetryBtn).setOnClickListener(new RetryClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.more_retry_dialog, viewGroup, false);
        // A null or empty description leaves the layout's own text unchanged.
        if (!(this.errorDescription == null || this.errorDescription.isEmpty())) {
            ((TextView) this.rootView.findViewById(R.id.extraErrorDescription)).setText(this.errorDescription);
        }
        return this.rootView;
    }

    public void setRetryListener(View.OnClickListener onClickListener) {
        this.retryListener = onClickListener;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
