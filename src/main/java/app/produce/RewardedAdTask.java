/*
 * Drives unlocking of a premium produce profile. Success unlocks the profile and refreshes the
 * profile views and ad-free state; failure offers a rewarded ad when remote config allows it,
 * wiring four runnables that share this task's format, outputPath and cancelled flag.
 */
package app.produce;

import app.config.RemoteConfigHelper;
import app.diagnostics.AsyncCallback;
import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.produce.ProduceActivity;

public class RewardedAdTask extends AsyncCallback<Void, Void> {
    public final ProduceActivity.PanelActionListener activity;
    public final ProduceDialogBase format;
    public final String outputPath;
    /**
     * Set to true only by MarkSkippedRunnable and read by CheckSkippedRunnable to decide whether
     * to revert the selection.
     */
    public boolean cancelled;

    public RewardedAdTask(ProduceActivity.PanelActionListener activity, ProduceDialogBase format, String outputPath) {
        super();
        this.cancelled = false;
        this.activity = activity;
        this.format = format;
        this.outputPath = outputPath;
    }

    @Override
    public void onComplete(Void result) {
        format.setProfileUnlocked(true);
        format.updateProfileViews();
        activity.host.refreshAdFreeState();
    }

    @Override
    public void onError(Void error) {
        if (RemoteConfigHelper.getBoolean2("isEnableRewardedAdOnSelectProfile")) {
            // Title and placement follow the selected profile: the 2160p profile id picks the UHD
            // title and select_4k, any other profile the FHD title and select_fhd.
            String title = activity.host.getString((
                    activity.host.selectedProfile.getId() == R.id.produce_profile_2160p)
                    ? R.string.IAP_rewarded_ads_dialog_title_uhd
                    : R.string.IAP_rewarded_ads_dialog_title_fhd);
            String placement = (activity.host.selectedProfile.getId() == R.id.produce_profile_2160p)
                    ? "select_4k" : "select_fhd";
            // The rewarded-ad dialog is shown only when an ad is ready.
            if (activity.host.isRewardedAdReady()) {
                activity.host.showRewardedAdDialog(title, placement,
                        new StartExportRunnable(this),
                        new MarkSkippedRunnable(this),
                        new CheckSkippedRunnable(this),
                        new HideProgressRunnable(this));
            }
        } else {
            format.revertProfileSelection();
        }
    }
}
