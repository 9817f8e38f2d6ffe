/*
 * Toggles the ConfirmDialog's detail text on each click: when the shrunk flag is false the detail
 * is shown, and when it is true the detail is hidden.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class ToggleDetailClickListener implements View.OnClickListener {

    private final ConfirmDialog owner;

    ToggleDetailClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        TextView msgDetail = (TextView) ConfirmDialog.getRootView(owner).findViewById(R.id.detailContent);
        if(!ConfirmDialog.isShrunk(owner)) {
            msgDetail.setVisibility(View.VISIBLE);
        }
        else {
            msgDetail.setVisibility(View.GONE);
        }
        // The flag is flipped after the view change, so the next click does the opposite.
        ConfirmDialog.setShrunkOf(owner, !ConfirmDialog.isShrunk(owner));
    }

}
