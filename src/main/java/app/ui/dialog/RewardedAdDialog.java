/*
 * Frameless dialog showing a title, a description, and OK, cancel and purchase buttons, with texts
 * and click listeners set by the caller before it is shown. onCreateView inflates the layout and
 * bindViews fills it: locale-based text sizing, an underlined purchase label chosen by a remote
 * config flag, and layout and pre-draw listeners that shrink button text. Only one pre-draw
 * listener is tracked at a time; attachPreDrawListener replaces it and onDismiss removes it. A
 * dialog without a title dismisses itself on start.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import app.config.RemoteConfigHelper;
import app.iap.TextFitUtil;
import app.network.LocaleUtils;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class RewardedAdDialog extends BaseOptionsDialog {
    public View rootView;

    public String title;
    public String description;
    public String subtitle;
    /**
     * The view and listener of the single tracked pre-draw registration. Both are null when none
     * is attached.
     */
    public TextView preDrawView;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * When true, the purchase button is hidden and purchaseListener is never attached.
     */
    public boolean isPurchaseHidden = false;
    /**
     * Click listeners for the three buttons. A null listener leaves that button with none set.
     */
    public View.OnClickListener okListener = null;
    public View.OnClickListener cancelClickListener = null;
    public View.OnClickListener purchaseListener = null;

    /**
     * Static accessors let helper listeners read and clear the tracked registration. The setters
     * return the value they store.
     */
    public static ViewTreeObserver.OnPreDrawListener getPreDrawListener(RewardedAdDialog dialog) {
        return dialog.preDrawListener;
    }

    public static TextView getPreDrawView(RewardedAdDialog dialog) {
        return dialog.preDrawView;
    }

    public static ViewTreeObserver.OnPreDrawListener setPreDrawListener(RewardedAdDialog dialog, ViewTreeObserver.OnPreDrawListener listener) {
        dialog.preDrawListener = listener;
        return listener;
    }

    public static TextView setPreDrawView(RewardedAdDialog dialog, TextView view) {
        dialog.preDrawView = view;
        return view;
    }

    /**
     * The setters must run before onCreateView, because bindViews reads these fields only once.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is created, or it has no effect.
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_rewarded_ad, null);
        bindViews();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregisters the tracked pre-draw listener from its view's observer, then clears both
        // fields.
        if (preDrawView != null && preDrawListener != null) {
            preDrawView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawView = null;
        preDrawListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null title, whether setTitle was never called or the field is empty after re-creation,
        // closes the dialog. The state-loss variant avoids an exception if the fragment state is
        // already saved.
        if (title == null) {
            dismissAllowingStateLoss();
        }
    }

    public final void bindViews() {
        TextView titleView = rootView.findViewById(R.id.dialog_title);
        // Without a title, the layout's own text stays, and onStart then dismisses the dialog.
        if (title != null) {
            titleView.setText(title);
        }
        TextView descTextView = rootView.findViewById(R.id.Rewarded_desc);
        if (descTextView != null && description != null) {
            descTextView.setText(description);
        }
        // Russian, Spanish, Brazilian Portuguese and Indonesian get a fixed 11dp description size.
        // Malay instead fits the description into 2 lines. Other locales keep the layout's size.
        if (LocaleUtils.isRussian() || LocaleUtils.isSpanish() || LocaleUtils.isBrazilianPortuguese() || LocaleUtils.isIndonesian()) {
            TextFitUtil.setTextSizeFromRes(descTextView, R.dimen.t11dp);
        } else if (LocaleUtils.isMalay()) {
            TextFitUtil.fitTextToLines(descTextView, 2);
        }
        // The flag is true only when the remote string is exactly "true". Any other value, or
        // none, picks the OK label instead of the Purchase label.
        boolean bIsPurchaseTextVisible = "true".equals(RemoteConfigHelper.getString2("isPurchaseNowVisible_UpgradeDialog"));

        String purchasetxt = bIsPurchaseTextVisible ?
                App.getStringRes(R.string.IAP_rewarded_ads_dialog_btn_Purchase) :
                App.getStringRes(R.string.IAP_Subscribe_btn_OK);

        SpannableString purchase = new SpannableString(purchasetxt);
        // The underline spans the whole text, from index 0 to its length.
        purchase.setSpan(new UnderlineSpan(), 0, purchase.length(), 0);

        TextView cancelText = rootView.findViewById(R.id.btnCancel);
        SpannableString cancel = new SpannableString(App.getStringRes(R.string.IAP_rewarded_ads_dialog_btn_Cancel));
        cancel.setSpan(new UnderlineSpan(), 0, cancel.length(), 0);
        cancelText.setText(cancel);

        TextView purchaseText = rootView.findViewById(R.id.btnPurchase);
        purchaseText.setText(purchase);
        // isAlive guards against adding a listener to an observer that is no longer usable.
        if (purchaseText.getViewTreeObserver().isAlive()) {
            purchaseText.getViewTreeObserver().addOnGlobalLayoutListener(new TextShrinkLayoutListener(this, bIsPurchaseTextVisible, purchaseText, cancelText));
        }

        TextView btnOK = rootView.findViewById(R.id.btnOk);
        TextFitUtil.fitTextToLines(btnOK, 1);

        if (okListener != null) {
            btnOK.setOnClickListener(okListener);
        }

        if (cancelClickListener != null) {
            cancelText.setOnClickListener(cancelClickListener);
        }

        // When hidden, the purchase button gets no listener even if one was supplied.
        if (isPurchaseHidden) {
            purchaseText.setVisibility(View.GONE);
        } else {
            if (purchaseListener != null) {
                purchaseText.setOnClickListener(purchaseListener);
            }
        }

        // Runs last, after btnOK has its text, so the pre-draw listener can shrink that text
        // toward 2 lines.
        attachPreDrawListener(btnOK, 2);
    }

    public void setPurchaseHidden(boolean purchaseHidden) {
        this.isPurchaseHidden = purchaseHidden;
    }

    public void setClickListeners(View.OnClickListener OKlistener, View.OnClickListener cancelClickListener, View.OnClickListener purchaseListener) {
        this.okListener = OKlistener;
        this.cancelClickListener = cancelClickListener;
        this.purchaseListener = purchaseListener;
    }

    public final void attachPreDrawListener(final TextView view, final int maxLines) {
        // Removes the previous registration first, so repeated calls leave at most one tracked
        // listener.
        if (preDrawView != null && preDrawListener != null) {
            preDrawView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawView = view;
        preDrawListener = new TextShrinkPreDraw(this,view,maxLines);
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
}
