/*
 * Main-thread second half of preset loading, posted by PresetLoadTask after it has filled the
 * PresetDialog's page list. It wires those pages into the ViewPager and swaps in a PresetScroller
 * with an accelerating interpolator. It then dismisses the loading hud, shows or hides the pager,
 * and turns on auto scrolling.
 */
package app.ui.dialog;

import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

public class PagerSetupTask implements Runnable {
    public final PresetLoadTask loadTask;

    public PagerSetupTask(PresetLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        PresetDialog.getPager(this.loadTask.fragment).setAdapter(this.loadTask.fragment.new PresetPagerAdapter(PresetDialog.getPages(this.loadTask.fragment)));
        // The dialog itself receives the page-change callbacks.
        PresetDialog.getPager(this.loadTask.fragment).addOnPageChangeListener(this.loadTask.fragment);
        PresetDialog.getPager(this.loadTask.fragment).setOnFocusChangeListener(new FocusSelectionListener(this));
        // Always starts on the first page.
        PresetDialog.getPager(this.loadTask.fragment).setCurrentItem(0);
        try {
            // Replace the pager's scroller through its private field
            PresetDialog.setScrollerField(this.loadTask.fragment, ViewPager.class.getDeclaredField("mScroller"));
            // Needed because the field is not public in ViewPager. If the lookup or the set fails,
            // the error is logged and the pager keeps its existing scroller.
            PresetDialog.getScrollerField(this.loadTask.fragment).setAccessible(true);
            PresetDialog.setScroller(this.loadTask.fragment, this.loadTask.fragment.new PresetScroller(PresetDialog.getPager(this.loadTask.fragment).getContext(), new AccelerateInterpolator()));
            PresetDialog.getScrollerField(this.loadTask.fragment).set(PresetDialog.getPager(this.loadTask.fragment), PresetDialog.getScroller(this.loadTask.fragment));
        } catch (NoSuchFieldException e) {
            Log.e(PresetDialog.TAG, e.toString());
        } catch (IllegalAccessException e2) {
            Log.e(PresetDialog.TAG, e2.toString());
        }
        // Dismissed and then set to null, so a repeated run finds no hud and skips this.
        if (PresetDialog.getHud(this.loadTask.fragment) != null) {
            PresetDialog.getHud(this.loadTask.fragment).dismiss();
            PresetDialog.setHud(this.loadTask.fragment, null);
        }
        PresetDialog.setAutoScrollEnabled(this.loadTask.fragment, true);
        // 0 and 8 are View.VISIBLE and View.GONE. PresetLoadTask always appends a trailing page,
        // so the list it hands over is never empty.
        PresetDialog.getPager(this.loadTask.fragment).setVisibility(PresetDialog.getPages(this.loadTask.fragment).size() > 0 ? 0 : 8);
        // Auto scroll is flagged on before this pulse is called.
        PresetDialog.pulseAutoScroll(this.loadTask.fragment);
    }
}
