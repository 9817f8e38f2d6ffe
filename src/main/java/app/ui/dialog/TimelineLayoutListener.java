/*
 * One-shot layout listener for the Ken Burns view. After the first layout, when the view bounds
 * are known, it unregisters itself and applies the saved start and end ROIs to their key frames.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class TimelineLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {

    public final KenBurnsFragment owner;

    public final View view;

    public TimelineLayoutListener(KenBurnsFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        // From API 16, removeOnGlobalLayoutListener is available. Older versions only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // The start ROI is applied before the end ROI, each to its own key frame type.
        owner.applyRoi(KenBurnsFragment.KeyFrameType.KEY_FRAME_START_TIME, KenBurnsFragment.getStartRoi(owner));
        owner.applyRoi(KenBurnsFragment.KeyFrameType.KEY_FRAME_END_TIME, KenBurnsFragment.getEndRoi(owner));
    }
}
