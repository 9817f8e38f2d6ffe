/*
 * Receives one fitted text size from TextFitUtil and applies it to four TextViews of a
 * ColorBoardDialog (title, message, purchase and cancel), so all four share a single size.
 */
package app.ui.dialog;

import android.widget.TextView;

import app.iap.TextFitUtil;

public class PriceTextBinder implements TextFitUtil.FitCallback {
    public final TextView cancelView;
    public final TextView messageView;
    public final ColorBoardDialog host;
    public final TextView purchaseView;
    public final TextView titleView;

    public PriceTextBinder(ColorBoardDialog host, TextView titleView, TextView messageView, TextView purchaseView, TextView cancelView) {
        this.host = host;
        this.titleView = titleView;
        this.messageView = messageView;
        this.purchaseView = purchaseView;
        this.cancelView = cancelView;
    }

    @Override
    public void onFitted(float size) {
        // All four views are set without null checks, so the constructor must be given four
        // non-null views.
        TextFitUtil.setReflectTextSize(titleView, size);
        TextFitUtil.setReflectTextSize(messageView, size);
        TextFitUtil.setReflectTextSize(purchaseView, size);
        TextFitUtil.setReflectTextSize(cancelView, size);
    }
}
