package app.editor.hint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HintManagerTest {

    @Test
    public void hintShowsOnceUntilSettingsResetAllTips() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HintManager hints = new HintManager(activity);
        hints.show(HintManager.HintType.KEN_BURNS, activity.getFragmentManager());
        HintManager.HintType.DOWNLOAD_WARNING.markShown();
        assertFalse(HintManager.HintType.KEN_BURNS.shouldShow());
        assertFalse(HintManager.HintType.DOWNLOAD_WARNING.shouldShow());

        // The settings page's "reset all tips" row.
        new HintManager(activity).resetAll(true);
        assertTrue(HintManager.HintType.KEN_BURNS.shouldShow());
        assertTrue(HintManager.HintType.DOWNLOAD_WARNING.shouldShow());
    }
}
