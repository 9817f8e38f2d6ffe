/*
 * Once the timeline editor is ready, starts ProduceActivity for a result. It passes the project
 * and the editor's view width and height as extras and applies a custom page transition. On error
 * it shows a short toast with the project's file name.
 */
package app.project.ui;

import android.content.Intent;
import android.os.Handler;

import app.diagnostics.AsyncCallback;
import app.timeline.TimelineEditor;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.produce.ProduceActivity;
import android.app.Activity;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProduceStartCallback extends AsyncCallback<TimelineEditor, Exception> {

    public final Activity activity;
    public final ClipInfo project;

    public ProduceStartCallback(Activity activity,
                                Handler handler,
                                ClipInfo project) {
        super(handler);
        this.activity = activity;
        this.project = project;
    }

    @Override
    public void onComplete(TimelineEditor result) {
        final Intent intent = new Intent(App.getAppContext(), ProduceActivity.class);
        // These extra keys must match the ones read by the receiving activity, or it will not find
        // the project or the reference size.
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", project);
        intent.putExtra("com.torletro.powerdirector.EXTRA_REF_WIDTH", result.getViewWidth());
        intent.putExtra("com.torletro.powerdirector.EXTRA_REF_HEIGHT", result.getViewHeight());
        // The result comes back to this activity's onActivityResult with request code 10.
        activity.startActivityForResult(intent, 10);
        // The transition override is called right after starting the activity so that it applies
        // to this change of screen.
        activity.overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
    }

    @Override
    public void onError(Exception standardException) {
        final String message = App.getFormattedString(
                com.torletro.powerdirector.DRA140414_02.R.string.open_project_failed,
                project.getFilename());
        App.showShortToast(message);
    }
}
