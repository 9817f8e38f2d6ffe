package app.ui.dialog;

import android.view.View;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlock on the content-pack preview: the positive listener gets the unlock view's id as "which",
 * as the restore button passes its own id, then the dialog closes.
 */
public class UnlockClickListener implements View.OnClickListener {
    public final PreviewDialog owner;

    public UnlockClickListener(PreviewDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (PreviewDialog.getPositiveListener(owner) != null) {
            PreviewDialog.getPositiveListener(owner).onClick(owner.getDialog(), R.id.unlock_content_view);
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("sku", PreviewDialog.getSku(owner) != null ? PreviewDialog.getSku(owner) : "null");
            eventParams.put("fromWhat", PreviewDialog.getFromWhat(owner));
            FlurryAnalytics.logEventWithParams(PreviewDialog.TAG + "_clickUnlock", eventParams);
        }
        PreviewDialog.triggerLoadInBackground(owner);
        owner.getDialog().dismiss();
    }
}
