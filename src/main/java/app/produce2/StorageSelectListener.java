/*
 * Handles a tap on a storage radio button. It finds the panel's storage RadioGroup, reads the
 * ProduceFiles tagged on the checked button, and passes it first to the panel and then to the
 * callback as a folder change.
 */
package app.produce2;

import android.view.View;
import android.widget.RadioGroup;

import app.produce.profile.ProduceFiles;

import com.torletro.powerdirector.DRA140414_02.R;

public class StorageSelectListener implements View.OnClickListener {
    public final ProduceDialogBase panel;

    public StorageSelectListener(ProduceDialogBase panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        RadioGroup radios = (RadioGroup) panel.rootView.findViewById(panel.getStorageGroupId());
        // A panel whose layout lacks the group ignores the tap.
        if (radios == null) {
            return;
        }

        // With nothing checked the id is -1, so findViewById returns null and nothing is reported.
        // This listener makes no rapid-click check.
        View selected = radios.findViewById(radios.getCheckedRadioButtonId());
        ProduceFiles storage = selected == null ? null :
                (ProduceFiles) selected.getTag(R.id.produce_storage);

        if (storage != null) {
            panel.onStorageChecked(storage);
        }
        if (panel.callback != null && storage != null) {
            panel.callback.onFolderChanged(panel, storage);
        }
    }
}
