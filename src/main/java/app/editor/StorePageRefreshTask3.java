/*
 * Runnable that moves the store page's pager to the first page without animation, then clears the
 * activity's page-reset runnable.
 */
package app.editor;

import com.torletro.powerdirector.StorePageActivity;

public class StorePageRefreshTask3 implements Runnable {
    public final StorePageActivity activity;

    public StorePageRefreshTask3(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setCurrentItem(0, false);
        StorePageActivity.setPageResetRunnable(activity, null);
    }
}
