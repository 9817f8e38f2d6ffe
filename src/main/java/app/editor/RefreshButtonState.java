/*
 * Tab state that shows the refresh button with a retry listener when started. On execute it pops
 * the activity's task stack. Once the stack is empty, it resets the library panel to the current
 * tab, zeroes the saved height, updates the tab state and hides the refresh button.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import app.library.ui.LibraryAdapter;

public class RefreshButtonState extends EditorActivity.EffectItemTab {
    public final EditorActivity.BaseTab owner;

    public RefreshButtonState(EditorActivity.BaseTab tab, LibraryAdapter adapter) {
        // EffectItemTab is an inner class of EditorActivity, so the tab's activity serves as the
        // enclosing instance.
        tab.activity.super(adapter);
        this.owner = tab;
    }

    @Override
    public void execute(Runnable task) {
        // The stack must hold at least one entry here. The task argument is not run.
        EditorActivity.getTaskStack(owner.activity).pop();
        if (EditorActivity.getTaskStack(owner.activity).size() == 0) {
            EditorActivity.getLibraryPanel(owner.activity).resetState();
            EditorActivity.setSavedHeight(owner.activity, 0);
            EditorActivity.getLibraryPanel(owner.activity).selectTab(EditorActivity.getCurrentTabId(owner.activity));
            EditorActivity.updateTabState(owner.activity);
            owner.activity.findViewById(R.id.btn_refresh).setVisibility(View.GONE);
            // The no-op listener replaces the retry listener, so a click on the hidden button
            // cannot reload the page.
            owner.activity.findViewById(R.id.btn_refresh).setOnClickListener(new NoOpClickListener(this));
        } else {
            // Entries remain, so the page under this one is shown again.
            EditorActivity.restoreLibraryPage(owner.activity);
        }
    }

    @Override
    public void start() {
        owner.activity.findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.btn_refresh).setOnClickListener(new RetryClickListener(this));
    }
}
