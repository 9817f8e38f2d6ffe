/*
 * Click handler that starts HelpsActivity from the owner's activity and applies the page-back
 * enter and exit animations to that launch.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.torletro.powerdirector.project.HelpsActivity;
import com.torletro.powerdirector.DRA140414_02.R;

public class HelpClickListener implements View.OnClickListener {
    public final EditorToolbarController owner;

    public HelpClickListener(EditorToolbarController editorToolbarController) {
        this.owner = editorToolbarController;
    }

    @Override
    public void onClick(View view) {
        // getActivity has no null check here, so the owner's activity must be present when the
        // button is clicked.
        EditorToolbarController.getActivity(owner).startActivity(new Intent(EditorToolbarController.getActivity(owner), HelpsActivity.class));
        EditorToolbarController.getActivity(owner).overridePendingTransition(R.anim.page_back_enter, R.anim.page_back_exit);
    }
}
