/*
 * Shows the fullscreen preview button for the current orientation, either with a fade to full
 * alpha or at once. Only the immediate path sets currentState to 0 itself.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;

public class FullscreenShowRunner implements Runnable
{
    public final EditorActivity.FullscreenControls.SaveMenuController controller;
    public final boolean animated;

    public FullscreenShowRunner(EditorActivity.FullscreenControls.SaveMenuController saveMenuController, boolean animated)
    {
        this.controller = saveMenuController;
        this.animated = animated;
    }

    @Override
    public void run()
    {
        int resource;

        resource = MovieView.isPortrait() ? R.id.btn_fullscreen_portrait_preview
                : R.id.btn_fullscreen_landscape_preview;

        // The button id depends on orientation. If the layout lacks that button, the task returns
        // without doing anything.
        View view = this.controller.fullscreen.activity.findViewById(resource);

        if (view == null) {
            return;
        }

        // The view is made visible before the fade starts, because an alpha animation on a GONE
        // view would not be seen.
        view.setVisibility(View.VISIBLE);

        if (this.animated)
        {
            // currentState is not set here; only the controller's showListener is told when the
            // fade ends.
            view.animate().setInterpolator(
                    this.controller.showInterpolator).alpha(1.0f).setListener(
                    this.controller.showListener).start();

        } else {
            view.setAlpha(1.0f);
            this.controller.currentState = 0;
        }
    }
}
