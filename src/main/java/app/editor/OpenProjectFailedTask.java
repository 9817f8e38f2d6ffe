/*
 * Reports a failed project open on the UI thread. It shows a short toast naming the project, then
 * passes the exception to the OpenProjectTask's deliverFailure.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class OpenProjectFailedTask implements Runnable {
    public final LoadProjectCallback owner;

    public final Exception error;

    public OpenProjectFailedTask(LoadProjectCallback owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        // owner.owner.owner climbs from LoadProjectCallback through SaveProjectTask to
        // OpenProjectTask to reach the activity.
        String errorMsg = App.getFormattedString(R.string.open_project_failed,
                new Object[]{EditorActivity.getProjectInfo(owner.owner.owner.activity).getName()});
        App.showShortToast(errorMsg);
        owner.owner.owner.deliverFailure(error);
    }
}
