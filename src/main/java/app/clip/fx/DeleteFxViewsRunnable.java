/*
 * Main-thread half of DeleteFxViewCommand.apply(): it removes each TLFxEffectView in the command's
 * list from the container and unhooks its layout listener, then refreshes the unit, reruns
 * selection and posts UNIT_UN_SELECTED.
 */
package app.clip.fx;

import android.view.View;

import app.editor.EventBus;

import com.torletro.powerdirector.widget.TLFxEffectView;

public class DeleteFxViewsRunnable implements Runnable {
    public final DeleteFxViewCommand state;

    public DeleteFxViewsRunnable(DeleteFxViewCommand state) {
        this.state = state;
    }

    @Override
    public void run() {
        // The list is walked from the end; a view without a listener is still removed, but nothing
        // is detached from it.
        for (int i = state.fxViews.size() - 1; i >= 0; i--) {
            View view = (View) state.fxViews.get(i);

            if (!(view instanceof TLFxEffectView)) continue;

            state.container.removeView(view);
            TLFxEffectView fxView = (TLFxEffectView) view;
            View.OnLayoutChangeListener licl = fxView.getLayoutChangeListener();
            if (licl != null) {
                state.container.removeOnLayoutChangeListener(licl);
                fxView.detachLayoutListener();
            }
        }

        PipTimelineController.refreshUnit(state.pane, state.container);
        state.pane.onAfterSelect();
        EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
    }
}
