/*
 * Shows a title-less announcement dialog whose layout holds a close button and a tappable HTML
 * link. onCreateView drops the window title, inflates the layout into dialogView, then binds the
 * link and the close button. findViewOf reads from dialogView, so inflation must come first.
 * Dismissal depends on the state of the hosting activity.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.BaseActivity;
import com.torletro.powerdirector.DRA140414_02.R;

public class ImportantAnnouncementDialog extends BaseOptionsDialog {

    public View dialogView;

    public final View inflateView(LayoutInflater inflater) {
        // Inflated with a null parent, so no container applies the root's XML layout parameters.
        dialogView = inflater.inflate(R.layout.layout_important_announcement_dialog, null);
        return dialogView;
    }

    public final void bindCloseButton() {
        ImageView closeButton = (ImageView) findViewOf(R.id.closeBtn);
        // A missing close button is skipped rather than failing.
        if (closeButton != null) {
            closeButton.setOnClickListener(new CancelClickListener(this));
        }
    }

    public final void bindMessageLink() {
        TextView messageLink = (TextView) findViewOf(R.id.messageLinkFree);
        // A missing link view is skipped in the same way.
        if (messageLink != null) {
            // LinkMovementMethod makes the anchor respond to taps. Without it, the text would look
            // like a link but do nothing.
            messageLink.setMovementMethod(LinkMovementMethod.getInstance());
            // The href comes from one string resource and the visible link text from another.
            messageLink.setText(Html.fromHtml(
                    "<a href=\""
                    + getString(R.string.learning_link_get_free)
                    + "\">"
                    + getString(R.string.get_free_version)
                    + "</a>"
            ));
        }
    }

    @Override
    public void dismiss() {
        // Dismisses only when the host is a BaseActivity reporting isActiveForAds(). In any other
        // case the call returns and the dialog stays open.
        if (getActivity() != null &&
                getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isActiveForAds()) {
            super.dismiss();
        }
    }

    public final void requestWindowFeature() {
        // requestFeature must run before content is added to the window, which is why onCreateView
        // calls it first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestWindowFeature();
        dialogView = inflateView(inflater);
        bindMessageLink();
        bindCloseButton();
        return dialogView;
    }

    public final View findViewOf(int resId) {
        return dialogView.findViewById(resId);
    }
}
