/*
 * Dialog for choosing output settings: save location, bitrate and frame rate. bindViews loads each
 * current value, shows its display name in a row at 0.9 of the text size, and attaches a click
 * listener to each row and to OK and Cancel. The listener classes read the dialog's state through
 * the static accessors. Frame rates above 30 are checked against the selected profile and the
 * device's encoder abilities. A location picked elsewhere waits in pendingLocation until
 * applyPendingLocation copies it to saveLocation and refreshes the row.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.iap.DeviceCapabilityManager;
import app.iap.TextFitUtil;
import app.produce.profile.Landscape169Profile;
import app.produce.profile.ProduceFiles;
import app.produce.profile.ProduceProfile;
import app.produce2.ProduceDialogBase;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.List;

public class ProduceSettingsDialog extends BaseOptionsDialog {
    public static final String TAG = "Eb";
    /**
     * Storage choices set by the caller through setItems. The field stays null until then.
     */
    public List<ProduceFiles> items;
    /**
     * Read through getSaveListener and null until assigned, so readers must expect null.
     */
    public DialogInterface.OnClickListener saveListener = null;
    /**
     * A location that has been chosen but not yet applied. Null means applyPendingLocation has
     * nothing to do.
     */
    public ProduceFiles pendingLocation = null;
    /**
     * Replaced by ProduceFiles.getCurrent() when the views bind, so this default holds only before
     * onCreateView.
     */
    public ProduceFiles saveLocation = ProduceFiles.PRIMARY_EXTERNAL_STORAGE;
    /**
     * Read by isProfileAllowed. Unlike the other settings, bindViews does not reset it, so it
     * keeps the 720p landscape profile unless setProfile is called.
     */
    public ProduceProfile profile = Landscape169Profile._720P;
    /**
     * This default and the bitrate default below are overwritten from their getCurrent() values in
     * bindViews.
     */
    public ProduceDialogBase.FrameRate frameRate = ProduceDialogBase.FrameRate.FR30;
    public ProduceDialogBase.DialogOption bitrate = ProduceDialogBase.DialogOption.MEDIUM;
    /**
     * Null unless setCustomUri is called.
     */
    public Uri customUri = null;

    /**
     * The static accessors below let the listener classes reach the dialog's state and checks.
     */
    public static List<ProduceFiles> getItems(ProduceSettingsDialog dialog) {
        return dialog.items;
    }

    public static boolean checkSecondaryStorage(ProduceSettingsDialog dialog) {
        return dialog.isSecondaryStorage();
    }

    public static DialogInterface.OnClickListener getSaveListener(ProduceSettingsDialog dialog) {
        return dialog.saveListener;
    }

    public static boolean checkProfileAllowed(ProduceSettingsDialog dialog, ProduceDialogBase.FrameRate frameRate) {
        return dialog.isProfileAllowed(frameRate);
    }

    public static String getDialogTag() {
        return TAG;
    }

    // Frame rates above 30 are allowed only for profiles the device can encode at that rate.
    public final boolean isProfileAllowed(final ProduceDialogBase.FrameRate frameRate) {
        // Rates up to 30 always pass. Above 30, profiles other than 2160p need canEncode1080p60(),
        // and the 2160p profile needs canEncode2160p60().
        if (frameRate.getValue() <= 30) {
            return true;
        }
        // Copied to a local so that the null check and both getId calls see the same profile.
        ProduceProfile currentProfile = this.profile;
        if (currentProfile == null) {
            // With no profile, any rate above 30 is refused.
            return false;
        }
        return (DeviceCapabilityManager.canEncode1080p60() && currentProfile.getId() != R.id.produce_profile_2160p)
                || (DeviceCapabilityManager.canEncode2160p60() && currentProfile.getId() == R.id.produce_profile_2160p);
    }

    public final boolean isSecondaryStorage() {
        // True only when secondary storage is available now and the chosen location's storage id
        // matches the secondary one. Ids are compared, not object references.
        return ProduceFiles.isSecondaryStorageAvailable() && saveLocation.getStorageId() == ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getStorageId();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container applies the root's XML layout parameters.
        View view = inflater.inflate(R.layout.dialog_produce_settings, null);
        bindViews(view);
        return view;
    }

    public void setItems(final List<ProduceFiles> items) {
        this.items = items;
    }

    public void setProfile(final ProduceProfile profile) {
        this.profile = profile;
    }

    public void setCustomUri(final Uri customUri) {
        this.customUri = customUri;
    }

    public void applyPendingLocation() {
        // With nothing pending, the displayed value is left as it is.
        if (pendingLocation == null) {
            return;
        }
        saveLocation = pendingLocation;
        ((TextView) getView().findViewById(R.id.settings_save_location_value)).setText(saveLocation.getDisplayName());
    }

    public final void bindViews(final View rootView) {
        // Each setting is re-read from its stored current value, so the rows show what
        // getCurrent() returns rather than any earlier value of these fields.
        saveLocation = ProduceFiles.getCurrent();
        final View saveLocationGroup = rootView.findViewById(R.id.settings_save_location);
        saveLocationGroup.setOnClickListener(new StorageLocationClickListener(this, rootView));
        saveLocationGroup.setClickable(true);
        TextView saveLocationValue = (TextView) rootView.findViewById(R.id.settings_save_location_value);
        saveLocationValue.setText(saveLocation.getDisplayName());
        // Shrinks the value text to 90% of its current size, for example 16px to 14.4px. The
        // bitrate and frame-rate rows do the same.
        TextFitUtil.scaleTextSize(saveLocationValue, 0.9F);

        bitrate = ProduceDialogBase.DialogOption.getCurrent();
        final View bitrateGroup = rootView.findViewById(R.id.settings_bitrate);
        // Like the other rows, the listener receives both the dialog and the root view so it can
        // update the value text.
        bitrateGroup.setOnClickListener(new BitrateSettingClickListener(this, rootView));
        bitrateGroup.setClickable(true);
        TextView bitrateValue = (TextView) rootView.findViewById(R.id.settings_bitrate_value);
        bitrateValue.setText(bitrate.getDisplayName());
        TextFitUtil.scaleTextSize(bitrateValue, 0.9F);

        frameRate = ProduceDialogBase.FrameRate.getCurrent();
        final View frameRateGroup = rootView.findViewById(R.id.settings_frame_rate);
        frameRateGroup.setOnClickListener(new FrameRateOpenListener(this, rootView));
        frameRateGroup.setClickable(true);
        TextView frameRateValue = (TextView) rootView.findViewById(R.id.settings_frame_rate_value);
        frameRateValue.setText(frameRate.getDisplayName());
        TextFitUtil.scaleTextSize(frameRateValue, 0.9F);

        // OK and Cancel are wired last, and their listeners receive only the dialog.
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new ConfirmClickListener(this));
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new DialogCancelClickListener(this));
    }
}
