/*
 * Click handler that cancels the owning MovieProducePanel by calling its cancelDialog whenever the
 * bound view is tapped.
 */
package app.produce2;

import android.view.View;

public class CancelListener implements View.OnClickListener
{
    final MovieProducePanel dialog;

    CancelListener(MovieProducePanel dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.cancelDialog();
    }
}
