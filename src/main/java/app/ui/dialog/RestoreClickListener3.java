/*
 * Restore handler for a PreviewDialog. It forwards the click to the negative listener with
 * R.id.btnRestore as the 'which' value and logs a restore event. It then starts the background
 * load and dismisses the dialog whether or not a listener was set.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

public class RestoreClickListener3 implements View.OnClickListener {
    public final PreviewDialog owner;

    public RestoreClickListener3(PreviewDialog owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (PreviewDialog.getNegativeListener(this.owner) != null) {
            PreviewDialog.getNegativeListener(this.owner).onClick(this.owner.getDialog(), R.id.btnRestore);
            Map<String, String> eventParams = new HashMap<>();
            // A missing sku is logged as the text 'null', so the map always holds a value.
            eventParams.put("sku", PreviewDialog.getSku(this.owner) != null ? PreviewDialog.getSku(this.owner) : "null");
            eventParams.put("fromWhat", PreviewDialog.getFromWhat(this.owner));
            FlurryAnalytics.logEventWithParams(PreviewDialog.TAG + "_clickRestore", eventParams);
        }
        PreviewDialog.triggerLoadInBackground(this.owner);
        this.owner.getDialog().dismiss();
    }
}
