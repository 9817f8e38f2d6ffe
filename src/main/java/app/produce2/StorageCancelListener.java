/*
 * Cancel button on the storage option panel. It fades the storage option panel out and
 * panel_detail1 back in, with no callback involved.
 */
package app.produce2;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class StorageCancelListener implements View.OnClickListener {
    public final MovieProducePanel panel;

    public StorageCancelListener(MovieProducePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        MovieProducePanel.transitionPanels(panel,
                panel.rootView.findViewById(R.id.panel_storage_option),
                panel.rootView.findViewById(R.id.panel_detail1));
    }
}
