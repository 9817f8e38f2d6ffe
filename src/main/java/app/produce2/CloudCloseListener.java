/*
 * Click handler that dismisses the owning produce dialog.
 */
package app.produce2;

import android.view.View;

public class CloudCloseListener implements View.OnClickListener {
    public final ProduceDialog owner;

    public CloudCloseListener(ProduceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismissDialog();
    }
}
