/*
 * Back button handler for the second detail panel of the movie produce panel.
 */
package app.produce2;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class DetailBackListener implements View.OnClickListener {
    public final MovieProducePanel panel;

    public DetailBackListener(MovieProducePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        // When the storage option is enabled (more than one storage entry), back leads to the
        // storage option panel; otherwise it leads to panel_detail1. In both cases panel_detail2
        // fades out and the target fades in.
        if (MovieProducePanel.hasSdCardOption(panel)) {
            MovieProducePanel.transitionPanels(panel,
                    panel.rootView.findViewById(R.id.panel_detail2),
                    panel.rootView.findViewById(R.id.panel_storage_option));
        } else {
            MovieProducePanel.transitionPanels(panel,
                    panel.rootView.findViewById(R.id.panel_detail2),
                    panel.rootView.findViewById(R.id.panel_detail1));
        }
    }
}
