/*
 * Click handler that hides the soft keyboard before telling the callback this panel was selected.
 * The keyboard is hidden even when there is no callback.
 */
package app.produce2;

import android.view.View;

public class ProcessListener implements View.OnClickListener {
    public final ProduceDialogBase panel;

    public ProcessListener(ProduceDialogBase panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.hideKeyboard();
        if (panel.callback != null) {
            panel.callback.onPanelSelected(panel);
        }
    }
}
