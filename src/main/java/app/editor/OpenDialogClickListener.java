/*
 * On click, pushes a new MediaTab step, an inner instance bound to this activity, onto the
 * activity's task stack.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class OpenDialogClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public OpenDialogClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditorActivity.pushTaskStep(activity, activity.new MediaTab());
    }
}
