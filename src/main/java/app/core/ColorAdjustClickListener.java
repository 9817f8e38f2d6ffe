/*
 * Click handler that hides the popup menu and editor panel, opens the color adjustment effect for
 * the selected clip's view, and logs the click with analytics parameters from the owner. It
 * returns early when the activity reference is cleared.
 */
package app.core;

import android.view.View;

import app.editor.preview2.EffectAdjustPanel;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class ColorAdjustClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public ColorAdjustClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity == null) {
            return;
        }
        // Both branches give the clip's view, so effectView can be null. getSelectedClip must not
        // return null, because it is dereferenced.
        View effectView = EditorToolbarController.getSelectedClip(owner).getView() != null
                ? EditorToolbarController.getSelectedClip(owner).getView()
                : null;
        EditorToolbarController.getPopupMenu(owner).hide(false);
        owner.hideEditorPanel();
        activity.showEffect(effectView, EffectAdjustPanel.EffectType.ColorAdj, null);
        HashMap<String, String> params = new HashMap<>();
        EditorToolbarController.addAnalyticsParams(owner, params);
        FlurryAnalytics.logEventWithParams("click_color_adjustment_button", params);
    }
}
