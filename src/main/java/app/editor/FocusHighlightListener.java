package app.editor;

import android.view.View;

import com.torletro.powerdirector.StorePageActivity;

public class FocusHighlightListener implements View.OnFocusChangeListener {
    public final StorePageActivity activity;

    public FocusHighlightListener(StorePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View focusedView, boolean hasFocus) {
        // There's no index information in focusedView, thus search the list sequentially
        int index = activity.slides.indexOf(focusedView);
        // For a view not in slides, indexOf gives -1 and getChildAt then returns null, which
        // the check below skips.
        View dot = activity.indicatorLayout.getChildAt(index);
        if (dot != null) {
            dot.setSelected(hasFocus);
        }
    }
}
