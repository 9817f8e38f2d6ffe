/*
 * Runnable that puts a font row back into its downloadable state after a download error. It finds
 * the row's views through the owner's font item, logs the error, shows the download icon, hides
 * the cancel icon and progress bar, and shows a toast saying no network or a generic failure. It
 * touches views, so it is meant to run on the main thread.
 */
package app.ui.dialog;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.net.fonts.ApiError;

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
        // Every view lookup goes through the item's itemView, which must not be null when this
        // runs.
        View view = owner.fontItem.itemView;
        TextView textview = (TextView)view.findViewById(R.id.material_text_item_text);
        ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.progress_bar_download);
        ImageView downloadImage = (ImageView)view.findViewById(R.id.font_download_image);
        ImageView cancelImage = (ImageView)view.findViewById(R.id.font_cancel_image);
        ImageView fontImage = (ImageView)view.findViewById(R.id.font_image);
        Log.i(owner.owner.logTag, (new StringBuilder()).append("RetrieveFontsResponse error = ").append(error).toString());
        // INVISIBLE rather than GONE, so hidden views keep their space.
        downloadImage.setVisibility(View.VISIBLE);
        cancelImage.setVisibility(View.INVISIBLE);
        progressbar.setVisibility(View.INVISIBLE);
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.download_fail);
        }
    }
}
