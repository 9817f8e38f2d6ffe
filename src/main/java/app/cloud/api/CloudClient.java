package app.cloud.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.diagnostics.PriorityThreadFactory;

import c.d.i.model.ApiUrls;
import c.d.i.model.BaseJsonModel;
import c.d.i.model.FileList2;
import c.d.i.model.FileMetadata;
import c.d.i.model.MediaInfo;
import c.d.i.model.MediaType;
import c.d.i.model.UserInfo;
import app.cloud.api.util.DeviceIdUtil;


import java.io.File;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Cloud API client.
 */
public class CloudClient implements CloudApi {
    /**
     * TAG stays as written and is handed out through getTag.
     */
    private static final String TAG = "J";

    /**
     * Locale codes sent to the server. A device locale outside this list leaves the current value
     * in place, which is EN_US by default.
     */
    public enum LocaleCode {
        EN_US("en_US"), ZH_TW("zh_TW"), ZH_CN("zh_CN"), JA_JP("ja_JP"), FR_FR("fr_FR"), KO_KR("ko_KR"), ES_ES("es_ES"), DE_DE("de_DE"), IT_IT("it_IT"), RU_RU("ru_RU"), PT_BR("pt_BR"), PT_PT("pt_PT");

        private final String code;

        LocaleCode(String cd) {
            code = cd;
        }

        public static String getCode(LocaleCode e) {
            return e.code;
        }

        /**
         * Finds the locale code which the tag starts with.
         *
         * @param localeTag
         *            locale tag such as en_US
         * @return the matching locale code or null.
         */
        public static LocaleCode fromTag(String localeTag) {
            // Matching is by prefix in declaration order, so "en_US_POSIX" gives EN_US and "en_GB"
            // gives null. No code is a prefix of another, so reordering the values does not change
            // the result.
            for (LocaleCode v : values()) {
                if (localeTag.startsWith(v.code)) {
                    return v;
                }
            }
            return null;
        }
    }

    /** Default single instance */
    private static CloudClient instance = new CloudClient();

    /** The threads for executing tasks */
    private ExecutorService executor = Executors.newFixedThreadPool(3, new PriorityThreadFactory("CLS-thread-pool", 10));


    /** Application name and version string in short format, default to SDK version. */
    private static String version = "1.0";

    /** Platform string, default to SDK platform. */
    private static String platform = "for Android";

    /** Version of sdk in server side, default to SDK version. */
    private static String sdkVersion = "1.0";

    /** The serial number. */
    private static String serialNumber = null;

    private static LocaleCode locale = LocaleCode.EN_US;

    private static String deviceId = null;

    /** A flag refer to whether this object is initialized */
    private boolean initialized = false;

    /**
     * Every startInit caller gets this same Future until a failed wait clears it, and only then
     * does the next call submit a new InitTask.
     */
    private Future<Boolean> initFuture = null;

    private boolean initSucceeded = false;

    /** The access token of sign in account */
    private String accessToken;


    /*---------------------------------------------------------
     *
     * Methods for initialization and termination.
     *
     *---------------------------------------------------------*/

    /**
     * Initialize this instance with UI context.
     * @param ctx The UI context to use for Theme, Layout, inflater, and so on.
     */
    private void initialize(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Mandatory argument missed: ctx");
        }

        String versionName;
        // An empty version name falls back to getSdkVersion, which returns the default "1.0" on
        // the first call.
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = null;
        }
        if (TextUtils.isEmpty(versionName)) {
            versionName = getSdkVersion();
        }

        // Extract version string for SDK
        int pos = versionName.indexOf(" ");
        // Keeps only the text before the first space. For example, "2.3.1 (build 45)" becomes
        // sdkVersion "2.3.1".
        if (pos >= 0) {
            versionName = versionName.substring(0, pos);
        }
        sdkVersion = versionName;

        // Extract short version string (up to the second dot) from release version
        pos = versionName.indexOf(".", versionName.indexOf(".") + 1);
        // Cuts at the second dot, so "2.3.1" gives "2.3". Both "2.3" and "7" stay whole, because
        // indexOf(".", 0) also returns -1 when the string has no dot.
        if (pos < 0) {
            version = versionName;
        } else {
            version = versionName.substring(0, pos);
        }

        // getResourceString throws if the app has no string resource with this name.
        serialNumber = getResourceString(ctx, "CONFIG_SR_NUMBER");

        String localeTag = Locale.getDefault().toString();
        LocaleCode loc = LocaleCode.fromTag(localeTag);
        if (loc != null) {
            locale = loc;
        }

        // A name-based UUID, so the same raw device id maps to the same UUID on every run.
        deviceId = UUID.nameUUIDFromBytes(DeviceIdUtil.getDeviceId(ctx).getBytes()).toString();

        // This must come after sdkVersion is assigned, because the folder it checks is named after
        // that value.
        selectServerUrl(ctx);

        // This is set last, so if any step above throws, the next getInstance call runs initialize
        // again.
        initialized = true;
    }

    /*---------------------------------------------------------
    *
    * Internal Methods
    *
    --------------------------------------------------------*/

    private String getResourceString(Context ctx, String resource) {
        Resources res = ctx.getResources();
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int id = res.getIdentifier(resource, "string", ctx.getPackageName());
        return res.getString(id);
    }

    /**
     * Selects the server url of the init API from the debuggable flag and the local version folder.
     */
    private void selectServerUrl(Context ctx) {
        // Debuggable builds always get the developing URL, whether or not the folder exists.
        boolean isInDebugging = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        File productFile = new File(Environment.getExternalStorageDirectory() + "/examplevendor/"
                + getSdkVersion());

        // Production server only when not debuggable and SDcard/examplevendor/{sdkVersion} does not exist
        if (!isInDebugging && !productFile.exists()) {
            // Only the init API receives a URL here.
            ApiMethod.setUrlForApi("init", getResourceString(ctx, "CLOUD_PRODUCTION_URL"));
        } else {
            ApiMethod.setUrlForApi("init", getResourceString(ctx, "CLOUD_DEVELOPING_URL"));
        }
    }

    public static String getAccessToken(CloudClient client) {
        return client.accessToken;
    }

    /**
     * Waits for the initialization of the given client.
     */
    public static void initializeAsync(CloudClient client) throws Exception {
        client.waitForInit();
    }

    public static String getVersion() {
        return version;
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public static LocaleCode getLocale() {
        return locale;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Sets the access token of the signed-in account.
     */
    public static String setAccessToken(CloudClient client, String token) {
        client.accessToken = token;
        return token;
    }

    public static Future setInitFuture(CloudClient client, Future future) {
        client.initFuture = future;
        return future;
    }

    /**
     * Returns the single instance
     *
     * @param ctx
     * @return The single instance of this class.
     */
    public static synchronized CloudApi getInstance(Context ctx) {
        // Synchronized, so concurrent first calls initialize only once. ctx is used only on the
        // first call that completes.
        if (!instance.initialized) {
            // Set flag initialized to true after initialization is completed
            instance.initialize(ctx);
        }

        return instance;
    }

    @Override
    public Future<Void> signOut() {
        Log.v(TAG, "signOut");
        return executor.submit(new SignOutTask(this));
    }

    @Override
    public synchronized Future<Boolean> startInit() {
        if (initFuture != null) {
            return initFuture;
        }
        // The pool has three threads, and any further tasks wait in its queue.
        initFuture = executor.submit(new InitTask(this));
        return initFuture;
    }

    @Override
    public Future<UserInfo> authorize(String redirecUri) {
        Log.v(TAG, "authorize");
        return executor.submit(new AuthorizeTask(this, redirecUri));
    }

    @Override
    public Future<ApiUrls> getUploadRequest(String filePath, long clientModified, MediaType fileType, MediaInfo mediaInfo, int partNum, long partSize) {
        Log.v(TAG, "getUploadRequest");
        return executor.submit(new UploadFileTask(this, filePath, clientModified, fileType, mediaInfo, partNum, partSize));
    }

    @Override
    public Future<FileList2> metadata(String[] path, int oid) {
        Log.v(TAG, "metadata");
        return executor.submit(new FetchMetadataTask(this, path, oid));
    }

    @Override
    public Future<FileMetadata> createFolder(String path, BaseJsonModel metadata, long clientModified, MediaType fileType) {
        Log.v(TAG, "createFolder");
        return executor.submit(new CreateFolderTask(this, path, clientModified, metadata, fileType));
    }

    @Override
    public Future<FileMetadata> updateMetadata(String path, BaseJsonModel metadata, long clientModified, MediaType fileType, int oid) {
        Log.v(TAG, "updateMetadata");
        return executor.submit(new UpdateMetadataTask(this, path, clientModified, metadata, fileType, oid));
    }

    @Override
    public Future<FileMetadata> completeUpload(String uploadId, int totalParts) {
        Log.v(TAG, "completeUpload");
        return executor.submit(new StartUploadTask(this, uploadId, totalParts));
    }

    @Override
    public Future<Set<Integer>> listUpload(String uploadId) {
        Log.v(TAG, "listUpload");
        return executor.submit(new FetchUploadedPartsTask(this, uploadId));
    }

    @Override
    public Future<Boolean> abortUpload(String uploadId) {
        Log.v(TAG, "abortUpload");
        return executor.submit(new AccessPostTask(this, uploadId));
    }

    /**
     * Holds this object's lock while blocking in get(), so startInit and other waiters stall until
     * this returns. A false result or an exception clears initFuture so the next attempt
     * resubmits.
     */
    private synchronized void waitForInit() throws Exception {
        startInit();
        try {
            initSucceeded = initFuture.get();
            if (!initSucceeded) {
                initFuture = null;
            }
        } catch (Exception e) {
            initSucceeded = false;
            initFuture = null;
            Log.e(TAG, "init failed: " + e.getMessage());
            // For an ExecutionException, the cause is whatever the InitTask threw.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

}
