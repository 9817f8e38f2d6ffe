/*
 * Crop session click handler that, on any click, pops the session activity's task with null as the
 * follow-up action; the clicked view is not used.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class CancelClickListener implements View.OnClickListener {

    public final EditorActivity.CropSession owner;
    public final EditorActivity activity;

    public CancelClickListener(EditorActivity.CropSession owner, EditorActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditorActivity.popTaskWith(owner.activity, null);
    }
}
