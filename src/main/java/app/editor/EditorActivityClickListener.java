/*
 * Click handler that opens the editor's audio mixing dialog.
 */
package app.editor;

import android.view.View;

import app.iap.TextFitUtil;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public EditorActivityClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks that TextFitUtil.isRapidClick reports as rapid are dropped, so quick repeat taps
        // are ignored.
        boolean rapidClick = TextFitUtil.isRapidClick();
        if (rapidClick) return;
        activity.showAudioMixingDialog();
    }
}
