/*
 * Handles the color-preset download dialog. Every click first forwards the original item action to
 * LibraryAdapter3. Only the OK button, with an activity present, logs a download event and rebinds
 * the preset in the ad view. That rebind happens either at once or, after the download warning,
 * through DownloadRunnable.
 */
package app.library.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.cloud.api.net.NetworkUtils;
import app.cloud.drive.upload.DriveManager;
import app.editor.BaseActivity;
import app.editor.hint.HintManager;
import app.editor.items.ColorPresetItem;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.DRA140414_02.R;

class DownloadDialogListener implements DialogInterface.OnClickListener
{
    /**
     * Package-private, like unit, so DownloadRunnable can reach the adapter and the preset.
     */
    final LibraryAdapter3 owner;
    private final BaseActivity downloader;
    private final AdapterView parent;
    private final View anchor;
    private final int position;
    private final long id;

    final ColorPresetItem unit;

    DownloadDialogListener(LibraryAdapter3 editor, AdapterView<?> parent, View anchor, int position, long id, BaseActivity downloader, ColorPresetItem unit)
    {
        this.owner = editor;
        this.parent = parent;
        this.anchor = anchor;
        this.position = position;
        this.id = id;
        this.downloader = downloader;
        this.unit = unit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Runs before the activity check, so the item action happens even when downloader is null
        // or another button was pressed.
        LibraryAdapter3.handleItemAction(owner, parent, anchor, position, id);
        if (downloader == null)
            return;
        // which is compared with a view id rather than a dialog button constant, so the dialog
        // must report its button's id.
        if (which == R.id.btnOkText)
        {
            FlurryAnalytics.logDownloadEvent("CloudColorPresetEffectTemplate", null,
                    unit.getKey(), "click_download", "");
            // ask before downloading when the warning is enabled
            if (HintManager.HintType.DOWNLOAD_WARNING.shouldShow() &&
                NetworkUtils.isConnected())
                DriveManager.getInstance().showDownloadWarning(new DownloadRunnable(this));
            else
            {
                if( LibraryAdapter3.getAdView(owner) == null)
                    return;
                LibraryAdapter3.getAdView(owner).rebindItem(unit);
            }
        }
    }
}
