/*
 * On click, logs the "edit_open_effect_library" analytics event with an empty parameter map. It
 * then pushes a new EffectTab step onto the activity's task stack.
 */
package app.editor;

import android.view.View;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

public class OpenEffectLibraryListener implements View.OnClickListener {
    public final EditorActivity activity;

    public OpenEffectLibraryListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FlurryAnalytics.logEventWithParams("edit_open_effect_library", new HashMap());
        EditorActivity.pushTaskStep(activity, activity.new EffectTab());
    }
}
