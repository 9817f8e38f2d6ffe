/*
 * After layout of a rewarded ad dialog's labels, both labels are scaled to 0.9 of their text size
 * when flag is false, the locale is Japanese or Indonesian, and the first label wraps past one
 * line. Line counts are known only after layout, which is why this runs as a layout listener.
 */
package app.ui.dialog;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.iap.TextFitUtil;
import app.network.LocaleUtils;

public class TextShrinkLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RewardedAdDialog owner;
    public final boolean flag;
    public final TextView firstLabel;
    public final TextView secondLabel;

    public TextShrinkLayoutListener(RewardedAdDialog owner, boolean flag, TextView firstLabel, TextView secondLabel) {
        this.owner = owner;
        this.flag = flag;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    @Override
    public void onGlobalLayout() {
        if (!flag && (LocaleUtils.isJapanese() || LocaleUtils.isIndonesian())) {
            if (firstLabel.getLineCount() > 1) {
                TextFitUtil.scaleTextSize(secondLabel, 0.9f);
                TextFitUtil.scaleTextSize(firstLabel, 0.9f);
            }
        }
        // Removing itself keeps the shrink from repeating on later layout passes; the isAlive
        // check avoids the exception removal throws on a dead observer.
        if (firstLabel.getViewTreeObserver().isAlive()) {
            firstLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
