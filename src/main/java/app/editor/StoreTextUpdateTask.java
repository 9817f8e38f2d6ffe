/*
 * Sets a store button's text on the UI thread, then may reveal an extra image for the second
 * subscribe button.
 */
package app.editor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

import app.config.RemoteConfigHelper;

public class StoreTextUpdateTask implements Runnable {
    public final StorePriceCallback owner;
    public final String text;
    public final int viewId;

    public StoreTextUpdateTask(StorePriceCallback storePriceCallback, int i, String str) {
        this.owner = storePriceCallback;
        this.viewId = i;
        this.text = str;
    }

    @Override
    public void run() {
        ((TextView) this.owner.activity.findViewById(this.viewId)).setText(this.text);
        // The image is shown only when subscription mode is on, the remote flag
        // introductory_price_enabled is exactly "true", and the view is btnSubscribeB. A missing
        // flag fails the equals call made on the constant.
        if (!UpgradeMode.isSubscribed() || !"true".equals(RemoteConfigHelper.getString2("introductory_price_enabled")) || this.viewId != R.id.btnSubscribeB) {
            return;
        }
        ImageView imageView = (ImageView) this.owner.activity.findViewById(R.id.deleteBrush);
        // A layout without that image is skipped.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
