/*
 * Receives banner results for LeaveAppDialog. On success the ad is resumed, placed in the dialog's
 * ad container and the container is animated open. A failure is only logged with its error code,
 * and an opened ad is ignored.
 */
package app.ui.dialog;

import android.util.Log;
import android.widget.RelativeLayout;

import ad.facebook.BannerCache;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.android.gms.ads.AdView;

public class LeaveAppAdListener implements BannerCache.Listener {

    public final LeaveAppDialog dialog;

    public LeaveAppAdListener(LeaveAppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoaded(AdView adView) {
        LeaveAppDialog.resumeAd(dialog, adView);
        // A View can have only one parent. A cached AdView may still be attached elsewhere, so it
        // is detached first, or addView would throw.
        LeaveAppDialog.removeFromParent(dialog, adView);
        RelativeLayout container = (RelativeLayout) LeaveAppDialog.getContentView(dialog).findViewById(R.id.leave_app_dialog_ad_container);
        // Any earlier ad is cleared so the container holds exactly this one.
        container.removeAllViews();
        container.addView(adView);
        LeaveAppDialog.showMediationDebug(dialog, adView);
        LeaveAppDialog.sizeAdContainerFor(dialog);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e(LeaveAppDialog.getLogTag(), "onAdFailedToLoad: " + errorCode);
    }

    @Override
    public void onAdOpened() {
    }
}
