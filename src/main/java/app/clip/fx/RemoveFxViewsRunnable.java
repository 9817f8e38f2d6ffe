package app.clip.fx;

import android.view.View;

import app.editor.EventBus;

import com.torletro.powerdirector.widget.TLFxEffectView;

/**
 * Runnable that removes the FX effect views of a delete command from their
 * container and clears the selection.
 *
 * @see DeleteFxViewCommand2
 */
public class RemoveFxViewsRunnable implements Runnable {

    public RemoveFxViewsRunnable(DeleteFxViewCommand2 command) {
        this.command = command;
    }

    @Override
    public void run() {
        // Remove the FX effect views from the container
        for (int i = command.fxViews.size() - 1; i >= 0; i--) {
            if (command.fxViews.get(i) instanceof TLFxEffectView) {
                command.container.removeView((View) command.fxViews.get(i));
            }
        }
        VpTrack.refreshEffectViewsOf(command.track, command.container, false);
        // The selection is cleared before UNIT_UN_SELECTED is posted.
        command.track.onAfterSelect();

        // Notify that no unit is selected
        EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
    }

    public final DeleteFxViewCommand2 command;
}
