/*
 * Tests, under Robolectric, that a photo in a Drive folder of the signed-in account is listed as a
 * folder in the editor's photo library, downloads into the account's local directory and ends up
 * on the video track. Before each test a Drive server starts on port 8443 over a temporary folder
 * and the device gets a Google account. After it, the editors close before the Drive and sign-in
 * singletons are cleared and the server stops. The media scanner shadow completes each scan at
 * once, while the test adds the media store row itself.
 */
package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.SignInManager;
import app.editor.items.DriveUnit;
import app.editor.items.LibraryUnit;
import app.timeline.Clip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorLibraryTest.MediaStoreRows;
import com.torletro.powerdirector.project.CloudProjectActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import server.drive.DriveServer;

/** The editor library's Drive folders, from the account signed in on the home screen (Drive stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorDriveTest.MediaScanner.class)
public class EditorDriveTest {
    /** The device's media scanner: the file is indexed (the test adds its media store row) and the scan completes. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Replaces the static scanFile: each path is reported as scanned with a file URI and the
         * media store is left untouched; with a null callback nothing happens.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final EditorHost host = new EditorHost();

    /**
     * Started anew in driveAndDevice and stopped in stopDrive, so no test sees another's Drive
     * contents.
     */
    private DriveServer drive;

    @Before
    public void driveAndDevice() throws Exception {
        // A fresh temporary folder per test means the account's Drive starts empty.
        drive = DriveServer.start(8443, folder.newFolder("drive"));
        CloudProjectActivityTest.deviceWithGoogleAccount();
    }

    /** The editor goes first (it tells the Drive state); the sign-in and Drive state live for the process: signed out again. */
    @After
    public void stopDrive() {
        host.close();
        DriveManager.instance = null;
        SignInManager.instance = null;
        drive.stop();
    }

    @Test
    public void driveFolderInThePhotoTabDownloadsAPhotoOntoTheTimeline() throws Exception {
        // The account's Drive: a folder with a photo.
        String holiday = drive.add("ann@example.com", "root", "Holiday", "application/vnd.google-apps.folder", null);
        // A real encoded JPEG gives bytes that the end of the test compares with the downloaded
        // file.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        drive.add("ann@example.com", holiday, "beach.jpg", "image/jpeg", jpeg.toByteArray());
        // Rows left by earlier tests are cleared before the provider is registered under the media
        // store authority, so the library finds only this test's row.
        MediaStoreRows.tables.clear();
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // The sign-in happens before the editor opens, so the library can list the account's
        // Drive.
        CloudProjectActivityTest.signInFromHome();

        final EditorActivity editor = host.open(EditorHost.newProject("Trip")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        CloudProjectActivityTest.drain();
        editor.findViewById(R.id.tab_photo).performClick();
        final AdapterView<?> grid = editor.findViewById(R.id.library_gridview);
        // Position 0 holds the capture item, so a count above 1 means the Drive folder has been
        // listed.
        CloudProjectActivityTest.waitFor("the Drive folder", () -> grid.getAdapter().getCount() > 1); // after the capture item
        // The folder unit's label is the Drive id that drive.add returned, and its title is the
        // folder name.
        assertEquals(holiday, ((DriveUnit) grid.getAdapter().getItem(1)).getLabel());
        assertEquals("Holiday", ((DriveUnit) grid.getAdapter().getItem(1)).getTitle());

        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        final AdapterView<?> page = editor.findViewById(R.id.library_gridview);
        // The folder opens in the grid with the same id, so the wait holds until its first item is
        // no longer a folder unit.
        CloudProjectActivityTest.waitFor("the folder's photos", () -> page.getAdapter().getCount() > 0 && page.getChildCount() > 0
                && !(page.getAdapter().getItem(0) instanceof DriveUnit));
        assertEquals("beach.jpg", ((LibraryUnit) page.getAdapter().getItem(0)).getTitle());
        // Kept so the wait below can tell when the remote item has been replaced by the downloaded
        // one.
        final Object remote = page.getAdapter().getItem(0);
        View cell = page.getChildAt(0);
        page.performItemClick(cell, 0, page.getItemIdAtPosition(0));
        CloudProjectActivityTest.drain();
        // While the photo is still remote, selecting it offers a download button, not an add
        // button.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.library_unit_download).getVisibility());
        // The host's media scanner indexes what lands in the account's folder.
        final File downloaded = new File(DriveManager.getInstance().getAccountDir(), "beach.jpg");
        // The row is in place before the download starts, so the scan of the downloaded file has
        // an indexed entry to match.
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7, downloaded, "image/jpeg", 0);
        cell.findViewById(R.id.library_unit_download).performClick();
        CloudProjectActivityTest.drain();
        // On mobile data the app warns once before it downloads: OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the file existing on disk is not enough until the grid has
        // swapped in a new item for it.
        CloudProjectActivityTest.waitFor("the download", () -> downloaded.isFile() && page.getAdapter().getItem(0) != remote);
        assertArrayEquals(jpeg.toByteArray(), java.nio.file.Files.readAllBytes(downloaded.toPath()));
        // The photo is on the device now: selected, it can be added.
        page.performItemClick(page.getChildAt(0), 0, page.getItemIdAtPosition(0));
        CloudProjectActivityTest.drain();
        page.getChildAt(0).findViewById(R.id.library_unit_add).performClick();
        // The photo drops onto the track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CloudProjectActivityTest.drain();
        // Exactly one unit proves the add placed the photo once, and its clip path shows it uses
        // the local copy rather than the Drive item.
        assertEquals(1, editor.editorPanel.videoTrack.getUnitCount());
        assertEquals(downloaded.getPath(), ((Clip) editor.editorPanel.videoTrack.getUnitAt(0).getTimelineClip()).getPath());
    }
}
