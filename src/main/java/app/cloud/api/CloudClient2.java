/*
 * Keeps one shared client per process, counted by getInstance and release, that queues cloud
 * operations as task objects on a background thread pool and reports results through AsyncCallback
 * objects. The tasks reach back into the client through the static accessors to load the user,
 * read the local CloudDatabase and call the lower-level CloudClient, blocking on its futures off
 * the caller's thread. Authorization state lives in user, userId and authTask; a userId of -1
 * means no known user, and ensureUserId and loadUser re-authorize from the stored key when needed.
 * Events are delivered synchronously to handlers grouped by event class simple name.
 */
package app.cloud.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.event.BaseEvent;
import app.event.EventHandler;
import c.d.i.model.ActionType;
import c.d.i.model.ApiUrls;
import c.d.i.model.BaseJsonModel;
import c.d.i.model.FileList2;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaInfo;
import c.d.i.model.MediaType;
import c.d.i.model.UserInfo;
import app.cloud.api.util.PathUtils;
import app.diagnostics.AsyncCallback;
import app.diagnostics.PriorityThreadFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Reference-counted singleton client for the cloud storage.
 */
public class CloudClient2 {
    public static final String logTag = "x";
    /**
     * The shared instance and the number of getInstance calls not yet matched by release; both are
     * changed only under the CloudClient2 class lock.
     */
    public static CloudClient2 instance;
    public static int instanceCount;
    public Context context;
    public UserInfo user;
    public Future<Void> syncTask = null;
    public Future<UserInfo> authTask = null;
    /**
     * -1 means no id is known; ensureUserId treats any value of 0 or more as already loaded.
     */
    public int userId = -1;
    /**
     * Assigned by InitApiTask on the executor, not in the constructor, so code that uses the
     * database depends on that task having run.
     */
    public CloudDatabase api;
    public ExecutorService executor;


    /**
     * Handler sets keyed by the simple class name of the event they receive; notifyListeners and
     * release both lock on this map.
     */
    public HashMap<String, HashSet<EventHandler<? extends BaseEvent>>> listeners;

    public CloudClient2(Context context) {
        Log.v(logTag, "Construct instance");
        // Keeping the application context rather than the one passed in avoids holding an Activity
        // for the life of the singleton.
        this.context = context.getApplicationContext();
        // A cached pool hands each queued task an idle thread or a new one, so tasks run
        // concurrently, all at background priority.
        executor = Executors.newCachedThreadPool(new PriorityThreadFactory("CLM-thread-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND));
        listeners = new HashMap<String, HashSet<EventHandler<? extends BaseEvent>>>();
        // Queued last, after executor and listeners exist, because InitApiTask runs on that
        // executor.
        initApi();
    }

    /**
     * The context is used only when no instance exists yet. Every call, first or not, adds one
     * reference that must be matched by one release call.
     */
    public static synchronized CloudClient2 getInstance(Context context) {
        if (instance == null) {
            instance = new CloudClient2(context);
        }
        instanceCount++;
        return instance;
    }

    /**
     * Tears down only when the last reference goes: with two callers the count is 2, the first
     * release leaves 1 and returns, the second reaches 0 and shuts down the executor, closes the
     * database and drops all handlers. A count below zero is logged and clamped to 0 so later
     * counting starts clean.
     */
    public synchronized void release() {
        synchronized (CloudClient2.class) {
            instanceCount--;
            if (instanceCount > 0) {
                /*
                 * There are some objects still hold this one
                 */
                return;
            }
            if (instanceCount < 0) {
                /*
                 * It shouldn't be but it is.
                 */
                Log.w(logTag, "Warning, reference count is less than zero.");
                instanceCount = 0;
            }
            // Clearing instance inside the class lock means a concurrent getInstance builds a new
            // client instead of returning the one being torn down.
            instance = null;
        }
        Log.v(logTag, "Destroy instance");
        context = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (api != null) {
            api.close();
            api = null;
        }
        synchronized (listeners) {
            for (HashSet<EventHandler<? extends BaseEvent>> handlers : listeners.values()) {
                handlers.clear();
            }
            listeners.clear();
        }
    }

    /**
     * Copying the id into userId after persisting makes later ensureUserId calls return without
     * re-authorizing.
     */
    public final void saveUserInfo() {
        Log.v(logTag, "saveUserInfo");
        if (user != null) {
            api.saveAuthorization(user);
            userId = user.getUserId();
        }
    }

    public String getAccountName() {
        Log.v(logTag, "getAccountName");
        return api.getPersistedToken();
    }

    public int getCurrentUserId() {
        if (user == null) {
            return -1;
        }
        return user.getUserId();
    }

    public final void initApi() {
        executor.execute(new InitApiTask(this));
    }

    /**
     * Static entry used by GetUploadRequestTask; returns true only when a new folder was created
     * on the cloud.
     */
    public static boolean tryCreateUploadFolder(CloudClient2 client, String path) throws CloudException {
        return client.createUploadFolder(path);
    }

    public void authorize(String accessToken, AsyncCallback<Void, CloudException> callback) {
        Log.v(logTag, "authorize(1)");
        if (callback == null) {
            throw new IllegalArgumentException("authorize without callback");
        }
        executor.execute(new AuthorizeTask2(this, accessToken, callback));
    }

    /**
     * forceRefresh makes the task wait for syncTask first; the answer comes from the local
     * database, not the cloud.
     */
    public void getMetadataAsync(final String path, final boolean forceRefresh, AsyncCallback<FileMetadata, CloudException> callback) {
        executor.execute(new GetMetadataTask(this, forceRefresh, path, callback));
    }

    public void createFolder(String path, MediaType options, AsyncCallback<FileMetadata, CloudException> callback) {
        Log.v(logTag, "createFolder");
        if (callback == null) {
            throw new IllegalArgumentException("createFolder without callback");
        }
        executor.execute(new CreateFolderTask2(this, path, options, callback));
    }

    public void createFolderWithTags(String path, BaseJsonModel tags, MediaType options, AsyncCallback<FileMetadata, CloudException> callback) {
        Log.v(logTag, "createFolder");
        if (callback == null) {
            throw new IllegalArgumentException("createFolder without callback");
        }
        executor.execute(new CreateFolderWithTagsTask(this, path, tags, options, callback));
    }

    public void getUploadRequest(String path, long clientModified, MediaType options, MediaInfo tags, int partAmount, long size, AsyncCallback<ApiUrls, CloudException> callback) {
        Log.v(logTag, "getUploadRequest");
        if (callback == null) {
            throw new IllegalArgumentException("getUploadRequest without callback");
        }
        // The sign-in check runs first with the upload task as its callback; the upload request is
        // built only in that task's onComplete, on a pool thread, after the user is loaded.
        isSignedIn(false, new GetUploadRequestTask(this, path, clientModified, options, tags, partAmount, size, callback));
    }

    public void completeUpload(String path, int uploadId, AsyncCallback<Boolean, CloudException> callback) {
        Log.v(logTag, "completeUpload");
        if (callback == null) {
            throw new IllegalArgumentException("completeUpload without callback");
        }
        executor.execute(new CompleteUploadTask(this, path, uploadId, callback));
    }

    public void abortUrl(String url, AsyncCallback<Boolean, CloudException> callback) {
        Log.v(logTag, "abortUrl");
        executor.execute(new AbortUrlTask(this, url, callback));
    }

    public void listUpload(String path, AsyncCallback<Set<Integer>, CloudException> callback) {
        Log.v(logTag, "listUpload");
        if (callback == null) {
            throw new IllegalArgumentException("listUpload without callback");
        }
        executor.execute(new ListUploadTask(this, path, callback));
    }

    public void isSignedIn(boolean refreshToken, AsyncCallback<Void, CloudException> callback) {
        Log.v(logTag, "isSignedIn");
        if (callback == null) {
            throw new IllegalArgumentException("isSignedIn without callback");
        }
        executor.execute(new IsSignedInTask(this, refreshToken, callback));
    }

    public void getSignInUrl(AsyncCallback<String, CloudException> callback) {
        Log.v(logTag, "getSignInUrl");
        if (callback == null) {
            throw new IllegalArgumentException("getSignInUrl without callback");
        }
        executor.execute(new SignInUrlTask(this, callback));
    }

    public void signOut(AsyncCallback<Void, Void> callback) {
        Log.v(logTag, "signOut");
        executor.execute(new SignOutTask2(this, callback));
    }

    /**
     * Blocks the calling thread on the authorization future, which is why callers reach it through
     * pool tasks. An empty or null token throws IllegalArgumentException before the try, so it is
     * neither logged nor converted here.
     */
    public final UserInfo authorizeWithToken(String accessToken) throws CloudException {
        Log.v(logTag, "authorize(2)");
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("authorize without access token");
        }
        try {
            authTask = CloudClient.getInstance(context).authorize(accessToken);
            user = authTask.get();
            /*
             * Save authorized user info
             */
            saveUserInfo();
            Log.v(logTag, "syncChanges after authorized");
            /*
             * Log in successfully
             */
            return user;

        } catch (Exception ex) {
            Log.e(logTag, "authorize failed: " + ex.getMessage());
            authTask = null;
            user = null;
            CloudException error = CloudException.fromException(ex);
            // Only a rejected token for a user that had an id clears local data: with userId 12
            // and INVALID_ACCESS_TOKEN the tables are cleared and userId becomes -1, while any
            // other error type leaves the tables as they are.
            if (error.errorType == ErrorCode.INVALID_ACCESS_TOKEN && userId > 0) {
                /*
                 * Clear db
                 */
                api.clearTables();
                userId = -1;
            }
            throw error;
        }

    }

    /**
     * Blocks until the sync future finishes; its failure or cancellation is only logged, so
     * callers proceed either way.
     */
    public final void awaitSyncTask() {
        if (syncTask != null) {
            try {
                /*
                 * Wait for sync task to terminate.
                 */
                syncTask.get();
            } catch (Exception ex) {
                Log.e(logTag, "_waitForSyncTask failed", ex);
            }
        }
    }

    /**
     * Returns false without a cloud call when the path does not normalize or the folder is already
     * in the local database, and true only when the cloud created it. Those early returns come
     * before the try, so the finally save only covers metadata obtained inside it.
     */
    public final boolean createUploadFolder(String path) throws CloudException {
        FileMetadata metadata = null;
        String normalPath = PathUtils.normalize(path);
        if (normalPath == null) {
            return false;
        }
        metadata = getMetadata(normalPath);
        if (metadata != null) {
            /*
             * Folder already existed
             */
            return false;
        }
        try {
            Log.v(logTag, "createUploadFolder");
            metadata = CloudClient.getInstance(context).createFolder(normalPath,
                    null, System.currentTimeMillis(), null).get();
            metadata.setAction(ActionType.UPDATE);
            return true;

        } catch (Exception ex) {
            // Future.get wraps task failures in ExecutionException, so the cause is unwrapped to
            // find the CloudException.
            Throwable cause = ex instanceof ExecutionException ? ex.getCause() : ex;
            if (cause instanceof CloudException) {
                CloudException error = (CloudException) cause;
                /*
                 * If the folder already exists on the cloud,
                 * fetch its metadata from there.
                 */
                if (error.errorType == ErrorCode.PATH_EXISTED) {
                    // The folder still counts as not created, so false is returned, but its cloud
                    // metadata is fetched so the finally block can store it locally.
                    metadata = getCloudMetadata(normalPath);
                }
            }
            return false;
        } finally {
            // Runs for both the success path and the PATH_EXISTED recovery; a null metadata means
            // there is nothing to save.
            if (metadata != null) {
                api.saveMetadata(user.getUserId(), metadata);
                onMetadataUpdated(metadata);
            }
        }
    }

    /**
     * Returns the first item of a one-path query, marked UPDATE, or null when the result is empty
     * or the request fails; errors never propagate.
     */
    public final FileMetadata getCloudMetadata(String path) {
        Log.v(logTag, "getCloudMetadata");
        FileMetadata metadata = null;
        try {
            String[] pathList = new String[]{path};
            FileList2 fileResult = CloudClient.getInstance(context).metadata(pathList, 0).get();
            if (fileResult.getTotalSize() > 0) {
                metadata = fileResult.getItems().get(0);
                metadata.setAction(ActionType.UPDATE);
            }
            return metadata;

        } catch (Exception ex) {
            Log.e(logTag, "getCloudMetadata failed", ex);
            /*
             * Ignore exception
             */
            return null;
        }
    }

    /**
     * Loads the user first if no id is known, then reads only the local database, so a path
     * missing there yields null.
     */
    public final FileMetadata getMetadata(String path) throws CloudException {
        ensureUserId();
        return getLocalMetadata(userId, path);
    }

    public final FileMetadata getLocalMetadata(int userId, String path) {
        return api.getMetadata(userId, path);
    }

    public final void onMetadataUpdated(FileMetadata metadata) {
    }

    /**
     * Shares the instance lock with ensureUserId, so concurrent callers run one at a time and a
     * later one finds authTask and user already set and returns at once. Otherwise it
     * re-authorizes with the key kept by the database, or throws NOT_AUTHORIZE when none is
     * stored.
     */
    public final synchronized void loadUser() throws CloudException {
        if (authTask != null && user != null) {
            return;
        }
        String accessToken = api.getLastSyncKey();
        if (TextUtils.isEmpty(accessToken)) {
            throw new CloudException(ErrorCode.NOT_AUTHORIZE,
                    "Last signed-in user not found");
        }
        user = authorizeWithToken(accessToken);
    }

    /**
     * Any userId of 0 or more counts as loaded, so loadUser runs only while userId is negative.
     */
    public final synchronized void ensureUserId() throws CloudException {
        if (userId >= 0) {
            return;
        }
        loadUser();
    }

    /**
     * These static accessors are how the task classes read and change this client's state.
     */
    public static Context getContext(CloudClient2 client) {
        return client.context;
    }

    public static CloudDatabase getApi(CloudClient2 client) {
        return client.api;
    }

    public static void waitForSyncTask(CloudClient2 client) {
        client.awaitSyncTask();
    }

    public static int getUserId(CloudClient2 client) {
        return client.userId;
    }

    public static void ensureLoaded(CloudClient2 client) throws CloudException {
        client.loadUser();
    }

    public static UserInfo getUser(CloudClient2 client) {
        return client.user;
    }

    public static Future setAuthTask(CloudClient2 client, Future task) {
        client.authTask = task;
        return task;
    }

    public static Future getSyncTask(CloudClient2 client) {
        return client.syncTask;
    }

    public static UserInfo authorizeClient(CloudClient2 client, String accessToken) throws CloudException {
        return client.authorizeWithToken(accessToken);
    }

    public static CloudDatabase setApi(CloudClient2 client, CloudDatabase db) {
        client.api = db;
        return db;
    }

    public static UserInfo setUser(CloudClient2 client, UserInfo user) {
        client.user = user;
        return user;
    }

    public static int setUserId(CloudClient2 client, int id) {
        client.userId = id;
        return id;
    }

    public static FileMetadata fetchMetadata(CloudClient2 client, String path) throws CloudException {
        return client.getMetadata(path);
    }

    public static String getTag() {
        return logTag;
    }

    public static void dispatchEvent(CloudClient2 client, BaseEvent e) {
        client.notifyListeners(e);
    }


    /**
     * Matches the exact simple class name, so handlers for a parent event type are not called for
     * subclasses. Handlers run on the dispatching thread while the listeners lock is held.
     */
    public final <E extends BaseEvent> void notifyListeners(E e) {
        String eName = e.getClass().getSimpleName();
        synchronized (listeners) {
            HashSet<EventHandler<? extends BaseEvent>> listeners2 = listeners.get(eName);
            if (listeners2 != null) {
                for (EventHandler l : listeners2) {
                    // Send to handler
                    l.dispatch(e);
                }
            }
        }
    }
}
