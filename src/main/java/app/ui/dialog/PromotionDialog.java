/*
 * Builds a cross-promotion dialog from a product code kept in its arguments. newInstance stores
 * the code, and onCreateView resolves it to a PromotionApp, fills the icon and title, and wires
 * the get, close and back handlers. Because the dialog is not cancelable, a key listener on the
 * focused root view handles back. setListener stores the caller's listener in the public
 * clickListener field.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.promotion.PromotionFacade;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Cross-promotion of a sibling app before producing: its icon and title, a button that opens its
 * store page, and a close button (or back) that runs the listener and dismisses the dialog.
 */
public class PromotionDialog extends BaseOptionsDialog {
    private static final String ARG_PRODUCT = "product";

    public View.OnClickListener clickListener;

    /**
     * Keeping the code in the arguments bundle lets it survive the system recreating the fragment,
     * which a plain field would not.
     */
    public static PromotionDialog newInstance(String productName) {
        PromotionDialog dialog = new PromotionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, productName);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Non-cancelable means back and outside taps do nothing at dialog level, which is why
        // onCreateView adds its own key handling.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_promotion, container, false);
        String productName = getArguments() != null ? getArguments().getString(ARG_PRODUCT) : null;
        PromotionFacade.PromotionApp app = PromotionFacade.PromotionApp.fromCode(productName);
        // When fromCode returns null, the icon, title and get button keep their layout defaults
        // and the get button gets no listener, but close and back are still wired.
        if (app != null) {
            ((ImageView) rootView.findViewById(R.id.promote_icon)).setImageResource(app.iconResId);
            ((TextView) rootView.findViewById(R.id.promote_title)).setText(app.titleResId);
            rootView.findViewById(R.id.btn_promote_get).setOnClickListener(new ClickTrackingListener(this, app.getMarketUrl(), productName));
        }
        rootView.findViewById(R.id.btn_promote_close).setOnClickListener(new DebouncedClickListener(this));
        // The root must be focusable and hold focus to receive the key events that BackKeyListener
        // handles.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new BackKeyListener(this));
        return rootView;
    }
}
