package app.ui.dialog;

public class ShowViewRunnable implements Runnable {
    public final WaitingCursorDialog owner;

    public ShowViewRunnable(WaitingCursorDialog waitingCursorDialog) {
        this.owner = waitingCursorDialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Makes the waiting view visible when run; 0 is View.VISIBLE.
        WaitingCursorDialog.getLoadingPanel(this.owner).setVisibility(0);
    }
}
