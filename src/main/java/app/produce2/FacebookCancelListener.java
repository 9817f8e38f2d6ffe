/*
 * Click handler for the cancel button of a FacebookProduceDialog; each tap forwards to that
 * dialog's cancelDialog.
 */
package app.produce2;

import android.view.View;

public class FacebookCancelListener implements View.OnClickListener
{
    private final FacebookProduceDialog dialog;

    public FacebookCancelListener(FacebookProduceDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.cancelDialog();
    }
}
