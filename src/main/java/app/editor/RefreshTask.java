/*
 * Main-thread step posted by ActionRefreshHandler that calls the activity's refreshLayout.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RefreshTask implements Runnable {
    public final ActionRefreshHandler owner;

    public RefreshTask(ActionRefreshHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.refreshLayout();
    }
}
