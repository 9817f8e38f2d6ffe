/*
 * Click listener for PromotionDialog that ignores clicks TextFitUtil reports as rapid, passes the
 * rest to the dialog's click listener if one is set, and then schedules DismissRunnable2 to close
 * the dialog after 500 ms.
 */
package app.ui.dialog;

import android.os.Handler;
import android.view.View;

import app.iap.TextFitUtil;

public class DebouncedClickListener implements View.OnClickListener
{
    public final PromotionDialog owner;

    public DebouncedClickListener(PromotionDialog promotionDialog) {
        owner = promotionDialog;
    }

    @Override
    public void onClick(View view) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        View.OnClickListener clickListener = owner.clickListener;
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        (new Handler()).postDelayed(new DismissRunnable2(this), 500L);
    }
}
