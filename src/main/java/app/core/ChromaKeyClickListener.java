/*
 * Click handler that hides the popup menu and editor panel, opens the chroma key effect adjustment
 * for the selected clip's view, and logs the click with analytics parameters from the owner. A
 * cleared activity reference ends it early.
 */
package app.core;

import android.view.View;

import app.editor.preview2.EffectAdjustPanel;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class ChromaKeyClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public ChromaKeyClickListener(EditorToolbarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EditorActivity activity = (EditorActivity) EditorToolbarController.getActivityRef(owner).get();
        if (activity == null) {
            return;
        }
        // effectView is the selected clip's view on either branch and may be null. The selected
        // clip itself is dereferenced, so it must be non-null.
        View effectView = EditorToolbarController.getSelectedClip(owner).getView() != null
                ? EditorToolbarController.getSelectedClip(owner).getView()
                : null;
        EditorToolbarController.getPopupMenu(owner).hide(false);
        owner.hideEditorPanel();
        activity.showEffect(effectView, EffectAdjustPanel.EffectType.ChromaKey, null);
        HashMap<String, String> params = new HashMap<>();
        EditorToolbarController.addAnalyticsParams(owner, params);
        FlurryAnalytics.logEventWithParams("click_chroma_key_button", params);
    }
}
