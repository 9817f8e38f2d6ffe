/*
 * Runnable that sets the owner's font item row to show the download icon, with the cancel icon and
 * progress bar hidden and progress at 0. The views are looked up in the row's itemView each time
 * it runs.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class FontItemDownloadStartTask implements Runnable {

    private final CloudFontDownloadListener owner;

    FontItemDownloadStartTask(CloudFontDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        View item = owner.owner.fontItem.itemView;
        TextView txtTitle = (TextView) item.findViewById(R.id.material_text_item_text);
        ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.progress_bar_download);
        ImageView downloadImg = (android.widget.ImageView) item.findViewById(R.id.font_download_image);
        ImageView cancelImg = (android.widget.ImageView) item.findViewById(R.id.font_cancel_image);
        ImageView fontImg = (ImageView) item.findViewById(R.id.font_image);
        downloadImg.setVisibility(View.VISIBLE);
        cancelImg.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the bar's space in the row layout, so the row does not
        // shift when the bar is shown again.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

}
