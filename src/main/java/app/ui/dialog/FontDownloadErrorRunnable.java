package app.ui.dialog;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.net.fonts.ApiError;

/**
 * Resets a font row after an error: shows the download icon and hides the cancel icon and the
 * progress bar.
 */
public class FontDownloadErrorRunnable implements Runnable
{
    public final ApiError error;
    public final FontDownloadCallback owner;

    public FontDownloadErrorRunnable(FontDownloadCallback fontDownloadCallback, ApiError apiError) {
        owner = fontDownloadCallback;
        error = apiError;
    }

    @Override
    public void run() {
        View view = owner.fontItem.itemView;
        TextView textview = (TextView)view.findViewById(R.id.material_text_item_text);
        ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.progress_bar_download);
        ImageView imageview = (ImageView)view.findViewById(R.id.font_download_image);
        ImageView imageview1 = (ImageView)view.findViewById(R.id.font_cancel_image);
        ImageView imageview2 = (ImageView)view.findViewById(R.id.font_image);
        Log.i(owner.owner.logTag, (new StringBuilder()).append("RetrieveFontsResponse error = ").append(error).toString());
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so hidden views keep their space.
        imageview.setVisibility(0);
        imageview1.setVisibility(4);
        progressbar.setVisibility(4);
        // The toast tells a missing network apart from other failures.
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.download_fail);
        }
    }
}
