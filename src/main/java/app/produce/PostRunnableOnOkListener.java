/*
 * Purchase-reminder click handler: when the clicked id matches the OK button, the gate's onProceed
 * runnable is posted to the main handler with a 100 ms delay; any other click does nothing.
 */
package app.produce;

import android.content.DialogInterface;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.produce.ProduceActivity;

public class PostRunnableOnOkListener implements DialogInterface.OnClickListener {
    public final PurchaseGateRunnable owner;

    public PostRunnableOnOkListener(PurchaseGateRunnable owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == R.id.btn_remind_ok) {
            owner.activity.getMainHandler().postDelayed(owner.onProceed, 100);
        }
    }
}
