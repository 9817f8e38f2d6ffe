/*
 * Main-thread step posted by DeleteSkinSmoothCommand.apply. It removes every TLFxEffectView listed
 * in the command's fxViews from the container, then refreshes the track's effect views and calls
 * onAfterSelect.
 */
package app.clip.fx;

import android.view.View;

import com.torletro.powerdirector.widget.TLFxEffectView;

public class RemoveFxViewsRunnable2 implements Runnable {
    public final DeleteSkinSmoothCommand task;

    public RemoveFxViewsRunnable2(DeleteSkinSmoothCommand task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (int i = task.fxViews.size() - 1; i >= 0; i--) {
            if (task.fxViews.get(i) instanceof TLFxEffectView) {
                task.container.removeView((View) task.fxViews.get(i));
            }
        }

        // The refresh runs only after all removals, so it sees the final contents of the
        // container.
        VpTrack.refreshEffectViewsOf(task.editor, task.container, false);
        task.editor.onAfterSelect();
    }
}
