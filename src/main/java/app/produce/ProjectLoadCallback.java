/*
 * Receives the asynchronously loaded timeline, aligns its project name with the activity's project
 * info, stores it on the activity and releases the thread blocked in WaitForLoadTask. Both success
 * and error mark the load finished, so the waiter cannot stay blocked; an error then shows a toast
 * and closes the activity.
 */
package app.produce;

import android.os.Handler;

import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;
import app.iap.AppLogger;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.produce.ProduceActivity;

import java.util.HashMap;
import java.util.Map;

public class ProjectLoadCallback extends AsyncCallback<TimelineEditor, Exception> {
    public final ProduceActivity activity;

    public ProjectLoadCallback(ProduceActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onComplete(TimelineEditor data) {
        String projectName = data.getProjectName();
        // A title that differs from the loaded name is set as the project name. A null name is
        // logged to analytics, noting whether a title was available.
        if (activity.projectInfo != null) {
            String syncTitle = activity.projectInfo.getName();
            if (projectName != null) {
                if (!projectName.equals(syncTitle)) {
                    data.setProjectName(syncTitle);
                }
            } else {
                Map<String,String> params = new HashMap();
                params.put("action", "onComplete");
                if (syncTitle != null) {
                    data.setProjectName(syncTitle);
                    params.put("result", "Sync project name");
                } else {
                    params.put("result", "Null project name");
                }
                FlurryAnalytics.logEventWithParams("ProduceActivity", params);
            }
        }

        // The movie is assigned before markLoaded, so the waiting thread sees it once it wakes
        // under the same lock.
        activity.movie = data;
        markLoaded();
        if (20180703L < data.getLength()) {
            AppLogger.log("Try to load project with old application.");
        }
        activity.showMissingFilesDialog(data);
    }

    /**
     * Sets the flag and calls notifyAll while holding loadLock, the monitor WaitForLoadTask checks
     * the flag under, so a wake-up cannot be lost between its check and its wait.
     */
    public final void markLoaded() {
        synchronized (activity.loadLock) {
            activity.isProjectLoaded.set(true);
            activity.loadLock.notifyAll();
        }
    }

    @Override
    public void onError(Exception error) {
        // Released before finishing so the waiting background thread returns even on failure; the
        // toast names the project or falls back to "unknown" without project info.
        markLoaded();
        App.showShortToastFormatted(R.string.open_project_failed,
                activity.projectInfo == null ? "unknown" : activity.projectInfo.getName());
        activity.finish();
    }
}
