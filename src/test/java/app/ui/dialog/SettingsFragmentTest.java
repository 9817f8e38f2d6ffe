/*
 * Drives the settings page opened from the editor's menu. It turns five rows over and reads each
 * value through SettingsStore, sets the default image duration through the duration picker, then
 * closes and reopens the page to see every value read back. A second test follows About to
 * AboutActivity and checks its version name and build number. The "PDR_ANDROID_SETTING"
 * preferences are captured before each test and written back after it, since they persist across
 * tests in one process.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.project.AboutActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Rule
    public final EditorHost host = new EditorHost();
    /**
     * Snapshot of every stored setting, taken before the test changes any of them.
     */
    private Map<String, ?> kept;

    /** The settings outlive a test in this process: each test leaves them as it found them. */
    @Before
    public void keepSettings() {
        kept = settings().getAll();
    }

    @After
    public void restoreSettings() {
        // Clearing first removes keys the test added, then each kept value is put back with the
        // setter matching its boxed type.
        SharedPreferences.Editor editor = settings().edit().clear();
        for (Map.Entry<String, ?> e : kept.entrySet()) {
            if (e.getValue() instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) e.getValue());
            } else if (e.getValue() instanceof Long) {
                editor.putLong(e.getKey(), (Long) e.getValue());
            } else if (e.getValue() instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) e.getValue());
            } else if (e.getValue() instanceof String) {
                editor.putString(e.getKey(), (String) e.getValue());
            }
        }
        // commit writes synchronously, so the next test starts from the restored values.
        editor.commit();
    }

    private static SharedPreferences settings() {
        return App.getAppContext().getSharedPreferences("PDR_ANDROID_SETTING", Context.MODE_PRIVATE);
    }

    private EditorActivity openEditor() {
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity editor = host.open(EditorHost.newProject("My Video")).get();
        EditorHost.idle();
        return editor;
    }

    /** Editor menu → Settings, as the user opens the settings page. */
    private static View openSettings(EditorActivity editor) {
        // Opens the menu popup from the settings button, then picks its Settings item in the most
        // recent popup window.
        editor.findViewById(R.id.btn_setting).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_setting_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return editor.getFragmentManager().findFragmentByTag("SettingsFragment").getView();
    }

    @Test
    public void switchesAreKeptAndReadBackAndImageDurationIsSaved() {
        Context context = App.getAppContext();
        EditorActivity editor = openEditor();
        View page = openSettings(editor);
        // Each pair is a row and its switch. The test clicks the row, and later reads the switch
        // to see the stored value shown.
        int[][] rows = {
                {R.id.enable_snap_to_clip_in_timeline, R.id.enable_snap_to_clip_in_timeline_switch},
                {R.id.continue_playing_after_seeking, R.id.continue_playing_after_seeking_switch},
                {R.id.notifications, R.id.notifications_switch},
                {R.id.premiumContent, R.id.premiumContent_switch},
                {R.id.default_image_effect, R.id.default_image_effect_switch}};
        for (int[] row : rows) {
            page.findViewById(row[0]).performClick();
        }
        // Each read passes a default opposite to the expected value, so a key that was never
        // written fails the check.
        assertFalse(SettingsStore.getSnapEnabled(context, true));
        assertFalse(SettingsStore.getContinuePlayingAfterSeeking(context, true));
        assertFalse(SettingsStore.getShowNotification(context, true));
        assertFalse(SettingsStore.getShowPremiumContent(context, true));
        assertTrue(SettingsStore.getDefaultImageEffect(context, false));

        // The image-duration row opens the duration picker; Apply keeps the picked value.
        page.findViewById(R.id.settings_default_image_duration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by type among the editor's fragments. If several match, the last one
        // wins.
        TransitionOptionsDialog picker = null;
        for (Fragment f : editor.getFragmentManager().getFragments()) {
            if (f instanceof TransitionOptionsDialog) {
                picker = (TransitionOptionsDialog) f;
            }
        }
        // Progress 20 is expected to store 2,500,000 and to show "2.5" followed by the seconds
        // unit.
        View pickerView = picker.rootView;
        ((SeekBar) pickerView.findViewById(R.id.durationSeekBar)).setProgress(20);
        pickerView.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500000L, SettingsStore.getImageDurationMs(context, 5000000L));
        assertEquals("2.5 " + editor.getString(R.string.unit_second),
                ((TextView) page.findViewById(R.id.settings_default_image_duration_value)).getText().toString());

        // Back closes the page; opened again, it reads each kept value back.
        page.findViewById(R.id.back_button).performClick();
        // Back removes the page, so the reopened page has to read its values from storage rather
        // than keep its old views.
        shadowOf(Looper.getMainLooper()).idle();
        View again = openSettings(editor);
        for (int[] row : rows) {
            // Only the default image effect switch was turned on. The other four were turned off.
            boolean expected = row[1] == R.id.default_image_effect_switch;
            assertEquals(expected, ((Switch) again.findViewById(row[1])).isChecked());
        }
        assertEquals("2.5 " + editor.getString(R.string.unit_second),
                ((TextView) again.findViewById(R.id.settings_default_image_duration_value)).getText().toString());
    }

    /** Settings page → About: the app's version and build number. */
    @Test
    public void aboutShowsVersionAndBuild() {
        EditorActivity editor = openEditor();
        openSettings(editor).findViewById(R.id.about_pdr).performClick();
        // Clicking About only records the started intent, so the test builds AboutActivity from
        // that intent itself.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        String version = ((TextView) about.findViewById(R.id.textBuildVer)).getText().toString();
        // The version text is the failure message. The "null" check catches a missing version name
        // that string concatenation would turn into "null".
        assertTrue(version, version.startsWith(App.getVersionName()) && !version.startsWith("null"));
        assertEquals(String.valueOf(App.getVersionCode()),
                ((TextView) about.findViewById(R.id.textBuildNumber)).getText().toString());
        assertTrue(App.getVersionCode() > 0);
    }
}
