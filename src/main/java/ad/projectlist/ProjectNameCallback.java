/*
 * Receives a resolved default project name and posts a PanelUpdateRunnable to the main thread,
 * which opens the new-project dialog on panel; errors are ignored.
 */
package ad.projectlist;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.App;

public class ProjectNameCallback extends AsyncCallback<String, Void> {
    public final ProjectPanel panel;

    public ProjectNameCallback(ProjectPanel newPanel) {
        panel = newPanel;
    }

    @Override
    public void onComplete(final String name) {
        App.runOnMainThread(new PanelUpdateRunnable(this, name));
    }

    @Override
    public void onError(Void v) {
        // no op
    }

}
