/*
 * Client for the app's content server: it holds the server domains, builds endpoint URLs from
 * them, and runs API tasks one at a time through a queue. addTask appends a task and, if the
 * manager is READY, marks it BUSY and calls runNext, which removes the head task and runs it
 * wrapped in a NetworkTask on a single-thread executor. Until initResponse is set, any task other
 * than a DeviceRegisterTask is preceded by initTask, with the deferred task handed to
 * NetworkInitResultCallback. Static helpers choose test or production domains from a marker file,
 * keep the FCM token, and check Google Play services and connectivity.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import android.os.CountDownTimer;
import android.os.Environment;

import app.diagnostics.FileLogger;
import app.network.cache.CacheStore;
import app.net.fonts.ApiTask;
import app.net.fonts.DeviceRegisterTask;
import app.net.fonts.InitResponse;
import app.net.fonts.NoticeTask;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetworkManager {

    /**
     * All marker and output files live under external storage, so creating or deleting
     * testserver.config here is what flips isTestServer.
     */
    public static final String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vendor/pdr";
    public static final String testServerConfigFile = dataDir + "/testserver.config";
    public static final String regIdFile = dataDir + "/regid.txt";
    public static final String baiduIdFile = dataDir + "/BaiduID.txt";
    /**
     * Initial values only; setDomains overwrites them, and every URL getter reads them at call
     * time. Reading resources here needs the app context to exist when this class is first loaded.
     */
    public static String sUriDomain = App.getAppContext().getString(R.string.CONTENT_SERVER_URL);
    public static String sAdUriDomain = "https://appadtest.vendor.example/";
    public static String sTestServiceDomain = "https://apptest-service.vendor.example";
    public static String sPreviewDomain="https://dzpreview.vendor.example";
    public static String sUnoDomain="https://unoapp.vendor.example";
    public static String sCapDomain = App.getAppContext().getString(R.string.CAP_PRODUCTION_URL);
    public static AtomicBoolean initialized;
    /**
     * Starts true and is cleared by checkPlayServices after the first resolvable error, so the
     * error dialog appears at most once per process.
     */
    public static boolean showPlayServicesDialog;
    /**
     * The two instances are independent: each has its own queue, executors, HTTP client and init
     * task, so tasks on one never wait for the other.
     */
    public static final NetworkManager INSTANCE;
    public static final NetworkManager INSTANCE_SECONDARY;

    public InitResponse initResponse;
    public DeviceRegisterTask initTask;
    public NoticeTask regTask;
    public final ExecutorService taskExecutor;
    public final ExecutorService pollExecutor;
    public final ExecutorService callbackExecutor;
    public final HttpClient httpClient;
    /**
     * Used first-in first-out: addTask appends at the tail and runNext removes the head, both
     * under this object's lock.
     */
    public final Deque<ApiTask> taskQueue;
    public final Random random;
    /**
     * BUSY from the first addTask until runNext finds the queue empty; it keeps a second run chain
     * from starting while one is active.
     */
    public State state;

    public final ArrayList<Object> objectList1;
    public final ArrayList<Object> objectList2;
    public final ArrayList<Object> objectList3;
    public final ArrayList<Object> objectList4;
    public final ArrayList<Callback> callbacks;
    public final ArrayList<Long> longList1;
    public final ArrayList<Long> longList2;

    public final HashMap<Long, LongPair> cacheMap;
    public final CacheStore cache;
    /**
     * Shared by every NetworkTask that runNext starts for an ordinary queued task.
     */
    public final NetworkTask.TaskCallback taskListener;

    public static final String LINE_SEPARATOR;

    static {
        // The two managers are built before initialized and LINE_SEPARATOR are assigned; the
        // constructor reads neither.
        showPlayServicesDialog = true;
        INSTANCE = new NetworkManager(App.getAppContext());
        INSTANCE_SECONDARY = new NetworkManager(App.getAppContext());
        initialized = new AtomicBoolean(false);
        LINE_SEPARATOR = System.getProperty("line.separator");
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public static NetworkManager getSecondaryInstance() {
        return INSTANCE_SECONDARY;
    }

    /**
     * Each executor has a single thread, so the NetworkTasks this manager starts execute one after
     * another. The initTask built here, with NetworkInitCallback, is the one runNext runs ahead of
     * other tasks while initResponse is null.
     */
    public NetworkManager(final Context context) {
        regTask = null;
        taskExecutor = Executors.newFixedThreadPool(1);
        pollExecutor = Executors.newFixedThreadPool(1);
        callbackExecutor = Executors.newFixedThreadPool(1);
        httpClient = HttpClients.custom().setUserAgent("Android UserAgent").build();
        taskQueue = new LinkedBlockingDeque<ApiTask>();
        // Seeded from the clock; it only feeds randomDelay.
        random = new Random(System.currentTimeMillis());
        state = State.READY;
        objectList1 = new ArrayList<Object>();
        objectList2 = new ArrayList<Object>();
        objectList3 = new ArrayList<Object>();
        objectList4 = new ArrayList<Object>();
        callbacks = new ArrayList<Callback>();
        longList1 = new ArrayList<Long>();
        longList2 = new ArrayList<Long>();
        cacheMap = new HashMap<Long, LongPair>();
        cache = new CacheStore(this);
        taskListener = new NetworkRunNextCallback(this);
        initTask = new DeviceRegisterTask(context, this, new NetworkInitCallback(this, context));
    }

    // Picks the test or production domains depending on whether the test server config file exists
    public static void setDomains(final String prodUriDomain, final String testUriDomain, final String prodAdUriDomain, final String testAdUriDomain, final String prodServiceDomain, final String testServiceDomain, final String prodPreviewDomain, final String testPreviewDomain, final String prodUnoDomain, final String testUnoDomain) {
        // One flag drives every pair, so all domains switch together; the CAP domain comes from
        // resources instead of the parameters.
        final boolean enDebug = isTestServer();
        NetworkManager.sUriDomain = (enDebug ? testUriDomain : prodUriDomain);
        NetworkManager.sAdUriDomain = (enDebug ? testAdUriDomain : prodAdUriDomain);
        NetworkManager.sCapDomain = App.getAppContext().getString(enDebug ? R.string.CAP_DEVELOPING_URL : R.string.CAP_PRODUCTION_URL);
        NetworkManager.sTestServiceDomain = (enDebug ? testServiceDomain : prodServiceDomain);
        NetworkManager.sPreviewDomain=(enDebug ? testPreviewDomain : prodPreviewDomain);
        NetworkManager.sUnoDomain=(enDebug?testUnoDomain:prodUnoDomain);
        FileLogger.info("NetworkManager", "sUriDomain: " + NetworkManager.sUriDomain);
    }

    public static boolean isTestServer() {
        final boolean result = new File(testServerConfigFile).exists();
        if (result) {
            FileLogger.error("NetworkManager", "test server");
        }
        else {
            FileLogger.info("NetworkManager", "production server");
        }
        return result;
    }

    /**
     * Appends four pairs in order: platform, product, version, versiontype. Calling it twice on
     * one list adds duplicates. The wildcard lets a List of NameValuePair be passed.
     */
    public static void addCommonParams(final List<? super BasicNameValuePair> nvps) {
        nvps.add(new BasicNameValuePair("platform", "Android"));
        nvps.add(new BasicNameValuePair("product", "PowerDirector Mobile for Android"));
        final String version = App.getNoticeVersion();
        final String versionType = App.getNoticeVersionType();
        nvps.add(new BasicNameValuePair("version", version));
        nvps.add(new BasicNameValuePair("versiontype", versionType));
    }

    /**
     * Returns true only when the availability code is 0, the success code. A resolvable error
     * shows the dialog only while the flag is still set and clears the flag either way; an
     * unresolvable error is just logged. Both error paths return false.
     */
    public static boolean checkPlayServices(final Activity activity) {
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                if (NetworkManager.showPlayServicesDialog) {
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 9000).show();
                }
                NetworkManager.showPlayServicesDialog = false;
            }
            else {
                FileLogger.error("NetworkManager", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static boolean isNetworkConnected() {
        // The instanceof check also covers a null result, so a missing service yields false
        // instead of an exception.
        final Object service = App.getInstance().getSystemService("connectivity");
        if (service instanceof ConnectivityManager) {
            final NetworkInfo info = ((ConnectivityManager)service).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static String getErrorMessage(final Exception e) {
        // Starts from the not-available message; it becomes the server-not-available message only
        // when a network is connected and the exception is an UnknownHostException. Any other
        // exception, or null, while connected keeps the default.
        String errorMessage = App.getInstance().getResources().getString(R.string.network_not_available);
        if (!isNetworkConnected()) {
            errorMessage = App.getInstance().getResources().getString(R.string.network_not_available);
        }
        else if (e != null && e instanceof UnknownHostException) {
            errorMessage = App.getInstance().getResources().getString(R.string.network_server_not_available);
        }
        return errorMessage;
    }

    public String getRegId() {
        return this.fetchRegistrationId();
    }

    public void saveRegId(final String fcmToken) {
        SettingsStore.setFcmToken(fcmToken);
    }

    /**
     * Writes the stored token to the registration file first (test server only), so that file
     * holds the value stored before any refresh. If the stored token is empty, whatever Firebase
     * returns is stored and returned as is.
     */
    public String fetchRegistrationId() {
        this.writeRegFile(SettingsStore.getFcmToken(), App.getAppContext());
        if (SettingsStore.getFcmToken().isEmpty()) {
            final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            SettingsStore.setFcmToken(refreshedToken);
            return refreshedToken;
        }
        return SettingsStore.getFcmToken();
    }

    public void startInitTask() {
        // Queues a new DeviceRegisterTask with NetworkInitListener, separate from the
        // constructor's initTask.
        this.addTask(new DeviceRegisterTask(App.getAppContext(), this, new NetworkInitListener(this)));
    }

    /**
     * Synchronized with the null check, so only the first call queues a NoticeTask; nothing here
     * clears regTask, so later calls return at once.
     */
    public synchronized void startRegistration() {
        if (this.regTask != null) {
            return;
        }
        this.regTask = new NoticeTask(App.getAppContext(), this, new NetworkLoadCallback(this));
        this.addTask(this.regTask);
    }

    public synchronized void addCallback(final Callback callback) {
        // Duplicates, judged by equals, are ignored.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(final Callback callback) {
        if (this.callbacks.contains(callback)) {
            this.callbacks.remove(callback);
        }
    }

    public synchronized void notifyAllCallbacks() {
        // Iterates the live list while holding the lock on the caller's thread, so an onUpdate
        // that adds or removes callbacks from that thread would change the list during iteration.
        for (final Callback callback : this.callbacks) {
            callback.onUpdate();
        }
    }

    public Long getSessionId() {
        // Null before initialization, 0 afterwards.
        if (this.initResponse == null) {
            FileLogger.error("NetworkManager", "mInitResp == null");
            return null;
        }
        return 0L;
    }

    public CacheStore getCache() {
        return this.cache;
    }

    public HttpClient getHttpClient() {
        return this.httpClient;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getUnoDomain(){return sUnoDomain ;}

    /**
     * Each endpoint getter concatenates the current domain with a fixed path, so results follow
     * the last setDomains call.
     */
    public static String getNoticesUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getNotices";
    }

    public static String getFontsUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getFonts";
    }

    public static String getTemplatesUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getTemplates";
    }

    public static String getTemplateByIdsUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getTemplateByIdsWithAPP";
    }

    public static String getEffectTreeUrl() {
        return NetworkManager.sUriDomain + "/service/V2/effect/getTree";
    }

    public static String getIapFoldersUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getIAPFolders";
    }

    public static String getIapFolderItemsUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getIAPFolderItems";
    }

    public static String getStatusUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getStatus";
    }

    public static String getInitUrl() {
        return NetworkManager.sUriDomain + "/service/V2/init";
    }

    public static String getMakeupItemListUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getMakeupItemList";
    }

    public static String getTestServiceDomain() {
        return NetworkManager.sTestServiceDomain;
    }

    /**
     * Built on the preview domain rather than sUriDomain.
     */
    public static String getMusicQueryUrl(){
        return NetworkManager.sPreviewDomain+"/api/ap/pdra/musicQuery.do";
    }

    public static String getMakeupDownloadCountUrl() {
        return NetworkManager.sUriDomain + "/service/V2/makeupItemDownloadCount";
    }

    public static String getMakeupItemByGuidsUrl() {
        return NetworkManager.sUriDomain + "/service/V2/getMakeupItemByGuids";
    }

    public static String getProductActivateUrl() {
        // Built on the CAP domain chosen in setDomains.
        return NetworkManager.sCapDomain + "/service/cae/productactivate";
    }

    // Only on the test server: writes the token and the installation id to a file
    public void writeRegFile(final String senderId, final Context context) {
        // Nothing is written unless the test marker file exists.
        if (!isTestServer()) {
            return;
        }
        final File regIdFileObj = new File(NetworkManager.regIdFile);
        // Any old file is removed first; if the parent directory is missing and can't be created,
        // the method returns without writing.
        regIdFileObj.delete();
        final File p = regIdFileObj.getParentFile();
        if (!p.exists() && !p.mkdirs()) {
            return;
        }
        BufferedWriter bw = null;
        try {
            regIdFileObj.createNewFile();
            bw = new BufferedWriter(new FileWriter(regIdFileObj));
            // Layout is the token, two line separators, then the installation id: token "abc" and
            // id "x1" give "abc", an empty line, then "x1".
            bw.write(senderId);
            final String id = SettingsStore.getInstallationId(context);
            bw.write(NetworkManager.LINE_SEPARATOR);
            bw.write(NetworkManager.LINE_SEPARATOR);
            bw.write(id);
        }
        catch (IOException e) {
            FileLogger.errorWithThrowable("NetworkManager", "[createRegFile]  exception: ", e);
        }
        finally {
            if (bw != null) {
                // Flush and close have separate try blocks, so close still runs when flush fails.
                try {
                    bw.flush();
                }
                catch (IOException e) {
                    FileLogger.errorWithThrowable("NetworkManager", "[createRegFile] bw.flush() exception: ", e);
                }
                try {
                    bw.close();
                }
                catch (IOException e) {
                    FileLogger.errorWithThrowable("NetworkManager", "[createRegFile] bw.close() exception: ", e);
                }
            }
        }
    }

    public final int randomDelay() {
        // nextInt(1000) yields 0 to 999, so the result ranges from 1000 to 1999 inclusive.
        return this.random.nextInt(1000) + 1000;
    }

    public void runInitTask() {
        // Queues the same initTask object made in the constructor; nothing is queued when it is
        // null.
        if (this.initTask != null) {
            this.addTask(this.initTask);
        }
    }

    // Runs the next queued task; until the init response exists, the init task runs first
    public final synchronized void runNext() {
        // Called with the lock held, from addTask or from the task callbacks. An empty queue sets
        // READY, which ends the run chain.
        final int num = this.taskQueue.size();
        FileLogger.info("NetworkManager", "[runNext]  size: " + num);
        if (num <= 0) {
            this.state = State.READY;
            return;
        }
        final ApiTask task = this.taskQueue.remove();
        FileLogger.info("NetworkManager", "[runNext]  first: " + task);
        // Three cases: once initResponse exists any task runs; a DeviceRegisterTask runs directly
        // because it performs the initialization itself; anything else waits behind initTask.
        if (this.initResponse != null) {
            new NetworkTask(task, this.taskListener).executeOnExecutor(this.taskExecutor, new Void[0]);
        }
        else if (task instanceof DeviceRegisterTask) {
            new NetworkTask(task, this.taskListener).executeOnExecutor(this.taskExecutor, new Void[0]);
        }
        else {
            FileLogger.info("NetworkManager", "[runNext] not initialized, run asyncInitTask");
            // The removed task is not put back in the queue; it travels inside
            // NetworkInitResultCallback. For example, with queue [NoticeTask] and no initResponse,
            // initTask runs and the NoticeTask goes to that callback.
            new NetworkTask(this.initTask, new NetworkInitResultCallback(this, task)).executeOnExecutor(this.taskExecutor, new Void[0]);
        }
    }

    public synchronized void addTask(final ApiTask task) {
        FileLogger.info("NetworkManager", "[add] task: " + task);
        // The task is always queued first, so a task added while BUSY is taken up later by the
        // active chain.
        this.taskQueue.add(task);
        if (this.state == State.BUSY) {
            FileLogger.info("NetworkManager", "[add] State.BUSY");
            return;
        }
        // Set before runNext so a reentrant addTask on this thread only queues.
        this.state = State.BUSY;
        FileLogger.info("NetworkManager", "[add] runNext");
        this.runNext();
    }

    public static String formatDate(final Date date) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // US locale keeps digits ASCII, giving a four-digit year, two-digit month and two-digit
        // day separated by slashes.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        final String ret = sdf.format(date);
        return ret;
    }

    /**
     * Registered through addCallback and invoked by notifyAllCallbacks.
     */
    public interface Callback
    {
        void onUpdate();
    }

    /**
     * Gate for addTask: READY starts runNext, BUSY only enqueues.
     */
    public enum State
    {
        READY,
        BUSY;
    }

    public enum Status
    {
        OK,
        ERROR;
    }
}
