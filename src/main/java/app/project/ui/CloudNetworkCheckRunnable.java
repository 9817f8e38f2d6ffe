/*
 * Reports the result of a network check for a delayed cloud task. It clears the activity's waiting
 * state, then either runs the pending task once or shows a short network-unavailable toast.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;

public class CloudNetworkCheckRunnable implements Runnable {
    public final CloudProjectActivity.DelayedTask delayedTask;
    public final boolean networkAvailable;

    public CloudNetworkCheckRunnable(CloudProjectActivity.DelayedTask delayedTask, boolean networkAvailable) {
        this.delayedTask = delayedTask;
        this.networkAvailable = networkAvailable;
    }

    @Override
    public void run() {
        CloudProjectActivity.updateNetworkWaiting(this.delayedTask.activity, false);
        if (this.networkAvailable) {
            // The task is cleared after it runs so that a later check cannot run it again. With no
            // task pending, nothing further happens.
            if (this.delayedTask.task != null) {
                this.delayedTask.task.run();
                this.delayedTask.task = null;
                return;
            }
            return;
        }
        App.showShortToast(R.string.network_not_available);
    }
}
