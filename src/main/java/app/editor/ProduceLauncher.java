/*
 * Runnable that opens ProduceActivity for a result, passing the project info and the timeline
 * view's size as extras, and applies the page-back animation. It then completes the pending result
 * through deliverSuccess.
 */
package app.editor;

import android.content.Intent;

import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.produce.ProduceActivity;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProduceLauncher implements Runnable {
    public final LoadProjectCallback owner;
    public final TimelineEditor sizeProvider;

    public ProduceLauncher(LoadProjectCallback loadProjectCallback, TimelineEditor timelineEditor) {
        this.owner = loadProjectCallback;
        this.sizeProvider = timelineEditor;
    }

    @Override
    public void run() {
        Intent intent = new Intent(App.getAppContext(), ProduceActivity.class);
        // The activity is reached through three owner links starting from the LoadProjectCallback.
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", EditorActivity.getProjectInfo(owner.owner.owner.activity));
        // Width and height are read from the TimelineEditor when the runnable runs, not when it
        // was built.
        intent.putExtra("com.torletro.powerdirector.EXTRA_REF_WIDTH", sizeProvider.getViewWidth());
        intent.putExtra("com.torletro.powerdirector.EXTRA_REF_HEIGHT", sizeProvider.getViewHeight());
        // The result comes back to the activity under request code 10.
        owner.owner.owner.activity.startActivityForResult(intent, 10);
        owner.owner.owner.activity.overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
        // After the launch is queued, the pending listener is completed through deliverSuccess
        // with null.
        owner.owner.owner.deliverSuccess(null);
    }
}
