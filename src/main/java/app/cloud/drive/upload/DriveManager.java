/*
 * Process-wide singleton that links the app's screens to Google Drive. It holds the selected
 * account and an OAuth2 credential, builds Drive clients, finds or creates the app's folders, and
 * starts background tasks for queries, thumbnail downloads, project imports and media uploads.
 * Screens register through setProjectActivity or setEditorActivity; those weak references supply
 * the Context for the credential and the private preferences that store the account name, so most
 * account methods yield empty or null until one is set. Queries and project fetches share a
 * three-thread pool, while downloads, imports and uploads share a single thread and so run one at
 * a time in submission order. Running thumbnail downloaders are tracked by MD5 checksum and query
 * results are cached by key; resetState cancels the former and clears both.
 */
package app.cloud.drive.upload;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.project.ui.ProjectInfo;
import app.library.ui.LibraryListAdapter;
import app.diagnostics.StringUtils;
import app.diagnostics.FileUtils;
import app.diagnostics.PriorityThreadFactory;
import app.project.ui.ClipInfo;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.project.ProjectActivity;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriveManager {
    public static final String TAG = "p";
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static DriveManager instance;
    /**
     * Full Drive scope, requested by every credential built in getCredential and initCredential.
     */
    public static final String[] SCOPES = { DriveScopes.DRIVE };
    /**
     * Resolved once when the class loads, so App.getAppContext() must already be available then;
     * it uses the external cache directory when external storage is emulated, otherwise the
     * internal cache.
     */
    public static final File cacheDir = new File(Environment.isExternalStorageEmulated()?App.getAppContext().getExternalCacheDir():App.getAppContext().getCacheDir(), ".GoogleDriveThumbCache");
    /**
     * Titles that checkFilenameInvalid rejects, compared ignoring case, so "folder.JPG" also
     * matches.
     */
    public final String[] thumbnailFileNames = {"AlbumArt.jpg", "AlbumArtSmall.jpg", "Folder.jpg"};
    /**
     * Set by setAccount, which also persists its name and rebuilds the credential.
     */
    public Account account;
    /**
     * Built lazily by getCredential or eagerly by initCredential; resetState sets it back to null
     * so the next getCredential builds a fresh one.
     */
    public GoogleAccountCredential credential;

    /**
     * Weak references keep this long-lived singleton from holding a closed screen in memory.
     */
    public WeakReference<ProjectActivity> projectRef;
    public WeakReference<EditorActivity> editorRef;
    /**
     * One background thread: thumbnail downloads, project imports and media uploads queue behind
     * one another.
     */
    public ExecutorService downloadExecutor;
    /**
     * Up to three media queries or project fetches run at once.
     */
    public ExecutorService queryExecutor;
    /**
     * Thumbnail downloaders keyed by MD5 checksum, so two Drive files with identical content share
     * one entry.
     */
    public ConcurrentHashMap<String, DriveFileDownloader> taskMap;
    /**
     * File lists keyed by a caller-chosen string; loadThumbnail reads it with a folder id followed
     * by the media type's string form.
     */
    public ConcurrentHashMap<String, List<com.google.api.services.drive.model.File>> fileListMap;

    public DriveManager() {
        Log.v(TAG, "Construct instance");
        downloadExecutor =  Executors.newFixedThreadPool(1, new PriorityThreadFactory("GDD-thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
        queryExecutor = Executors.newFixedThreadPool(3, new PriorityThreadFactory("GDQ-thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
        taskMap = new ConcurrentHashMap<>();
        fileListMap = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so concurrent first calls still create one instance.
     */
    public static synchronized DriveManager getInstance() {
        if (instance == null) {
            instance = new DriveManager();
        }
        return instance;
    }

    /**
     * Returns the FileUtils no-media result, not whether mkdirs created the folder; mkdirs also
     * returns false when the folder already exists.
     */
    public static boolean prepareCacheDir() {
        cacheDir.mkdirs();
        boolean createNoMedia = FileUtils.createNoMediaFile(cacheDir);
        return createNoMedia;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Files without an MD5 checksum never match; the null check also keeps a null key away from
     * ConcurrentHashMap, which rejects it.
     */
    public DriveFileDownloader findThumbnailTask(com.google.api.services.drive.model.File file) {
        String checksum = file.getMd5Checksum();
        if (checksum == null) {
            return null;
        }
        if (taskMap.get(checksum) != null) {
            return taskMap.get(checksum);
        }
        return null;
    }

    /**
     * Per-account folder under the app data path, e.g. data path "/d" and account name "acct" give
     * "/d/acct"; null when hasAccount is false.
     */
    public File getAccountDir() {
        if (hasAccount()) {
            return new File(App.getAppDataPath() + File.separator + getAccountName() + File.separator);
        } else {
            return null;
        }
    }

    /**
     * Activity.getPreferences is scoped to the activity's class, so the project and editor screens
     * each keep their own saved name; empty when no screen is registered or nothing was saved.
     */
    public String getAccountName() {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        } else {
            String name = "";
            SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
            name = sp.getString("GoogleDrive.accountName", "");
            return name;
        }
    }

    /**
     * projectRef wins whenever it has been set: editorRef is then never consulted, even if the
     * project screen has been collected, in which case the result is null.
     */
    public Activity getActivity() {
        Activity activity = null;
        if (projectRef != null) {
            activity = projectRef.get();
        } else if (editorRef != null) {
            activity = editorRef.get();
        }
        return activity;
    }

    /**
     * Built once and reused; stays null while no screen is registered. The account is whatever the
     * field held at build time, so later changes need setAccount or initCredential.
     */
    public GoogleAccountCredential getCredential() {
        if (credential == null) {
            Activity activity = getActivity();
            if (activity != null) {
                credential =
                        GoogleAccountCredential.usingOAuth2(activity.getApplicationContext(), Arrays.asList(SCOPES))
                                .setBackOff(new ExponentialBackOff())
                                .setSelectedAccount(account);
            }

        }
        return credential;
    }

    /**
     * editorRef is null until setEditorActivity has run, so this must follow it.
     */
    public Activity getEditorActivity() {
        return editorRef.get();
    }

    /**
     * Recreates the folder lazily if it was removed, for example when the system cleared the
     * cache.
     */
    public File getThumbnailCacheDir() {
        if (!cacheDir.exists()) {
            prepareCacheDir();
        }
        return cacheDir;
    }

    /**
     * Needs both a credential and a stored name; calling getCredential may build the credential as
     * a side effect.
     */
    public boolean hasAccount() {
        return (getCredential() != null && !getAccountName().isEmpty());
    }

    /**
     * Also builds the credential when a screen is registered, so it is true only when no screen is
     * available and none was built earlier.
     */
    public boolean isCredentialMissing() {
        return (getCredential() == null);
    }

    /**
     * Shown only on the editor screen and skipped when that screen is gone; its single button just
     * dismisses the dialog.
     */
    public final void showInvalidFilenameDialog() {
        final EditorActivity activity = editorRef.get();
        if (activity != null) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            View content = LayoutInflater.from(activity).inflate(R.layout.layout_invalid_filename_dialog, null);
            content.findViewById(R.id.btn_i_know_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setView(content);
            dialog.show();
        }
    }

    /**
     * Clears the referent but keeps editorRef non-null, so getEditorActivity afterwards returns
     * null instead of throwing.
     */
    public void clearEditorActivity() {
        editorRef.clear();
    }

    /**
     * Unlike getCredential this always rebuilds, so a changed account takes effect; with no screen
     * registered the old credential stays.
     */
    public final void initCredential() {
        Activity activity = getActivity();
        if (activity != null) {
            credential = GoogleAccountCredential
                    .usingOAuth2(activity.getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff())
                    .setSelectedAccount(account);
        }
    }

    public void setEditorActivity(EditorActivity activity) {
        editorRef = new WeakReference<>(activity);
    }

    public void setProjectActivity(ProjectActivity activity) {
        projectRef = new WeakReference<>(activity);
    }

    /**
     * Order matters: the name is saved through the registered screen's preferences, then
     * initCredential picks up the new account. Passing null removes the saved name and builds a
     * credential with no selected account.
     */
    public void setAccount(final Account account) {
        this.account = account;
        saveAccountName(account != null ? account.name : null);
        initCredential();
    }

    /**
     * Null when nothing was cached under the key.
     */
    public List<com.google.api.services.drive.model.File> getCachedFiles(String key) {
        return fileListMap.get(key);
    }

    /**
     * Rejects titles equal to a reserved thumbnail name and shows the dialog as a side effect,
     * e.g. "albumart.jpg" returns true with the dialog, "clip.jpg" returns false.
     */
    public boolean checkFilenameInvalid(String fileTitle) {

        for (String s : thumbnailFileNames) {
            if (s.equalsIgnoreCase(fileTitle)) {
                showInvalidFilenameDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * No-op without a screen. apply updates the in-memory preferences at once, so getAccountName
     * sees the change immediately, while the disk write happens later; a name StringUtils.isEmpty
     * accepts removes the key instead of storing it.
     */
    public final void saveAccountName(String accountName) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (StringUtils.isEmpty(accountName)) {
            editor.remove("GoogleDrive.accountName");
        } else {
            editor.putString("GoogleDrive.accountName", accountName);
        }
        editor.apply();
    }

    /**
     * Finds the vendor folder inside My Drive; if none exists and writable is set, creates it
     * together with a PowerDirector folder inside it.
     * @return String ID of the vendor folder, or empty if none was found and writable is not set.
     */
    public String findOrCreateRootFolder(boolean writable) throws IOException {

        // All matching folders are collected, though only the first is used.
        List<com.google.api.services.drive.model.File> result = new ArrayList<>();
        Drive service = createDriveService();
        String pageToken = null;

        // Matched by exact title among folders directly under My Drive, the 'root' alias in the
        // query.
        String folderName = "AcmeMedia";
        // Pages through results until the server returns no next-page token.
        do {
            FileList list = service.files().list()
                    .setQ("mimeType='application/vnd.google-apps.folder'" +
                            " and title = '" + folderName + "' " +
                            "and 'root' in parents")
                    .setSpaces("drive")
                    .setFields("nextPageToken, items(id, title)")
                    .setPageToken(pageToken)
                    .execute();
            for (com.google.api.services.drive.model.File file : list.getItems())
            {
                result.add(file);
                Log.e(TAG, file.getTitle() + ": " + file.getId());
            }
            pageToken = list.getNextPageToken();
        } while (pageToken != null);
        // With several folders of that name, the first one returned wins.
        if (result.size() == 0) {
            //Found nothing
            if (writable) {
                // A folder created without a parent lands in My Drive; its app subfolder is then
                // created, and that subfolder's id is not returned because findOrCreateAppFolder
                // searches for it again.
                String folderId = createFolder(folderName);
                if (folderId == null) {
                    throw new IOException("Cannot create folder " + folderName);
                }
                createFolderIn("PowerDirector", folderId);
                return folderId;
            } else {
                // An empty string, not null, signals not found in read-only mode.
                return "";
            }
        } else {
            return result.get(0).getId();
        }
    }

    /**
     * The file needs a checksum, since ConcurrentHashMap.remove throws on a null key.
     */
    public void removeTask(com.google.api.services.drive.model.File file) {
        taskMap.remove(file.getMd5Checksum());
    }

    /**
     * Lists non-trashed direct children of folderId whose MIME type contains video/, image/ or
     * audio/; any type other than VIDEO or PHOTO falls through to audio. E.g. folder "abc" with
     * PHOTO gives "'abc' in parents and mimeType contains 'image/' and trashed=false". The task
     * runs on queryExecutor and is returned to the caller.
     */
    public DriveQueryTask queryFolderMedia(LibraryListAdapter.MediaType type, String folderId, DriveQueryTask.QueryCallback callback) {
        DriveQueryTask queryTask;
        if (type == LibraryListAdapter.MediaType.VIDEO) {
            queryTask = new DriveQueryTask(getCredential(), "", "'" + folderId + "' in parents and mimeType contains 'video/' and trashed=false", callback, DriveQueryTask.QueryType.QueryAllFiles);
        } else if (type == LibraryListAdapter.MediaType.PHOTO) {
            queryTask = new DriveQueryTask(getCredential(), "", "'" + folderId + "' in parents and mimeType contains 'image/' and trashed=false", callback, DriveQueryTask.QueryType.QueryAllFiles);
        } else {
            queryTask = new DriveQueryTask(getCredential(), "", "'" + folderId + "' in parents and mimeType contains 'audio/' and trashed=false", callback, DriveQueryTask.QueryType.QueryAllFiles);
        }
        queryTask.executeOnExecutor(queryExecutor);
        return queryTask;
    }

    /**
     * Counts as cached when a local file with the Drive title exists in the account folder; only
     * the name is compared, not size or content.
     */
    public boolean isFileCached(com.google.api.services.drive.model.File file) {
        if (file == null) {
            return false;
        }

        File accountDir = getAccountDir();
        return new File(accountDir, file.getTitle()).exists();
    }

    /**
     * Finds (if exist) or creates folder PowerDirector inside the vendor root folder.
     * @return String ID of the PowerDirector folder, or empty if it was not found and writable is not set.
     */
    public String findOrCreateAppFolder(boolean writable) throws IOException {
        // In writable mode a newly created root already holds an app subfolder made by
        // findOrCreateRootFolder, so the search below can find it.
        String rootId = findOrCreateRootFolder(writable);
        // In writable mode rootId is non-null here, because a failed creation throws instead of
        // returning.
        if (!writable && TextUtils.isEmpty(rootId)) {
            return "";
        }
        List<com.google.api.services.drive.model.File> result = new ArrayList<>();
        String pageToken = null;
        String folderName = "PowerDirector";
        Drive service = createDriveService();

        // Same paging loop as the root search, limited to children of rootId.
        do {
            FileList list = service.files().list()
                    .setQ("mimeType='application/vnd.google-apps.folder'" +
                            " and title = '" + folderName + "' " +
                            "and '" + rootId + "' in parents ")
                    .setSpaces("drive")
                    .setFields("nextPageToken, items(id, title)")
                    .setPageToken(pageToken)
                    .execute();
            for (com.google.api.services.drive.model.File file : list.getItems())
            {
                result.add(file);
                Log.e(TAG, file.getTitle() + ": " + file.getId());
            }
            pageToken = list.getNextPageToken();
        } while (pageToken != null);
        // As with the root, the first matching folder wins.
        if (result.size() == 0) {
            //Found nothing
            if (writable) {
                String appFolderId = createFolderIn(folderName, rootId);
                if (appFolderId == null) {
                    throw new IOException("Cannot create folder " + folderName);
                }
                return appFolderId;
            } else {
                return "";
            }
        } else {
            return result.get(0).getId();
        }
    }

    /**
     * True while a tracked downloader for the file's checksum is pending or running; false for
     * files without a checksum, which are never tracked.
     */
    public boolean isTaskRunning(com.google.api.services.drive.model.File file) {
        AsyncTask task = findThumbnailTask(file);
        return (task != null && task.getStatus() != AsyncTask.Status.FINISHED);
    }

    /**
     * Searches the whole Drive instead of one folder and asks for QueryAllFoldersWithContent
     * instead of QueryAllFiles; the query type tells DriveQueryTask how to treat the results.
     * VIDEO, PHOTO and everything else map to video/, image/ and audio/ as in queryFolderMedia.
     */
    public DriveQueryTask queryAllMedia(LibraryListAdapter.MediaType type, DriveQueryTask.QueryCallback callback) {
        DriveQueryTask queryTask;
        if (type == LibraryListAdapter.MediaType.VIDEO) {
            queryTask = new DriveQueryTask(getCredential(), "", "mimeType contains 'video/' and trashed=false", callback, DriveQueryTask.QueryType.QueryAllFoldersWithContent);
        } else if (type == LibraryListAdapter.MediaType.PHOTO) {
            queryTask = new DriveQueryTask(getCredential(), "", "mimeType contains 'image/' and trashed=false", callback, DriveQueryTask.QueryType.QueryAllFoldersWithContent);
        } else {
            queryTask = new DriveQueryTask(getCredential(), "", "mimeType contains 'audio/' and trashed=false", callback, DriveQueryTask.QueryType.QueryAllFoldersWithContent);
        }
        queryTask.executeOnExecutor(queryExecutor);
        return queryTask;
    }

    /**
     * Returns a cached or freshly downloaded thumbnail, or null when there is no thumbnail link or
     * the download fails; it does blocking network I/O, so it must run off the main thread.
     */
    public Bitmap loadThumbnail(com.google.api.services.drive.model.File file, LibraryListAdapter.MediaType type) throws IOException {
        com.google.api.services.drive.model.File targetFile = file;
        // For a folder, use the thumbnail of its first cached file of the given media type.
        if (file.getMimeType().contains("folder") && type != null) {
            // The cache key is the folder id concatenated with type.toString(), matching what
            // cacheFileList was given.
            List<com.google.api.services.drive.model.File> files = getCachedFiles(file.getId() + type.toString());
            if (files != null && files.size() > 0) {
                targetFile = files.get(0);
            }
        }
        // The cache file name is the target's checksum (or its id when it has none) plus ".jpg",
        // so files with identical content share one thumbnail.
        String cacheName = targetFile.getMd5Checksum() != null ? targetFile.getMd5Checksum() : targetFile.getId();
        // getThumbnailCacheDir recreates the folder, if missing, before the name is joined.
        File cacheFile = new File(getThumbnailCacheDir(), cacheName + ".jpg");
        // Read from cache file.
        if (cacheFile.exists()) {
            // A cached file that fails to decode yields null rather than a new download.
            FileInputStream fis = new FileInputStream(cacheFile);
            Bitmap decodeStream = BitmapFactory.decodeStream(fis);
            fis.close();
            return decodeStream;
        }

        // Copy data from Google Drive to cache file.
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        AndroidJsonFactory jsonFactory = new AndroidJsonFactory();
        // Built like createDriveService; the request factory carries the credential, so the
        // thumbnail link is fetched with the user's authorization.
        Drive drive = new Drive.Builder(httpTransport, jsonFactory, getCredential())
                .setRootUrl(App.getResString(R.string.google_drive_root_url))
                .setApplicationName(App.getResString(R.string.app_name)).build();
        Bitmap bitmap;
        if (targetFile.getThumbnailLink() != null && !targetFile.getThumbnailLink().isEmpty()) {
            try {
                HttpRequest request = drive.getRequestFactory().buildGetRequest(new GenericUrl(targetFile.getThumbnailLink()));
                HttpResponse httpResponse = request.execute();
                try {
                    // decodeStream returns null for unreadable data; that null is still handed to
                    // the save task and returned.
                    bitmap = BitmapFactory.decodeStream(httpResponse.getContent());
                } finally {
                    // Disconnecting in finally releases the connection even when decoding throws.
                    httpResponse.disconnect();
                }
                // The save runs on AsyncTask's default executor, so the bitmap is returned without
                // waiting for the write; a second call before the write finishes downloads again.
                ThumbnailSaveTask saveTask = new ThumbnailSaveTask(this, cacheFile, bitmap);
                saveTask.execute();
                return bitmap;
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                return null;
            }
        } else {
            Log.d(TAG, "Cannot get thumbnail for " + file.getTitle());
            return null;
        }

    }

    /**
     * A new transport and client are built on each call, with root URL and application name from
     * string resources and whatever getCredential returns, which is null when no screen is
     * registered.
     */
    public Drive createDriveService() {
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new AndroidJsonFactory();
        return new Drive.Builder(httpTransport, jsonFactory, getCredential())
                .setRootUrl(App.getResString(R.string.google_drive_root_url))
                .setApplicationName(App.getResString(R.string.app_name)).build();
    }

    /**
     * cancel(true) may interrupt the downloader's thread; the entry is then dropped so
     * isTaskRunning returns false.
     */
    public void cancelTask(com.google.api.services.drive.model.File file) {
        if (findThumbnailTask(file) != null) {
            findThumbnailTask(file).cancel(true);
            removeTask(file);
        }
    }

    /**
     * The file needs a non-null MD5 checksum, since ConcurrentHashMap rejects null keys; starting
     * again for the same content replaces the map entry without cancelling the earlier task.
     */
    public DriveFileDownloader startThumbnailTask(final com.google.api.services.drive.model.File file, DriveFileDownloader.DownloadCallback callback, boolean update) {
        DriveFileDownloader downloader = new DriveFileDownloader(file, getCredential(), update);
        downloader.setListener(callback);
        downloader.executeOnExecutor(downloadExecutor);
        taskMap.put(file.getMd5Checksum(), downloader);
        return downloader;
    }

    /**
     * Starts a task importing the given project to a local path.
     * @param fileInfo the project to import
     * @param localPath target path of the imported file
     * @param listener receives the task's progress
     * @return the started task
     */
    public ProjectImportTask startFileTask(ProjectInfo fileInfo, String localPath, ProjectImportTask.ImportListener listener) {
        ProjectImportTask importer = new ProjectImportTask(fileInfo, new File(localPath));
        importer.setListener(listener);
        // Shares the single download thread, so an import waits behind queued thumbnail downloads
        // and uploads.
        importer.executeOnExecutor(downloadExecutor);
        return importer;
    }

    /**
     * Queued on the same single thread as downloads and imports; the task is not kept in taskMap,
     * so resetState does not cancel it.
     */
    public DriveUploadTask startMediaTask(ClipInfo clipInfo, TimelineEditor timelineEditor, DriveUploadTask.UploadListener listener) {
        DriveUploadTask uploader = new DriveUploadTask(timelineEditor, clipInfo);
        uploader.setListener(listener);
        uploader.executeOnExecutor(downloadExecutor);
        return uploader;
    }

    public void startPrefetch(ProjectInfo projectInfo) {
        // Runs on AsyncTask's shared serial executor, not on this manager's pools, and no handle
        // is returned to cancel it.
        AsyncTask.execute(new DriveTrashTask(this, projectInfo));
    }

    /**
     * procedure is handed to the editor's hint; when the editor screen is gone nothing is shown
     * and procedure is not run here.
     */
    public void showDownloadWarning(Runnable procedure) {
        EditorActivity activity = editorRef.get();
        if (activity != null) {
            activity.showHint(app.editor.hint.HintManager.HintType.DOWNLOAD_WARNING, procedure);
        }
    }

    /**
     * Replaces any list stored under the same key; ConcurrentHashMap rejects a null key or list.
     */
    public void cacheFileList(String query, List<com.google.api.services.drive.model.File> files) {
        fileListMap.put(query, files);

    }

    /**
     * Cancels tracked thumbnail downloaders and empties both maps; queued imports, uploads and
     * queries keep running. With forgetCredential, setAccount(null) removes the saved name and, if
     * a screen is registered, rebuilds a credential with no account.
     */
    public void resetState(boolean forgetCredential) {
        // Stop all async task.
        for (Object o : taskMap.keySet()) {
            DriveFileDownloader task = taskMap.get(o);
            if (task != null) {
                task.cancel(true);
            }
        }
        taskMap.clear();
        fileListMap.clear();
        credential = null;
        if (forgetCredential) {
            setAccount(null);
        }
    }

    public DriveProjectFetcher startFetch(DriveProjectFetcher.ProjectCallback callback) {
        DriveProjectFetcher task = new DriveProjectFetcher(callback);
        task.executeOnExecutor(queryExecutor);
        return task;
    }

    /**
     * Returns the new folder's id, the only field requested back, or null when the request fails;
     * the error is printed, not thrown.
     */
    public String createFolder(String name) {
        com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
        folderMetadata.setTitle(name);
        folderMetadata.setMimeType("application/vnd.google-apps.folder");
        Drive driveService = createDriveService();
        com.google.api.services.drive.model.File myFolder = null;
        try {
            myFolder = driveService.files().insert(folderMetadata)
                    .setFields("id")
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myFolder != null ? myFolder.getId() : null;
    }

    /**
     * Same as createFolder but with parentId as the single parent; findOrCreateAppFolder turns a
     * null result into an IOException.
     */
    public String createFolderIn(String name, String parentId) {

        com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
        folderMetadata.setTitle(name);
        folderMetadata.setMimeType("application/vnd.google-apps.folder");
        ParentReference parentReference = new ParentReference().setId(parentId);
        folderMetadata.setParents(Collections.singletonList(parentReference));
        Drive driveService = createDriveService();
        com.google.api.services.drive.model.File myFolder = null;
        try {
            myFolder = driveService.files().insert(folderMetadata)
                    .setFields("id, parents")
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myFolder != null ? myFolder.getId() : null;

    }

}
