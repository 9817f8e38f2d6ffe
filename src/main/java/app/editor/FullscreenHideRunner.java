/*
 * Hides the fullscreen preview button for the current orientation, either with a fade to zero
 * alpha or at once. Only the immediate path sets GONE and currentState 4 itself.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;

public class FullscreenHideRunner implements Runnable
{
    public final EditorActivity.FullscreenControls.SaveMenuController controller;
    public final boolean animated;

    public FullscreenHideRunner(EditorActivity.FullscreenControls.SaveMenuController saveMenuController, boolean animated)
    {
        this.controller = saveMenuController;
        this.animated = animated;
    }

    @Override
    public void run()
    {
        int resource;

        // Portrait and landscape use separate buttons, so the id is chosen at run time. If the
        // layout has no such button, the task does nothing.
        resource = MovieView.isPortrait() ? R.id.btn_fullscreen_portrait_preview
                : R.id.btn_fullscreen_landscape_preview;

        View view = this.controller.fullscreen.activity.findViewById(resource);
        if (view == null)
        {
            return;
        }

        if (this.animated)
        {
            // Here neither visibility nor currentState is changed; only the controller's
            // hideListener is told when the fade ends.
            view.animate().setInterpolator(
                    this.controller.hideInterpolator).alpha(0.0f).setListener(
                    this.controller.hideListener).start();

        } else {
            view.setAlpha(0.0f);
            view.setVisibility(View.GONE);
            this.controller.currentState = 4;
        }
    }
}
