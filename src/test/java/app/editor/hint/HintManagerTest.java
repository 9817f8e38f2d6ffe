/*
 * Robolectric tests of the hint bookkeeping that HintManager reads through its HintType enum. A
 * hint stops being offered once it is shown or marked shown, and resetAll makes every type
 * showable again. A hint dialog on screen is found again after its activity is recreated. Every
 * type's dialog shows a string resource of its own.
 */
package app.editor.hint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HintManagerTest {

    @Test
    public void hintShowsOnceUntilSettingsResetAllTips() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HintManager hints = new HintManager(activity);
        hints.show(HintManager.HintType.KEN_BURNS, activity.getFragmentManager());
        // Marking a type shown without ever showing its dialog must also suppress it, so both
        // paths are covered.
        HintManager.HintType.DOWNLOAD_WARNING.markShown();
        assertFalse(HintManager.HintType.KEN_BURNS.shouldShow());
        assertFalse(HintManager.HintType.DOWNLOAD_WARNING.shouldShow());

        // The settings page's "reset all tips" row.
        new HintManager(activity).resetAll(true);
        // A second manager's resetAll clears both types, so the shown state is not held by the
        // manager that showed them.
        assertTrue(HintManager.HintType.KEN_BURNS.shouldShow());
        assertTrue(HintManager.HintType.DOWNLOAD_WARNING.shouldShow());
    }

    /** A hint on screen when its activity is recreated (a locale or night mode change) comes back with its sentence. */
    @Test
    public void hintOnScreenComesBackWhenTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        new HintManager(controller.get()).show(HintManager.HintType.KEN_BURNS, controller.get().getFragmentManager());
        // Lets the posted fragment transaction run, so the dialog is in the fragment manager
        // before the recreate.
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        // The dialog is looked up under HintManager's class name, the tag it is added with.
        HintManager.HintDialog dialog = (HintManager.HintDialog) activity.getFragmentManager().findFragmentByTag(HintManager.class.getName());
        String text = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        // The expected sentence is looked up by resource name at run time, as the third test does
        // for every type.
        assertEquals(activity.getString(activity.getResources().getIdentifier("hint_ken_burns", "string", activity.getPackageName())), text);
    }

    /**
     * Each hint the editor's callers pass (every HintType: the modes, the track and library hints, the download
     * warning) reads a sentence of its own from the strings, hint_ and the type's name, never the enum's name.
     */
    @Test
    public void eachHintReadsItsOwnSentence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HintManager hints = new HintManager(activity);
        StringBuilder wrong = new StringBuilder();
        Set<String> read = new HashSet<>();
        for (HintManager.HintType type : HintManager.HintType.values()) {
            HintManager.HintDialog dialog = hints.show(type, activity.getFragmentManager());
            // Idling lets the dialog fragment build its Dialog; before that, getDialog() has
            // nothing to search.
            ShadowLooper.idleMainLooper();
            String text = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
            int id = activity.getResources().getIdentifier("hint_" + type.name().toLowerCase(), "string", activity.getPackageName());
            // A type fails if it has no such string (id 0), shows other text, or repeats a
            // sentence an earlier type showed (Set.add returns false).
            if (id == 0 || !text.equals(activity.getString(id)) || !read.add(text)) {
                wrong.append(type).append(" reads \"").append(text).append("\"; ");
            }
        }
        // Offenders are collected rather than failing on the first, so one run names every wrong
        // type.
        assertEquals("", wrong.toString());
    }
}
