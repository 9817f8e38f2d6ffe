/*
 * Checks the editor library's device photo tab against a fake media store. The photo helper
 * creates empty files under a temporary root and adds one row per file to ImageStore, which is
 * then registered under the media store authority so the tab's queries reach it. The test builds
 * the photo tab and expects one labelled item per folder after the first. It then opens a folder
 * and waits for its photos, which load on a background thread, before comparing their titles.
 * Because the rows list is static, the test clears it before adding files.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import app.editor.BaseActivity;
import app.editor.items.DriveUnit;
import app.editor.items.PhotoUnit;

import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The editor library's device photo page: folders from the media store, and a folder's photos. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    /**
     * Gives each test a fresh root, so files from one run never show up in another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** The device's media store: image rows with the columns a query asks for. */
    public static class ImageStore extends ContentProvider {
        /**
         * Each row holds an id and an absolute file path. The list is static so that the provider
         * instance Robolectric creates sees rows the test added.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the columns asked for, so the caller reads them by the names
            // it requested.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other uri gets an empty cursor with the same columns, so only image queries see
            // rows.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return cursor;
            }
            for (Object[] row : rows) {
                List<Object> values = new ArrayList<>();
                for (String column : projection) {
                    // Columns the row does not hold get fixed answers: JPEG type and 640 by 480;
                    // any other column reads 0.
                    values.add(column.equals("_id") ? row[0] : column.equals("_data") ? row[1]
                            : column.equals("mime_type") ? "image/jpeg" : column.equals("width") ? 640
                            : column.equals("height") ? 480 : 0);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File photo(String folder, String name, long id) throws Exception {
        File dir = new File(storage.getRoot(), folder);
        // The mkdirs result is not checked, since the second photo in DCIM/Camera finds the folder
        // already there.
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        ImageStore.rows.add(new Object[] {id, file.getAbsolutePath()});
        // Returns the folder rather than the file, because the tab labels its items with folder
        // paths.
        return dir;
    }

    private static void waitFor(LibraryAdapter<?> page, int count) throws Exception {
        // Polls up to 1000 times, 20 ms apart, idling the main looper each round so results posted
        // back from the background thread reach the adapter. If the count is never reached it
        // returns without failing and leaves that to the asserts.
        for (int i = 0; i < 1000 && page.getCount() < count; i++) { // 20 s: the folder is listed on a background thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void photoTabListsDeviceFoldersAndAFolderOpensItsPhotos() throws Exception {
        ImageStore.rows.clear();
        File camera = photo("DCIM/Camera", "a.jpg", 1);
        photo("DCIM/Camera", "b.jpg", 2);
        File pictures = photo("Pictures", "c.jpg", 3);
        // Registers the fake only after its rows exist, under MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(ImageStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The editor's screen: the library pages show their waiting cursor in it.
        activity.setContentView(R.layout.activity_editor);
        final List<LibraryPageAdapter> opened = new ArrayList<>();

        LibraryTabs tabs = new LibraryTabs(activity, LibraryTabs.MediaType.PHOTO, new LibraryTabs.ItemListener() {
            @Override
            public void onItemLoaded(LibraryPageAdapter item) {
                opened.add(item);
            }

            @Override
            public void setItemPosition(LibraryPageAdapter item, int position) {
            }

            @Override
            public void showEmpty() {
            }

            @Override
            public void onBack() {
            }
        });
        // Runs the work posted to the main looper that fills the tab, before its count is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Items 1 and 2 are the two folders, Camera before Pictures, each labelled with its full
        // path.
        assertEquals(3, tabs.getCount()); // the capture item, then the folders
        assertEquals(camera.getPath(), ((DriveUnit) tabs.getItem(1)).getLabel());
        assertEquals(pictures.getPath(), ((DriveUnit) tabs.getItem(2)).getLabel());

        // Position 1 opens the Camera folder, and the listener receives its page through
        // onItemLoaded.
        tabs.onItemClick(null, null, 1, 1);

        assertEquals(1, opened.size());
        PhotoLibraryLoader folder = (PhotoLibraryLoader) opened.get(0);
        waitFor(folder, 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folder.getCount(); i++) {
            names.add(((PhotoUnit) folder.getItem(i)).getTitle());
        }
        // Sorting keeps the check independent of the order in which the photos load.
        java.util.Collections.sort(names);
        assertEquals(java.util.Arrays.asList("a.jpg", "b.jpg"), names);
        // Releases the folder page and the tabs, then idles so their posted work runs before the
        // next test.
        folder.release();
        tabs.release();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
