package app.clip.fx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Manages the pre-empty view in PiP timeline.
 *
 * <p>The pre-empty view is a placeholder at the track start, sized to
 * half the screen width minus the timeline head width.
 */
public class PreEmptyViewHolder {

    public PreEmptyViewHolder(View parent) {
        // The view may be absent from the layout; updateWidth then does nothing.
        this.preEmptyView = parent.findViewById(R.id.track_pre_empty_view);
    }

    public static int getHeadWidth() {
        return App.getAppResources().getDimensionPixelSize(R.dimen.timeline_head_width);
    }

    public void updateWidth() {
        if (preEmptyView != null) {
            // Integer pixels. Example: a 1080 px screen with a 120 px head gives 540 - 120 = 420
            // px. An odd screen width rounds its half pixel up, as the playhead's place does
            // (TimelineContainerView.onLayout), so time 0 stands under the line at scroll 0.
            int w = Math.round(TextFitUtil.getScreenWidth() / 2f) - getHeadWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            preEmptyView.setLayoutParams(params);
        }
    }

    public View preEmptyView;
}
