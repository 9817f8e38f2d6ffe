/*
 * Ad stats listener that, on any event, asks the target activity to refresh its navigation bar
 * buttons; the payload is ignored.
 */
package app.editor;

import app.stats.log.AdStats;

public class FragmentRefreshCallback implements AdStats.Listener {

    public final BaseActivity target;

    public FragmentRefreshCallback(BaseActivity target) {
        this.target = target;
    }

    @Override
    public void onEvent(Object o) {
        target.refreshNavBarButtons();
    }
}
