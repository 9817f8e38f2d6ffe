/*
 * Shows a dialog that previews a color preset's clips as a swipeable pager of thumbnails with a
 * dot indicator, and reports its OK button to a listener. When the view is created, the indicator
 * is built from the clip count and a worker thread starts. That thread waits until the preset's
 * clips are set, showing a progress hud meanwhile, and then fills the pager on the main thread.
 * With more than one clip, a one-shot timer advances the page three seconds after each selection,
 * unless pro features can be used.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.editor.items.ColorPresetItem;
import app.iap.Clip;
import app.iap.ProUtil;

import com.torletro.powerdirector.DRA140414_02.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PresetDialog extends BaseOptionsDialog implements ViewPager.OnPageChangeListener {
    public static final String TAG = "S";
    private String label = null;
    private String presetTitle;
    private String dialogTitle;
    private String description = "";
    /**
     * Preview page views, filled on the main thread once the clips are ready; the pager adapter
     * holds this same list.
     */
    private ArrayList<View> pages;
    private DialogInterface.OnClickListener buttonListener;
    private ViewPager pager;
    /**
     * Index the auto-scroll advances from; onPageSelected sets it from the selected position and
     * sets it to 0 when the last page is selected.
     */
    private int currentPage = 0;
    private LinearLayout indicator;
    /**
     * A fresh one-shot timer for each scheduled advance; restartAutoScroll cancels and replaces
     * it, and onDestroy cancels it.
     */
    private Timer autoScrollTimer;
    /**
     * Delayed jump back to page 0, posted on the pager when the last page is selected; it is kept
     * so it can be removed before reposting and on destroy.
     */
    private Runnable autoScrollTask;
    /**
     * Set once pages are built with more than one clip; onResume restarts the timer only when it
     * is true.
     */
    private boolean autoScrollEnabled = false;
    private Field scrollerField;
    private PresetScroller scroller;

    private ColorPresetItem presetSet;
    /**
     * Progress hud shown while waiting for clips; it may also be supplied through setProgressHud,
     * and in either case it is dismissed and cleared once the clips are set.
     */
    private ProgressHud hud;

    /**
     * Pager adapter over a fixed list of prebuilt views. Each page's key object is the view
     * itself, so isViewFromObject is an identity test and destroyItem removes the view at that
     * position.
     */
    class PresetPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public ArrayList<View> pages;

        public PresetPagerAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position past the list adds nothing and returns null.
            if (position < pages.size()) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
            return null;
        }
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Must be called before the view is created, because setupPager and the load task read
     * presetSet without a null check.
     */
    public void setPresetSet(ColorPresetItem presetSet) {
        this.presetSet = presetSet;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPresetTitle(String title){
        presetTitle = title;
    }

    public void setProgressHud(ProgressHud hud) {
        this.hud = hud;
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        this.buttonListener = listener;
    }

    /**
     * Runs on a worker thread. If the preset set is not ready, it shows a progress hud on the main
     * thread and waits here until its clips are set. It then builds the pages on the main thread.
     */
    private final class PresetLoadTask implements Runnable {
        public void run() {
            // The hud is a dialog, so it is created on the main thread; if clips are already set
            // when this runs, no hud appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if(PresetDialog.this.presetSet.clips == null){
                        Log.i(TAG,"PresetDialog :: presetSet.isReady()");
                        PresetDialog.this.hud = ProgressHud.showHud(PresetDialog.this.getActivity(), null, false, 0L, null);
                    }
                }
            });
            // Polls without sleeping until clips is set; the worker thread stays in this loop
            // until then.
            while(PresetDialog.this.presetSet.clips == null){
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Dismisses either the hud shown above or one passed in through
                    // setProgressHud; a failed dismiss is logged and the field is still cleared.
                    if (PresetDialog.this.hud != null) {
                        try {
                            Log.i(PresetDialog.TAG, "PresetDialog :: presetSet.isReady()");
                            PresetDialog.this.hud.dismiss();
                            PresetDialog.this.hud = null;
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            PresetDialog.this.hud = null;
                        }
                    }
                    View preImage;
                    // One page per clip, in clip order, so page i lines up with indicator dot i.
                    for(int i = 0; i < presetSet.getClipCount(); i++) {
                        preImage = createPreviewPage(i);
                        pages.add(preImage);
                    }
                    pager.setAdapter(new PresetDialog.PresetPagerAdapter(pages));
                    pager.addOnPageChangeListener(PresetDialog.this);
                    // Auto-scroll starts only with two or more clips.
                    if(presetSet.getClipCount() > 1) {
                        autoScrollEnabled = true;
                        restartAutoScroll();
                    }
                }
            });
        }
    }

    /**
     * A page showing the thumbnail of the preset's clip at index (its URL is the clip's mimeType
     * field), loaded by the image loader; a missing clip leaves the page empty.
     */
    private View createPreviewPage(int index) {
        View page = getActivity().getLayoutInflater().inflate(R.layout.color_preset_iap_view, null);
        Clip clip = presetSet.getClip(index);
        if (clip != null) {
            ImageLoader.getInstance().displayImage(clip.getMimeType(), (ImageView) page.findViewById(R.id.image_thumbnail));
        }
        return page;
    }

    /**
     * The list is created here, before the thread starts, and filled later on the main thread;
     * until then the pager has no adapter.
     */
    private void loadPresetsAsync() {
        pages = new ArrayList();
        Thread thread = new Thread(new PresetLoadTask());
        thread.start();
    }

    /**
     * Adds one indicator dot per clip and selects the first. With zero clips there is no child 0,
     * so the indicator is hidden. The pages themselves arrive asynchronously from
     * loadPresetsAsync.
     */
    private void setupPager(View view) {
        pager = view.findViewById(R.id.preset_view_pager);
        indicator = view.findViewById(R.id.preset_indicator);
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        for(int i = 0; i < presetSet.getClipCount(); i++) {
            View preImage = mInflater.inflate(R.layout.view_item_iap_indicator, null);
            indicator.addView(preImage);
        }
        View viewChild = indicator.getChildAt(0);
        if(viewChild != null) {
            viewChild.setSelected(true);
            indicator.setVisibility(View.VISIBLE);
        }
        else {
            indicator.setVisibility(View.GONE);
        }
        loadPresetsAsync();
    }

    private void bindViews(View view) {
        // Hide the description views and show the preset pager instead
        view.findViewById(R.id.description_layout).setVisibility(View.GONE);
        view.findViewById(R.id.preset_view_layout).setVisibility(View.VISIBLE);
        // setupPager only starts the load thread here; the page views are added later, on the main
        // thread.
        setupPager(view);
        ((TextView) view.findViewById(R.id.iap_description)).setText(description);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(dialogTitle);

        // OK reports to buttonListener and then dismisses the dialog.
        view.findViewById(R.id.btnOkText).setOnClickListener(new PresetDialog.OkClickListener());

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Example with 3 pages: selecting page 2, the last, posts a RefreshRunnable for 1 s later that
     * jumps to page 0 without animation. It also sets currentPage to 0 at once, so dot 0 is lit
     * and the next timer tick moves to page 1.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if(pager != null) {
            if (position == pages.size() - 1) {
                // Any earlier pending jump is removed first, so only one is ever queued.
                if(autoScrollTask != null) {
                    pager.removeCallbacks(autoScrollTask);
                }
                autoScrollTask = new PresetDialog.RefreshRunnable();
                pager.postDelayed(autoScrollTask, 1000);
                currentPage = 0;
            }
        }
        // Every selection, manual or automatic, replaces the timer, so the pager advances 3 s
        // after the latest change.
        restartAutoScroll();
        // Dots follow currentPage rather than position, which is why dot 0 lights while the last
        // page is shown.
        for(int j = 0; j < indicator.getChildCount(); j++) {
            indicator.getChildAt(j).setSelected(j == currentPage);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Scroller that ignores the requested duration. It uses 200 ms normally, or longDuration (1000
     * ms) for the single scroll after setLongScrollPending(true); that scroll clears the flag
     * again.
     */
    public class PresetScroller extends Scroller {
        private int longDuration  = 1000;
        private boolean longScrollPending;

        public PresetScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setLongScrollPending(boolean enable) {
            longScrollPending = enable;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            if(longScrollPending) {
                longScrollPending = false;
                super.startScroll(startX, startY, dx, dy, longDuration);
            }
            else {
                super.startScroll(startX, startY, dx, dy, 200);
            }
        }
        /**
         * The four-argument overload is overridden too, so both scroll entry points get the same
         * durations.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if(longScrollPending) {
                longScrollPending = false;
                super.startScroll(startX, startY, dx, dy, longDuration);
            }
            else {
                super.startScroll(startX, startY, dx, dy, 200);
            }
        }
    }

    /**
     * Cancels any running timer first, so at most one advance is pending. If pro features can be
     * used, the timer is cleared and not replaced. Otherwise one advance is scheduled 3000 ms out.
     * Nothing happens before the pager exists.
     */
    private void restartAutoScroll() {
        if(pager != null) {
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
            }
            if (ProUtil.canUseProFeatures()) {
                return;
            }
            autoScrollTimer = new java.util.Timer();
            AutoScrollTimerTask task = new PresetDialog.AutoScrollTimerTask();
            autoScrollTimer.schedule(task,3000);

        }
    }

    /**
     * Runs from the pager's message queue and posts a jump to page 0 without animation. That jump
     * reaches onPageSelected(0), which restarts the timer from there.
     */
    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            Handler mainHandler = new Handler(getContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(0, false);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Runs once on the timer thread and passes the page change to the main looper, where the pager
     * is changed. It adds one to currentPage and wraps to 0 past the last index. The animated
     * setCurrentItem then fires onPageSelected, which schedules the next run.
     */
    class AutoScrollTimerTask extends TimerTask {
        public void run() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    currentPage = ++currentPage;
                    if(currentPage >= pages.size()) {
                        currentPage = 0;
                    }
                    pager.setCurrentItem(currentPage, true);
                }
            };
            mainHandler.post(myRunnable);
            // Marks this task finished; restartAutoScroll builds a new task and a new timer for
            // each advance.
            this.cancel();
        }
    }

    protected final class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listener receives R.id.btnOkText, the button its listeners test for, while the
            // dialog is still showing; the dismiss comes after.
            if(buttonListener != null) {
                buttonListener.onClick(getDialog(), R.id.btnOkText);
            }
            getDialog().dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Restarts the timer only after pages have been built with more than one clip; before that,
     * the load task starts it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(autoScrollEnabled) {
            restartAutoScroll();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the base dialog theme; onCreateDialog also removes the title bar.
        setStyle(STYLE_NO_FRAME, R.style.Theme_BaseDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before any content is added to the window, which happens here,
        // before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.dialog_preview_color_preset, null);
        bindViews(view);
        return view;
    }

    /**
     * Removes the page listener, the pending jump to page 0 and the timer, so none of them touches
     * the pager after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pager != null) {
            pager.removeOnPageChangeListener(this);
            if (autoScrollTask != null) {
                pager.removeCallbacks(autoScrollTask);
                autoScrollTask = null;
            }
        }
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

}
