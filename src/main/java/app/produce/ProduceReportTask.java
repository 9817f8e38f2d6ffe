package app.produce;

import app.cloud.api.util.DeviceIdUtil;
import app.editor.EventBus;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.produce2.MovieProducePanel;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.produce.ProduceActivity;

import java.util.HashMap;

/**
 * Starts producing the movie and logs the produce settings.
 */
public class ProduceReportTask implements Runnable {

    public final ProduceActivity activity;
    public final ProduceActivity.ProduceRequest callback;

    public ProduceReportTask(ProduceActivity activity, ProduceActivity.ProduceRequest callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This task can run after the activity has started finishing; in that case nothing is
        // started or logged.
        if (activity.isFinishingOrDestroyed()) return;

        ProduceActivity.setProgressTitle(activity, R.string.progress_produce_title);
        // Output is enabled only when the request's output is a MovieProducePanel.
        if(callback != null && ProduceActivity.ProduceRequest.getOutput(callback) != null && ProduceActivity.ProduceRequest.getOutput(callback) instanceof MovieProducePanel) {
            ProduceActivity.getProducePanel(activity).setOutputEnabled(true);
        }

        // The produce is prepared before the activity is marked as producing.
        ProduceActivity.prepareProduce(activity);
        ProduceActivity.setProducing(activity, true);

        boolean cannot1080 = !DeviceCapabilityManager.canEncodeTo1080();
        // 0x100000000 bytes is 2^32, which is 4 GiB; a limit at or above this counts as a large
        // file.
        boolean largeFile = ProduceActivity.getFileSizeLimit(activity) >= 0x100000000L;
        int bitrate = ProduceActivity.getQuality(activity).getBitrate(ProduceActivity.getOutputResolution(activity), ProduceActivity.getProduceProfile(activity).getFrameRate());
        ProduceActivity.getProduceReporter(activity).reportProduce(ProduceActivity.getProject(activity), ProduceActivity.getQuality(activity),
                ProduceActivity.getProduceProfile(activity).getFrameRate(), bitrate,
                ProduceActivity.getBitrateRanges(activity).getMinBitrate(ProduceActivity.getQuality(activity)),
                ProduceActivity.getBitrateRanges(activity).getMaxBitrate(ProduceActivity.getQuality(activity)),
                cannot1080, largeFile, ProduceActivity.getOutputFile(activity), callback);
        // Dispatched immediately, right after the produce is reported.
        EventBus.dispatchNow(EventBus.EventType.RELEASE_THUMBNAIL_MANAGER);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bitrate", ""+bitrate);
        params.put("fps", "" + ProduceActivity.getProduceProfile(activity).getFrameRate());
        // Logs the parent directory path of the output file, not its name.
        params.put("folder", ProduceActivity.getOutputFile(activity).getParent());
        params.put("quality", ProduceActivity.getQuality(activity).toString());

        String encodedProjectId = null;
        String uniqueId = DeviceIdUtil.getDeviceId(App.getAppContext());
        if (ProduceActivity.getProject(activity) != null) {
            // The ID is encoded from the device ID followed directly by the project ID. When there
            // is no project, the projectId key is left out.
            encodedProjectId = DeviceIdUtil.encodeIds(new String[]{uniqueId + ProduceActivity.getProject(activity).getId()});
        }
        if (encodedProjectId != null) {
            params.put("projectId", "" + encodedProjectId);
        }

        int aspectRatio = ProduceActivity.getProject(activity).getAspectMode();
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
