/*
 * Passes the PromotionApp bound to a tapped item to the show callback of the AdProgressDialog.
 */
package app.ui.dialog;

import android.view.View;

import app.promotion.PromotionFacade;

public class ItemClickListener implements View.OnClickListener {
        public final AdProgressDialog host;
        public final PromotionFacade.PromotionApp listener;

        public ItemClickListener(AdProgressDialog host, PromotionFacade.PromotionApp listener) {
            this.host = host;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // The callback is used without a null check, so one must be registered before items
            // can be clicked.
            AdProgressDialog.getShowCallback(host).onAdShown(this.listener);
        }
    }
