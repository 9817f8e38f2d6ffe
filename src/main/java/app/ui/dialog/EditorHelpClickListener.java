/*
 * Moves the editor help overlay forward on each tap. From a left-side tip, it fades the left help
 * panel out and the right one in, then marks the tip FINISH. In any other state, it hands the tap
 * to the overlay's own click listener.
 */
package app.ui.dialog;

import android.view.View;

import app.help.HelpManager;
import app.iap.ViewAnimations;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.EditorHelpOverlay;
import com.torletro.powerdirector.widget.MovieView;

public class EditorHelpClickListener implements View.OnClickListener {
    public final EditorHelpOverlay overlay;

    public EditorHelpClickListener(final EditorHelpOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        // Without a content view there is nothing to animate, so the tip type is forced to FINISH
        // and the tap goes to the default branch.
        if (EditorHelpOverlay.getContentView(overlay) == null) {
            EditorHelpOverlay.setTipType(overlay, HelpManager.TipType.FINISH);
        }
        switch (EditorHelpOverlay.getTipType(overlay)) {
            case LEFT_TIP:
            case LEFT_PORTRAIT_TIP:
                // In portrait the timeline switcher help block is also faded out.
                if (MovieView.isPortrait()) {
                    ViewAnimations.fadeOut(EditorHelpOverlay.getContentView(overlay).findViewById(R.id.help_timeline_switcher_block));
                }
                ViewAnimations.fadeOut(EditorHelpOverlay.getContentView(overlay).findViewById(R.id.help_left_side));
                ViewAnimations.fadeIn(EditorHelpOverlay.getContentView(overlay).findViewById(R.id.help_right_side));
                EditorHelpOverlay.setTipType(overlay, HelpManager.TipType.FINISH);
                break;
            default:
                if (EditorHelpOverlay.getClickListener(overlay) != null) {
                    EditorHelpOverlay.getClickListener(overlay).onClick(overlay);
                }
                break;
        }
    }
}
