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

    public RemoveFxViewsRunnable(DeleteFxViewCommand2 o) {
        this.o = o;
    }

    @Override
    public void run() {
        // Remove the FX effect views from the container
        for (int i = o.fxViews.size() - 1; i >= 0; i--) {
            if (o.fxViews.get(i) instanceof TLFxEffectView) {
                o.container.removeView((View) o.fxViews.get(i));
            }
        }
        VpTrack.refreshEffectViewsOf(o.track, o.container, false);
        // The selection is cleared before UNIT_UN_SELECTED is posted.
        o.track.onAfterSelect();

        // Notify that no unit is selected
        EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
    }

    public final DeleteFxViewCommand2 o;
}
