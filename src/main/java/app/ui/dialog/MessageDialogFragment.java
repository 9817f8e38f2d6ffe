/*
 * Dialog fragment that shows an optional title and message with OK and Cancel buttons, each button
 * shown only when its listener was set before the view was built. Callers set title, message and
 * listeners first; onCreateView then removes the window title, inflates the layout, wires the
 * buttons and binds the text, in that order, since every view lookup goes through rootView. Button
 * clicks are handed to PrimaryDialogClickListener and SecondaryDialogClickListener, each given
 * this fragment. dismiss only takes effect while the host is a BaseActivity that reports itself
 * active for ads.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

import app.editor.BaseActivity;

public class MessageDialogFragment extends BaseOptionsDialog {

    public Button okButton = null;
    public Button cancelButton = null;
    public MessageDialogFragment.OnOkListener okListener = null;
    public MessageDialogFragment.OnCancelListener cancelListener = null;
    /**
     * Set by inflateLayout; until then findViewByIdInView returns null for every ID.
     */
    public View rootView = null;

    public String title = null;
    public CharSequence message = null;
    /**
     * When true, the message view gets LinkMovementMethod so links in the text respond to taps.
     */
    public boolean messageLinks = false;

    public static OnOkListener getOkListener(MessageDialogFragment fragment) {
        return fragment.okListener;
    }

    public static OnCancelListener getCancelListener(MessageDialogFragment fragment) {
        return fragment.cancelListener;
    }

    public final void bindText() {
        // A null title or message leaves whatever text the layout itself holds.
        if (this.title != null) {
            TextView mTitle = (TextView) findViewByIdInView(R.id.title);
            mTitle.setText(this.title);
        }

        if (this.message != null) {
            TextView mMessage = (TextView) findViewByIdInView(com.torletro.powerdirector.DRA140414_02.R.id.messageDetail);
            mMessage.setText(this.message);
            if (messageLinks) {
                mMessage.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public final void removeTitleBar() {
        // requestFeature must run before the window's content is set, which is why onCreateView
        // calls this before inflating anything.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void dismiss() {
        // Any other host, or no host at all, makes this call do nothing and leaves the dialog
        // showing.
        if (getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isActiveForAds()) {
            super.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        removeTitleBar();
        // inflateLayout also assigns rootView itself, so the button lookups inside it and bindText
        // afterwards both find their views.
        rootView = inflateLayout(inflater);
        bindText();
        return rootView;
    }

    public final View inflateLayout(LayoutInflater inflater) {

        // Inflated with a null parent, so the layout root's params are not resolved against any
        // container.
        rootView = inflater.inflate(com.torletro.powerdirector.DRA140414_02.R.layout.layout_message_dialog, null);

        okButton = (Button) findViewByIdInView(com.torletro.powerdirector.DRA140414_02.R.id.messageOK);
        // A layout lacking the button is tolerated; with no listener the button is hidden instead
        // of left with nothing to do.
        if (okButton != null) {
            if (this.okListener != null) {
                okButton.setOnClickListener(new PrimaryDialogClickListener(this));
            } else {
                okButton.setVisibility(View.GONE);
            }
        }

        cancelButton = (Button) findViewByIdInView(com.torletro.powerdirector.DRA140414_02.R.id.messageCANCEL);
        if (cancelButton != null) {
            if (cancelListener != null) {
                cancelButton.setOnClickListener(new SecondaryDialogClickListener(this));
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    public final View findViewByIdInView(int id) {
        if (this.rootView == null) {
            return null;
        }
        return this.rootView.findViewById(id);
    }

    /**
     * Read only by bindText during onCreateView, so it must be set before the view is created.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Like the title, only read in onCreateView; messageLinks decides whether links in the message
     * respond to taps.
     */
    public void setMessage(CharSequence message, boolean messageLinks) {
        this.message = message;
        this.messageLinks = messageLinks;
    }

    /**
     * Must be set before onCreateView, or the OK button is hidden.
     */
    public void setOkListener(OnOkListener okListener) {
        this.okListener = okListener;
    }

    public interface OnOkListener {
        void onClick();
    }

    public interface OnCancelListener {
        void onClick();
    }
}
