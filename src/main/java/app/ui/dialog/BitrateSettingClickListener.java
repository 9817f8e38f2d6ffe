/*
 * Opens a bitrate picker for the produce settings dialog and keeps the host and the row view that
 * later shows the new label. Each DialogOption becomes a SettingOption, and
 * BitrateDialogClickListener writes the user's choice back to the host.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.TextFitUtil;
import app.produce2.ProduceDialogBase;
import com.torletro.powerdirector.App;

import java.util.ArrayList;

public class BitrateSettingClickListener implements View.OnClickListener {


    public final ProduceSettingsDialog host;
    public final View view;

    public BitrateSettingClickListener(final ProduceSettingsDialog host, final View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        // With no current bitrate there is no entry to mark as selected, so the click does
        // nothing.
        if (host.bitrate == null) {
            return;
        }
        ArrayList<ProduceSettingsDialog2.SettingOption> items = new ArrayList<>();
        for (ProduceDialogBase.DialogOption value : ProduceDialogBase.DialogOption.values()) {
            // Options follow enum order, and the id comparison flags only the entry matching the
            // current bitrate.
            ProduceSettingsDialog2.SettingOption option = new ProduceSettingsDialog2.SettingOption(App.getStringRes(value.getLabelResId()), null, value.getId(),
                    (host.bitrate.getId() == value.getId()), true);
            items.add(option);
        }
        ProduceSettingsDialog2 dialog = new ProduceSettingsDialog2();
        dialog.setOptions(items);
        dialog.setSettingType(ProduceSettingsDialog2.SettingType.BIT_RATE);
        dialog.setPositiveListener(new BitrateDialogClickListener(this));
        dialog.show(host.getFragmentManager(), "SettingsDetailsDialogFragment");

    }
}
