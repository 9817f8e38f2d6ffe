/*
 * Handles touches on one row of the font drop-down in the text edit dialog. Every touch first
 * sizes the drop-down while it is closed. The download-link row then opens a web page, and other
 * fonts that are already usable fall through with false so the spinner handles them normally. For
 * a font that still needs downloading, the touch is consumed and only the finger-up acts on it: it
 * either cancels the running download or starts a new one. That toggle depends on the font item's
 * shared downloadTask and fontTask fields.
 */
package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cloud.api.net.NetworkUtils;
import app.cloud.drive.upload.DriveManager;
import app.iap.FlurryAnalytics;
import app.iap.FontManager;
import app.iap.FontManager.FontItem;
import app.editor.hint.HintManager;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class CloudFontTouchListener implements View.OnTouchListener {

    public final TextEditDialog.FontAdapter holder;
    public final boolean isDownloadLink;
    public final View anchorView;
    public final FontManager.FontItem fontItem;
    public final ImageView badgeView;
    public final int position;

    public CloudFontTouchListener(TextEditDialog.FontAdapter holder, boolean isDownloadLink, View anchorView, FontItem fontItem, ImageView badgeView, int position) {
        this.holder = holder;
        this.isDownloadLink = isDownloadLink;
        this.anchorView = anchorView;
        this.fontItem = fontItem;
        this.badgeView = badgeView;
        this.position = position;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The width is only set while the list is closed, so the touch that opens it sizes it to
        // the widest font name (FontManager.getMaxWidth) plus a fixed margin dimension; an open
        // list keeps its width.
        if (!holder.owner.typefaceSpinner.isDropDownShowing()) {
            int dropDownOffset = holder.owner.getResources().getDimensionPixelSize(R.dimen.t70dp);
            holder.owner.typefaceSpinner.setDropDownWidth(FontManager.getMaxWidth() + dropDownOffset);
        }

        // The link row never consumes the touch. It only opens the link while the list is showing,
        // so touching the closed spinner does not leave the app.
        if(isDownloadLink) {
            if (holder.owner.typefaceSpinner.isDropDownShowing()) {
                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.owner.getString(R.string.custom_fonts_link)));
                holder.owner.startActivity(openURL);
            }
            return false;
        }

        Log.d(holder.owner.logTag, "v==view : " + (view==anchorView));
        FontItem fontItem = this.fontItem;
        // The item records the row view it was touched through, so the child lookups below and any
        // other code that reads itemView address this row.
        if(fontItem.itemView != view) {
            fontItem.itemView = view;
        }
        // Returning true for every action of the gesture keeps the spinner from handling the touch
        // as a selection, while the real work waits for ACTION_UP.
        if(holder.needsDownload(this.fontItem)) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                // The "new" badge is cleared once and a flag keyed by the font name is persisted,
                // so the badge stays hidden for this font afterward.
                if(this.fontItem.isNew) {
                    badgeView.setVisibility(View.INVISIBLE);
                    this.fontItem.isNew = false;
                    SettingsStore.setBoolean("Is_Browsed_Sticker_" + this.fontItem.name, true, App.getAppContext());
                }
                View touchView = this.fontItem.itemView;
                TextView fontText = (TextView)touchView.findViewById(R.id.material_text_item_text);
                ProgressBar downloadProcess = (ProgressBar)touchView.findViewById(R.id.progress_bar_download);
                ImageView downloadButton = (ImageView)touchView.findViewById(R.id.font_download_image);
                ImageView cancelButton = (ImageView)touchView.findViewById(R.id.font_cancel_image);
                ImageView fontCheck = (ImageView)touchView.findViewById(R.id.font_image);
                // A non-null downloadTask means a download is in progress, so this tap acts as
                // cancel. Both tasks are cancelled and set to null, so the next tap takes the
                // start branch, and the row shows the download button again.
                boolean isInDownload = this.fontItem.downloadTask != null;
                if(isInDownload) {
                    if(this.fontItem.downloadTask != null){
                        this.fontItem.downloadTask.cancel();
                        this.fontItem.downloadTask = null;
                    }

                    if(this.fontItem.fontTask != null){
                        this.fontItem.fontTask.cancel();
                        this.fontItem.fontTask = null;
                    }
                    downloadButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                    downloadProcess.setVisibility(View.INVISIBLE);
                } else {
                    // Starting a download logs the click first. When the download-warning hint is
                    // enabled and the device is on a mobile network, a warning is shown with a
                    // DelayedUpdateRunnable built from this listener. Otherwise the dialog
                    // downloads the font directly for this row position.
                    FlurryAnalytics.logDownloadEvent("CloudFont", null, this.fontItem.name, "click_download", "");
                    if (HintManager.HintType.DOWNLOAD_WARNING.shouldShow() && NetworkUtils.isMobileNetwork()) {
                        DriveManager.getInstance().showDownloadWarning(new DelayedUpdateRunnable(this));
                    } else {
                        holder.owner.downloadFont(this.fontItem, position);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
