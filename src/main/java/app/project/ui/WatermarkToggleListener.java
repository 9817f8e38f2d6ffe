/*
 * Click handler for the preview watermark. A hidden watermark (alpha 0) is shown again, and the
 * activity handler message keyed by close_watermark_button_layout is rescheduled for 2000 ms. A
 * visible watermark is hidden and the watermark upgrade or subscription dialog opens. Its report
 * label depends on the water_mark_img remote config value, and an UpgradeCallback is attached.
 */
package app.project.ui;

import android.view.View;

import app.config.RemoteConfigHelper;
import app.ui.dialog.ContentTypeFragment;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.PreviewerActivity;

public class WatermarkToggleListener implements View.OnClickListener
{
    public final PreviewerActivity.ViewBinder previewer;
    public final View watermarkView;

    public WatermarkToggleListener(PreviewerActivity.ViewBinder previewer, View watermarkView)
    {
        this.previewer = previewer;
        this.watermarkView = watermarkView;
    }

    @Override
    public void onClick(View v)
    {
        if (watermarkView.getAlpha() == 0f) {
            watermarkView.setAlpha(1f);
            // Removing pending messages first leaves only one queued, so repeated taps restart the
            // 2000 ms delay instead of stacking messages.
            PreviewerActivity.getHandler(previewer.activity).removeMessages(R.id.close_watermark_button_layout);
            PreviewerActivity.getHandler(previewer.activity).sendEmptyMessageDelayed(R.id.close_watermark_button_layout, 2000);
        } else {
            watermarkView.setAlpha(0f);
            String reportLabel;
            // Putting the literal first means a null config value just selects the default label.
            if ("ic_water_mark_hd_v2".equals(RemoteConfigHelper.getString2("water_mark_img"))) {
                reportLabel = "From_Watermark_Removal_PreviewPage_v2";
            } else {
                reportLabel = "From_Watermark_Removal_PreviewPage_default";
            }
            previewer.activity.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.WATERMARK, new UpgradeCallback(this), reportLabel, (String)null);
        }
    }
}
