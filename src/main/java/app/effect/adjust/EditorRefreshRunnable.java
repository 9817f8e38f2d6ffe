package app.effect.adjust;

import com.torletro.powerdirector.EditorActivity;

public class EditorRefreshRunnable implements Runnable {
    public final EffectAdjustFragment owner;
    public final EditorActivity act;

    public EditorRefreshRunnable(EffectAdjustFragment owner, EditorActivity activity) {
        this.owner = owner;
        act = activity;
    }

    @Override
    public void run() {
        // The colour panel's Get more: the library opens on the colour preset tab.
        act.showTitlePanel();
    }
}
