package app.produce;

import app.cloud.api.util.DeviceIdUtil;
import app.editor.EventBus;
import app.iap.FlurryAnalytics;
import app.produce.profile.ProduceProfile;
import app.produce2.MovieProducePanel;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.produce.ProduceActivity;

import java.util.HashMap;

/**
 * Starts producing the movie and logs the produce settings.
 */
public class StartProduceTask implements Runnable {

    public final ProduceActivity activity;
    public final ProduceActivity.ProduceCallback callback;

    public StartProduceTask(ProduceActivity activity, ProduceActivity.ProduceCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This task can run after the activity has started finishing; in that case nothing is
        // started or logged.
        if (activity.isFinishingOrDestroyed()) return;

        activity.showProgressDialog(R.string.progress_produce_title);
        // Output is enabled only when the request's output is a MovieProducePanel.
        if(callback != null && callback.panel != null && callback.panel instanceof MovieProducePanel) {
            callback.panel.setOutputEnabled(true);
        }

        // The produce is prepared before the activity is marked as producing.
        activity.onSaveRequested();
        activity.setScreenWakeLock(true);

        ProduceProfile profile = activity.selectedProfile;
        int fps = activity.frameRate.getFps();
        int bitrate = activity.videoQuality.getBitrate(profile, fps);
        // The size helper gives the encoder size; the movie is rendered with audio (mirror and
        // audio flags both set).
        activity.exportController.startExport(activity.movie, profile, fps, bitrate,
                activity.sizeHelper.getEncoderWidth(profile), activity.sizeHelper.getEncoderHeight(profile),
                true, true, activity.outputFile, callback);
        // Dispatched immediately, right after the produce is started.
        EventBus.dispatchNow(EventBus.EventType.RELEASE_THUMBNAIL_MANAGER);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bitrate", ""+bitrate);
        params.put("fps", "" + fps);
        // Logs the parent directory path of the output file, not its name.
        params.put("folder", activity.outputFile.getParent());
        params.put("quality", activity.videoQuality.toString());

        String encodedProjectId = null;
        String uniqueId = DeviceIdUtil.getDeviceId(App.getAppContext());
        if (activity.movie != null) {
            // The ID is encoded from the device ID followed directly by the project name. When
            // there is no project, the projectId key is left out.
            encodedProjectId = DeviceIdUtil.encodeIds(new String[]{uniqueId + activity.movie.getProjectName()});
        }
        if (encodedProjectId != null) {
            params.put("projectId", "" + encodedProjectId);
        }

        int aspectRatio = activity.movie != null ? activity.movie.getSelectionIndex() : -1;
        // Modes 0 and 1 log as landscape and modes 2 and 3 as portrait. Any other mode leaves
        // movieMode out.
        switch (aspectRatio) {
            case 0:
            case 1:
                params.put("movieMode", "landscape");
                break;
            case 2:
            case 3:
                params.put("movieMode", "portrait");
                break;
        }
        FlurryAnalytics.logEventWithParams("produce", params);
    }
}
