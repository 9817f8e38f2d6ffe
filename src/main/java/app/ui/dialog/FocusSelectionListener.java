/*
 * Keeps the preset dialog's page indicator in step with focus. When a page view gains or loses
 * focus, the indicator child at that page's index is selected or deselected to match.
 */
package app.ui.dialog;

import android.view.View;

public class FocusSelectionListener implements View.OnFocusChangeListener {

    public final PagerSetupTask owner;

    public FocusSelectionListener(PagerSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View focusedView, boolean isFocused) {
        int index = PresetDialog.getPages(owner.owner.host).indexOf(focusedView);
        View indicatorControl = PresetDialog.getIndicator(owner.owner.host).getChildAt(index);
        // indexOf gives -1 for a view that is not in the page list, and getChildAt then returns
        // null, so nothing changes.
        if (null != indicatorControl) {
            indicatorControl.setSelected(isFocused);
        }
    }
}
