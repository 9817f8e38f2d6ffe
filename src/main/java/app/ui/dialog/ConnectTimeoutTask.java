/*
 * Polls a running activation attempt. While the attempt is younger than the limit, it reports that
 * it is waiting and reschedules itself. Once the limit is passed, it reports that the server can't
 * be reached.
 */
package app.ui.dialog;

public class ConnectTimeoutTask implements Runnable {
    public final ActivationDialog owner;

    public ConnectTimeoutTask(ActivationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!ActivationDialog.isActivating(owner)) {
            return;
        }
        long deltaTime = System.currentTimeMillis() - ActivationDialog.getStartTime(owner);
        // The test is strictly greater, so at exactly 10000 ms it waits once more. With 12000 ms
        // elapsed it posts the failure state and re-enables the positive button.
        if (deltaTime > 10000) {
            ActivationDialog.postState(owner,
                ActivationDialog.ActivationState.STATE_CAN_NOT_CONNECT_TO_SERVER);
            ActivationDialog.getPositiveButton(owner).setEnabled(true);
        } else {
            ActivationDialog.postState(owner, ActivationDialog.ActivationState.STATE_WAIT_FOR_SERVER);
            ActivationDialog.scheduleDelayedAction(owner);
        }
    }
}
