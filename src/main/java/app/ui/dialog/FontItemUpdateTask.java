/*
 * Runnable that finishes a font download in the row UI. It draws the title in the item's typeface,
 * hides the font image, both icons and the progress bar, and clears the item's downloading flag,
 * URL and file path. If this item is the owner's pending font, it is then applied through the
 * typeface spinner.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class FontItemUpdateTask implements Runnable {

    private final CloudFontDownloadListener owner;

    FontItemUpdateTask(CloudFontDownloadListener owner) {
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
        txtTitle.setTypeface(owner.owner.fontItem.typeface);
        txtTitle.setVisibility(View.VISIBLE);
        fontImg.setVisibility(View.INVISIBLE);
        downloadImg.setVisibility(View.INVISIBLE);
        cancelImg.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // setSelection fires the spinner's selection callback only when the position changes, so
        // an already selected item is applied by calling notifyFontChanged directly.
        if(owner.owner.owner.currentFont == owner.owner.fontItem) {
            if(owner.owner.owner.typefaceSpinner.getSelectedItemPosition() != owner.owner.position) {
                owner.owner.owner.typefaceSpinner.setSelection(owner.owner.position);
            }
            else {
                owner.owner.owner.notifyFontChanged(owner.owner.fontItem.typeface, owner.owner.fontItem.name, owner.owner.fontItem.path);
            }
            owner.owner.owner.typefaceSpinner.onDetachedFromWindow();
            // Clearing currentFont makes the pending font apply only once.
            owner.owner.owner.currentFont = null;
        }
        owner.owner.fontItem.downloading = false;
        owner.owner.fontItem.url = null;
        owner.owner.fontItem.filePath = null;
    }

}
