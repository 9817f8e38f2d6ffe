/*
 * Opens the save-location picker for the produce settings dialog. Each primary or secondary
 * external storage entry from the host becomes a SettingOption with a display path, and the
 * current saveLocation is marked selected. The last flag of each option is false when the entry
 * has no directory, and other entries are skipped. The choice comes back through
 * LocationDialogClickListener.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.TextFitUtil;
import app.produce.profile.ProduceFiles;
import com.torletro.powerdirector.App;

import java.io.File;
import java.util.ArrayList;

public class StorageLocationClickListener implements View.OnClickListener {
    public final ProduceSettingsDialog host;
    public final View anchor;

    public StorageLocationClickListener(final ProduceSettingsDialog host, final View anchor) {
        this.host = host;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        ArrayList<ProduceSettingsDialog2.SettingOption> items = new ArrayList<>();
        // A host without a storage list gets no dialog.
        if (ProduceSettingsDialog.getItems(host) == null) {
            return;
        }
        for (final ProduceFiles file : ProduceSettingsDialog.getItems(host)) {
            // Holds the directory of the entry being processed. NO_DIRECTORY makes the last
            // SettingOption flag false for both primary and secondary rows.
            File cachedSecondaryDir = file.getDirectory();
            // primary storage
            if (file.getId() == ProduceFiles.PRIMARY_EXTERNAL_STORAGE.getId()) {
                // The primary row shows its directory's absolute path, or no path when it has
                // none.
                ProduceSettingsDialog2.SettingOption option = new ProduceSettingsDialog2.SettingOption(App.getStringRes(file.getNameResId()), cachedSecondaryDir != ProduceFiles.NO_DIRECTORY ? file.getDirectory().getAbsolutePath() : null, file.getId(),
                        host.saveLocation.getId() == file.getId(),
                        cachedSecondaryDir != ProduceFiles.NO_DIRECTORY);
                items.add(option);
            } else if (file.getId() == ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getId()) {
                // secondary storage: path from the document tree or from the storage directory
                String secondaryInfo = null;
                // With document-tree access, the shown path is the chosen tree URI's path, or the
                // secondary root path if no URI was picked, followed by a fixed folder suffix. If
                // neither path is available, the row shows no path.
                if (ProduceFiles.useDocumentTree()) {
                    String secondaryPrefix;
                    if (host.customUri == null) {
                        secondaryPrefix = ProduceFiles.getSecondaryRootPath();
                    } else {
                        secondaryPrefix = ProduceFiles.getPathFromTreeUri(host.customUri);
                    }
                    if (secondaryPrefix != null) {
                        secondaryInfo = secondaryPrefix + "/PowerDirector";
                    }
                } else if (ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getDirectory() != ProduceFiles.NO_DIRECTORY) {
                    // Without document-tree access, the secondary storage directory's absolute
                    // path is shown, but only when that directory exists.
                    secondaryInfo = ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getDirectory().getAbsolutePath();
                }
                ProduceSettingsDialog2.SettingOption option = new ProduceSettingsDialog2.SettingOption(App.getStringRes(file.getNameResId()), secondaryInfo, file.getId(),
                        host.saveLocation.getId() == file.getId(),
                        cachedSecondaryDir != ProduceFiles.NO_DIRECTORY);
                items.add(option);
            }
        }

        ProduceSettingsDialog2 dialog = new ProduceSettingsDialog2();
        dialog.setOptions(items);
        dialog.setSettingType(ProduceSettingsDialog2.SettingType.LOCATION);
        dialog.setPositiveListener(new LocationDialogClickListener(this));
        dialog.show(host.getFragmentManager(), "SettingsDetailsDialogFragment");
    }
}
