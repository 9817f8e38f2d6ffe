/*
 * Main-thread step that fills the dialog's account name view with the name from its cloud manager
 * after the account request succeeds.
 */
package app.produce2;

public class SetAccountNameRunnable implements Runnable {
    public final CloudAccountTask owner;

    public SetAccountNameRunnable(CloudAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.cloudAccountNameView.setText(owner.owner.cloudManager.getAccountName());
    }
}
