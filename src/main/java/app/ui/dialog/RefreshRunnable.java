package app.ui.dialog;

public class RefreshRunnable implements Runnable {
    public final PresetDialog dialog;

    public RefreshRunnable(PresetDialog dialog) {
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Calls setCurrentItem(0, false) on the pager, then clears the dialog's stored auto-scroll task.
        PresetDialog.getPager(dialog).setCurrentItem(0, false);
        PresetDialog.setAutoScrollTask(dialog, null);
    }
}
