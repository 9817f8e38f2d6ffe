/*
 * Fits the About screen to the display once, after a global layout pass. The top, items and bottom
 * sections are measured against the display height, and the scroll view is either capped so all
 * three fit or left to wrap its content. Under the Russian locale, five labels shrink when the
 * open source licence label reaches its arrow. The listener then requests a new layout and
 * unregisters itself, so later passes do not repeat the work.
 */
package app.project.ui;

import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.iap.TextFitUtil;
import app.network.LocaleUtils;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.AboutActivity;

public class AboutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final AboutActivity activity;
    public final ViewGroup container;

    public AboutLayoutListener(AboutActivity activity, ViewGroup container)
    {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onGlobalLayout()
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayHeight = size.y;
        int topLayoutHeight = activity.findViewById(R.id.topLayout).getHeight();
        int itemsLayoutHeight = activity.findViewById(R.id.items).getHeight();
        int bottomLayoutHeight = activity.findViewById(R.id.bottomLayout).getHeight();

        View scrollView = activity.findViewById(R.id.scrollView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        if (topLayoutHeight + itemsLayoutHeight + bottomLayoutHeight > displayHeight) {
            // Example: display 1920, top 300, items 1600, bottom 200 give a total of 2100, which
            // overflows, so the scroll view gets 1920 − 300 − 200 = 1420 pixels and scrolls the
            // rest.
            int maxHeight = displayHeight - topLayoutHeight - bottomLayoutHeight;
            params.height = maxHeight;
            scrollView.setLayoutParams(params);
        } else {
            // New wrap-content params replace any cap set earlier, so the scroll view sizes to its
            // items.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(params);
        }
        if (LocaleUtils.isRussian()) {
            View v = activity.findViewById(R.id.openSourceLicense);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int layoutRight = location[0] + v.getWidth();
            View arrowView = activity.findViewById(R.id.arrow_openSourceLicense);
            int[] arrowLocation = new int[2];
            arrowView.getLocationOnScreen(arrowLocation);
            // A right edge at or past the arrow's left edge means the two collide; each label is
            // then scaled by 0.9 through TextFitUtil.
            if (layoutRight >= arrowLocation[0]) {
                TextFitUtil.scaleTextSize(activity.findViewById(R.id.buildVer), 0.9F);
                TextFitUtil.scaleTextSize(activity.findViewById(R.id.buildNumber), 0.9F);
                TextFitUtil.scaleTextSize(activity.findViewById(R.id.eula), 0.9F);
                TextFitUtil.scaleTextSize(activity.findViewById(R.id.privacyPolicy), 0.9F);
                TextFitUtil.scaleTextSize(activity.findViewById(R.id.openSourceLicense), 0.9F);
            }
        }

        container.requestLayout();
        // A dead observer is skipped, since removing a listener from one throws.
        if (container.getViewTreeObserver().isAlive()) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
