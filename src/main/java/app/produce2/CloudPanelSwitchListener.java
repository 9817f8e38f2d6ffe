/*
 * Click handler that switches the dialog from the second detail panel back to the first by fading
 * panel_detail1 in and panel_detail2 out. Despite the variable names, the sender view is the one
 * that fades in.
 */
package app.produce2;

import android.view.View;

import app.iap.ViewAnimations;

import com.torletro.powerdirector.DRA140414_02.R;

public class CloudPanelSwitchListener implements View.OnClickListener {
    public final ProduceDialog owner;

    public CloudPanelSwitchListener(ProduceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        final View sender = owner.rootView.findViewById(R.id.panel_detail1);
        final View receiver = owner.rootView.findViewById(R.id.panel_detail2);
        ViewAnimations.fadeIn(sender);
        ViewAnimations.fadeOut(receiver);
    }
}
