/*
 * Walks the home screen's storage permission flow. The reminder's OK button requests write access
 * to external storage. The test then answers with a refusal and expects a ConfirmDialog tagged
 * "GoToAppInfo", whose title, content and OK texts come from string resources and whose cancel
 * button is hidden. Its OK starts the app-details settings screen for this package and dismisses
 * the dialog, while the home activity stays open.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The home screen without file access: the reminder asks, and a lasting refusal leads to the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void refusedStorageConfirmShowsItsTextsAndOkOpensAppSettings() {
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        // Idling the main looper lets fragments posted during setup be added before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RemindPermissionDialog remind = (RemindPermissionDialog) home.getFragmentManager()
                .findFragmentByTag(RemindPermissionDialog.class.getName());
        assertNotNull("no file access reminder", remind);
        remind.getView().findViewById(R.id.btn_remind_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The test delivers the refusal itself, passing back the request code and permissions that
        // were recorded for the request.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        ConfirmDialog dialog = (ConfirmDialog) home.getFragmentManager().findFragmentByTag("GoToAppInfo");
        assertNotNull("no settings dialog after a lasting refusal", dialog);
        View root = dialog.getView();
        assertEquals(home.getString(R.string.app_name), ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals(home.getString(R.string.dialog_storage_permission_in_setting),
                ((TextView) root.findViewById(R.id.content)).getText().toString());
        TextView ok = (TextView) root.findViewById(R.id.ok_text);
        assertEquals(home.getString(R.string.dialog_set_permission), ok.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.cancel_text).getVisibility());

        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
        // A dismissed dialog may still be mid-removal or may already be detached, so either state
        // is accepted.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
        assertFalse(home.isFinishing());
    }
}
