/*
 * Opens the frame-rate chooser for the produce settings dialog. It lists only rates that
 * ProduceSettingsDialog.checkProfileAllowed accepts and marks the current rate as checked. The
 * pick is written back by FrameRateClickListener, which reaches both the owner and the view held
 * here.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.DeviceCapabilityManager;
import app.iap.TextFitUtil;
import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.App;

import java.util.ArrayList;

public class FrameRateOpenListener implements View.OnClickListener {
    public final ProduceSettingsDialog owner;
    public final View view;

    public FrameRateOpenListener(ProduceSettingsDialog owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps flagged by TextFitUtil.isRapidClick are ignored, and nothing opens until a
        // frame rate has been set.
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        if (owner.frameRate == null) {
            return;
        }
        ArrayList<ProduceSettingsDialog2.SettingOption> list = new ArrayList<>();
        for (ProduceDialogBase.FrameRate frameRate: ProduceDialogBase.FrameRate.values()) {
            if (ProduceSettingsDialog.checkProfileAllowed(owner, frameRate)) {
                // An option is enabled when its rate is 30 or less, or when the device can encode
                // 1080p60; a higher rate stays listed but disabled otherwise.
                list.add(new ProduceSettingsDialog2.SettingOption(App.getStringRes(frameRate.getLabel()), null, frameRate.getValue(), owner.frameRate.getValue() == frameRate.getValue(), frameRate.getValue() <= 30 || DeviceCapabilityManager.canEncode1080p60()));
            }
        }
        ProduceSettingsDialog2 settingsDialog = new ProduceSettingsDialog2();
        settingsDialog.setOptions(list);
        settingsDialog.setSettingType(ProduceSettingsDialog2.SettingType.FRAME_RATE);
        settingsDialog.setPositiveListener(new FrameRateClickListener(this));
        settingsDialog.show(owner.getFragmentManager(), "SettingsDetailsDialogFragment");
    }
}
