package app.ui.dialog;

import android.view.View;

/**
 * Cancel of the volume dialog: closes it without telling the volume controller.
 */
public class CancelClickListener5 implements View.OnClickListener {
    public final VolumeDialog owner;

    public CancelClickListener5(VolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
