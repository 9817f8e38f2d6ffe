package app.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import app.iap.FontManager;
import app.network.ContentServerRule;
import app.project.ui.ProjectManager;
import app.timeline.TextClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** A title's font from the content server stand-in, picked in the title's text dialog. */
@RunWith(RobolectricTestRunner.class)
public class TitleFontTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();
    @Rule
    public final EditorHost host = new EditorHost();
    private ActivityController<EditorActivity> editor;

    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProjectManager.getInstance().ensureProjectDir();
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.onWifi();
        // The system's spinner: a selection is told to its listener with the selected row after layout
        // (Robolectric's shadow tells it at once, with no row).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void leave() {
        ShadowChoreographer.setPaused(false);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void drain() throws Exception {
        EditorHost.drain(5, 50, 300);
    }

    private void tapItem(int position) throws Exception {
        AdapterView<?> grid = editor.get().findViewById(R.id.library_gridview);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        drain();
    }

    @Test
    public void fontPickedInTheTitleDialogIsFetchedFromTheServerSetOnTheTitleAndSaved() throws Exception {
        editor = host.open(EditorHost.newProject("Fonts"));
        EditorActivity activity = editor.get();
        drain();
        // Layer → Title → Title_Basic → Title_Default's add button, then the title's Title design.
        activity.onBackPressed();
        activity.findViewById(R.id.btn_layer).performClick();
        drain();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found,
                "[AID]FloatingMenu_" + activity.getString(R.string.menu_title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        drain();
        tapItem(0); // Get more
        tapItem(0); // Title_Basic
        ((AdapterView<?>) activity.findViewById(R.id.library_gridview)).getChildAt(0).findViewById(R.id.library_unit_add).performClick();
        drain();
        activity.onBackPressed();
        activity.onBackPressed();
        drain();
        activity.editorPanel.pipTracks.get(0).getContentLayout().getChildAt(0).performClick();
        drain();
        activity.findViewById(R.id.resizeable_title_view).findViewById(R.id.title_design_corner_right_top).performClick();
        // The dialog lays itself out again on every layout pass; frames come as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        drain();
        TextEditDialog dialog = (TextEditDialog) activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName());
        // The window manager's part: the dialog's window is visible (the drop-down closes on a hidden one).
        Object root = dialog.getDialog().getWindow().getDecorView().getParent();
        Method visible = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
        visible.setAccessible(true);
        visible.invoke(root, true);
        drain();

        // The font list's drop-down; the server's font is a row to download.
        dialog.typefaceSpinner.performClick();
        drain();
        Field popup = Spinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(dialog.typefaceSpinner)).getListView();
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Noto Sans Mono".equals(((FontManager.FontItem) list.getItemAtPosition(i)).name)) position = i;
        }
        list.setSelection(position);
        drain();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 4; i++) drain();

        // Fetched as the server holds it, selected, and set on the title being edited.
        FontManager.FontItem font = (FontManager.FontItem) list.getItemAtPosition(position);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/fonts/NotoSansMono-Regular.ttf").toPath()),
                Files.readAllBytes(new File(font.path).toPath()));
        assertNotNull(font.typeface);
        assertEquals(position, dialog.typefaceSpinner.getSelectedItemPosition());
        assertEquals(font.path, dialog.textStyle.getFontPath());
        assertEquals("Noto Sans Mono", dialog.textStyle.getFontName());

        // Back closes the dialog: the title on its PiP track takes the font, and Save writes it.
        dialog.getDialog().onBackPressed();
        drain();
        ShadowChoreographer.setPaused(false);
        drain();
        assertEquals(font.path, ((TextClip) activity.editorPanel.pipTracks.get(0).getUnitAt(0).getTimelineClip()).getFontPath());
        activity.findViewById(R.id.btn_save).performClick();
        drain();
        String saved = new String(Files.readAllBytes(new File(ProjectManager.getProjectDir(ProjectManager.getInstance()),
                activity.projectInfo.getFilename()).toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"fontName\":\"Noto Sans Mono\",") && saved.contains("\"fontPath\":\"" + font.path + "\""));
    }
}
