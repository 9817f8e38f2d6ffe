/*
 * Click listener for an editor view that treats every click as a back press, calling the editor
 * activity's onBackPressed.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorBackListener implements View.OnClickListener {
    public final EditorActivity activity;

    public EditorBackListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
