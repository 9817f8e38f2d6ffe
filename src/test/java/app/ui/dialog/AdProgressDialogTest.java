package app.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewTreeObserver;

import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Dialogs shown while the phone is upright wait for a landscape draw to lay out their ad, then stop listening. */
@RunWith(RobolectricTestRunner.class)
public class AdProgressDialogTest {
    @Rule
    public final EditorHost host = new EditorHost();

    private static boolean listening(ViewTreeObserver observer, Class<?> type) {
        List<ViewTreeObserver.OnDrawListener> listeners = ReflectionHelpers.getField(observer, "mOnDrawListeners");
        return listeners != null && listeners.stream().anyMatch(type::isInstance);
    }

    /**
     * Shows the dialog in the editor opened on an upright phone; the sensor then turns the editor, which takes the
     * change itself, and the window draws frames (the host has no surface to draw on, so each draw hands the frame
     * to the window's draw listeners, as ViewRootImpl.draw does). Returns the dialog's window observer.
     */
    private ViewTreeObserver turnedWhileShown(DialogFragment dialog, String tag, Class<?> listener) {
        ActivityController<EditorActivity> editor = host.open(EditorHost.newProject("Turn"));
        EditorHost.idle();
        dialog.show(editor.get().getFragmentManager(), tag);
        EditorHost.idle();
        ViewTreeObserver observer = dialog.getView().getViewTreeObserver();
        assertTrue(listening(observer, listener));

        Configuration landscape = new Configuration(editor.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        editor.configurationChange(landscape);
        for (int i = 0; i < 3; i++) {
            ReflectionHelpers.callInstanceMethod(observer, "dispatchOnDraw");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer;
    }

    @Test
    public void theReverseProgressDialogStopsListeningAtTheFirstLandscapeDraw() {
        // Shown as ReverseController shows it.
        AdProgressDialog dialog = new AdProgressDialog();
        ViewTreeObserver observer = turnedWhileShown(dialog, "FragmentTagVideoReversion", OrientationDrawListener.class);
        assertFalse(listening(observer, OrientationDrawListener.class));
        assertNull(ReflectionHelpers.getField(dialog, "drawListener"));
    }

    @Test
    public void theLeaveAppDialogStopsListeningAtTheFirstLandscapeDraw() {
        LeaveAppDialog dialog = new LeaveAppDialog();
        ViewTreeObserver observer = turnedWhileShown(dialog, "LeaveApp", OrientationDrawListener2.class);
        assertFalse(listening(observer, OrientationDrawListener2.class));
        assertNull(dialog.drawListener);
    }
}
