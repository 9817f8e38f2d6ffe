package com.torletro.powerdirector.produce;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.facebook.AdController;
import ad.facebook.AdFactory;
import ad.facebook.AdMobAd;
import ad.facebook.FacebookNativeAd;
import ad.facebook.ManagedAd;
import ad.facebook.NativeAdProvider;
import app.cloud.api.CloudClient2;
import app.cloud.api.CloudException;
import app.cloud.api.ErrorCode;
import app.cloud.api.util.DeviceIdUtil;
import app.cloud.api.net.NetworkUtils;
import app.codec.MediaTrackReader;
import app.config.ConfigSourceAdapter;
import app.config.RemoteConfigHelper;
import app.copyright.CopyrightHelper;
import app.diagnostics.AsyncCallback;
import app.diagnostics.FileUtils;
import app.diagnostics.Size;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.CrossPromotionUtil;
import app.effects.loader.EffectFolder;
import app.effects.loader.EffectManager;
import app.gl.error.GlErrorException;
import app.gl.error.ResourceNotFoundException;
import app.iap.AdPreloader;
import app.iap.Analytics;
import app.iap.AppLogger;
import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.iap.ProductionPrefs;
import app.iap.TextFitUtil;
import app.iap.ViewAnimations;
import app.media.render.ErrorHandler;
import app.player.ExportController;
import app.produce.ActionClickListener;
import app.produce.AdViewRemover;
import app.produce.DialogDismissClickListener;
import app.produce.DismissAndFinishListener;
import app.produce.ErrorReportClickListener;
import app.produce.ExportFinishedRunnable;
import app.produce.ExportScanListener;
import app.produce.ExportStartRunnable;
import app.produce.NativeAdPanel;
import app.produce.PrepareProduceCallback;
import app.produce.ProduceActivityClickListener;
import app.produce.ProduceAdCallback;
import app.produce.ProduceDialogClickListener;
import app.produce.ProduceDialogDismissListener;
import app.produce.ProduceDismissClickListener;
import app.produce.ProduceDismissListener;
import app.produce.ProduceItemListener;
import app.produce.ProduceResetClickListener;
import app.produce.ProduceResetRunnable;
import app.produce.ProduceSizeReminder;
import app.produce.ProduceTaskRunnable;
import app.produce.ProduceViewClickListener;
import app.produce.ProduceEnableRunnable;
import app.produce.ProjectLoadCallback;
import app.produce.PurchaseGateRunnable;
import app.produce.ReleaseProduceCallback;
import app.produce.RewardedAdTask;
import app.produce.SetupProfileRunnable;
import app.produce.ShowResultRunnable;
import app.produce.StartProduceTask;
import app.produce.WaitForLoadTask;
import app.produce.profile.Landscape169Profile;
import app.produce.profile.Landscape43Profile;
import app.produce.profile.Portrait169Profile;
import app.produce.profile.Portrait43Profile;
import app.produce.profile.ProduceFiles;
import app.produce.profile.ProduceProfile;
import app.produce.profile.SquareProfile;
import app.produce2.FacebookProduceDialog;
import app.produce2.MovieProducePanel;
import app.produce2.ProduceDialog;
import app.produce2.ProduceDialogBase;
import app.produce2.SharePanel;
import app.produce2.YoutubePanel;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.promotion.PromotionFacade;
import app.render.MemoryInfo;
import app.render.StorageUtils;
import app.tagmanager.TagContainerManager;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.ParticleClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.timeline.Transition;
import app.ui.dialog.AdProgressDialog;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ContentTypeFragment;
import app.ui.dialog.ProduceSettingsDialog;
import app.ui.dialog.PromotionDialog;
import app.util.SettingsStore;

import com.torletro.media.CLMediaFormat;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;
import com.torletro.powerdirector.widget.ProducePanelScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProduceActivity extends BaseActivity
{
    public static final String LOG_TAG = ProduceActivity.class.getSimpleName();
    /**
     * Comma-separated maker, product, model and API level, such as "maker,product,model,API29"; it
     * prefixes every production error log line and analytics detail.
     */
    public static final String DEVICE_INFO = Build.MANUFACTURER +
            "," + Build.PRODUCT + "," + Build.MODEL + ",API" + Build.VERSION.SDK_INT;
    /**
     * Matches names shaped like base_(N).ext where base and extension hold no path separators or
     * reserved characters; group 1 is "base_(", group 2 the digits and group 3 ").ext". For
     * "Trip_(3).mp4" the groups are "Trip_(", "3" and ").mp4", which incrementFileSuffix rebuilds
     * as "Trip_(4).mp4".
     */
    public static final Pattern OUTPUT_NAME_PATTERN =
            Pattern.compile("^([^\\\\/:*?\"<>|\r\n]+_\\()(\\d+)(\\)\\.[^.\\\\/:*?\"<>|\r\n]+)$");
    /**
     * Unit ids and kinds of the primary and fallback interstitials; initInterstitialAds swaps the
     * two pairs according to isFacebookInterstitialFirst, and only the primary one is created and
     * loaded.
     */
    public String interstitialUnitId;
    public String backupInterstitialUnitId;
    public NativeAdLayout nativeAdLayout;
    public ManagedAd firstNativeAd; // The first to access. (Either facebook ad or AdMob ad).
    public ManagedAd secondNativeAd; // The second to access.  (Either facebook ad or AdMob ad).
    public CopyrightHelper copyrightHelper;
    public CopyrightHelper.ReminderDialog copyrightDialog;
    /**
     * Last percentage pushed to the progress dialog; the copy loop compares against it to skip
     * repeated values, onPrepared restores it, and resetProgress sets it back to 0.
     */
    public int progressValue;
    public ClipInfo projectInfo;
    /**
     * Timeline being produced; it starts null and is cleared in onDestroy, so most readers check
     * it before use.
     */
    public TimelineEditor movie;
    public ProduceProfile selectedProfile; // selected profile
    public ProduceFiles selectedFolder; // selected folder
    public AdProgressDialog progressDialog;
    public File outputFolder; // Produce folder
    public File outputFile; // Produce output
    public File externalOutputFile; // The File representation of outputDocUri
    /**
     * Holds the .mp4 extension once uniqueOutputName has set it; createOutputUri replaces it with
     * the display name of the document actually created.
     */
    public String outputFileName; // Produce output file name.
    public ExportController exportController;
    public ProducePanelScrollView panelScrollView;
    public ProduceDialog exportPanel;
    public PowerManager.WakeLock wakeLock;
    public ProduceSizeHelper sizeHelper;
    /**
     * A production failure that arrived while dialogs could not be shown; onResume shows it and
     * then clears it.
     */
    public ErrorHandler.ErrorInfo pendingError;
    public ConfirmDialog errorDialog;
    /**
     * Time of onCreate in milliseconds; onExportRequested treats existing output files modified
     * before this as left from earlier sessions and steps past their names.
     */
    public long createTime;
    public ProduceDialogBase currentPanel; // the panel selected last (before any, the last one built)
    /**
     * Both pending share fields are cleared by produceMovie and by the share chooser result in
     * onActivityResult.
     */
    public ProduceDialogBase pendingSharePanel;
    public Uri pendingShareUri;
    public NativeAdProvider interstitialAd;
    public AdFactory.AdKind interstitialKind = AdFactory.AdKind.FB_Interstitial;
    public AdFactory.AdKind backupInterstitialKind = AdFactory.AdKind.AdMob_Interstitial;
    /**
     * Read at construction and read again by refreshAdFreeState before each non-pro produce; when
     * true, preloadDialogAd returns early and each new progress dialog is put into cross promotion
     * mode.
     */
    public boolean isCrossPromoMode = PromotionFacade.getCrossPromotion().shouldShowCrossPromote();
    /**
     * Set by onRestoreInstanceState and cleared only once showMissingFilesDialog passes its editor
     * and activity checks, so the missing files check is retried on each resume until it can
     * actually run.
     */
    public volatile boolean isRestoreState = false;
    /**
     * Copy-on-write, so the loops in onPanelSelected and onDestroy walk a snapshot; onDestroy
     * releases every panel and then clears the list.
     */
    public final List<ProduceDialogBase> panelList = new CopyOnWriteArrayList<>();
    public final ProductionPrefs produceState = new ProductionPrefs();
    /**
     * Created once by addWatermark and reused on later calls, so the same track clip is the one
     * saveProjectIfNeeded looks for.
     */
    public TrackClip watermarkClip = null;
    public CloudClient2 cloudClient = null;
    /**
     * Filled by loadProfiles and passed by reference to every panel that initPanels builds,
     * together with folderList.
     */
    public final List<ProduceProfile> profileList = new ArrayList<>();
    public final List<ProduceFiles> folderList = new ArrayList<>();
    /**
     * Both start from the stored current values and change through onQualityChanged and
     * onFrameRateChanged; they feed estimateOutputSize and the export file name.
     */
    public ProduceDialogBase.DialogOption videoQuality = ProduceDialogBase.DialogOption.getCurrent(); // video size of output
    public ProduceDialogBase.FrameRate frameRate = ProduceDialogBase.FrameRate.getCurrent();
    public Uri outputDocUri = null; // Document Uri of the output on secondary external storage
    public final Object loadLock = new Object();
    public final AtomicBoolean isProjectLoaded = new AtomicBoolean(false);
    /**
     * The sharing panels report to panelActionListener; the export panel reports to
     * exportActionListener, which overrides only onProduceRequested.
     */
    public final PanelActionListener panelActionListener = new PanelActionListener();
    public final ExportActionListener exportActionListener = new ExportActionListener();
    /**
     * prepareProduceCallback is the load callback for every interstitial created in this class.
     */
    public AdController.LoadCallback prepareProduceCallback = new PrepareProduceCallback(this);
    public AdController.LoadCallback releaseProduceCallback = new ReleaseProduceCallback(this);
    /**
     * Handed to the progress dialog by initProducePanel, which showProgressDialog calls again for
     * each production, so the same listener instances serve every dialog built.
     */
    public final View.OnClickListener resetClickListener = new ProduceResetClickListener(this);
    public final AdProgressDialog.AdShowCallback itemListener = new ProduceItemListener(this);
    public final View.OnClickListener viewClickListener = new ProduceViewClickListener(this);
    public final View.OnClickListener dialogClickListener = new ProduceDialogClickListener(this);
    public final AdProgressDialog.DismissListener dismissListener = new ProduceDismissListener(this);

    /**
     * Handle user events from control panels.
     */
    public class PanelActionListener implements ProduceDialogBase.DialogCallback
    {
        public final ProduceActivity host = ProduceActivity.this;
        public PanelActionListener() {}

        /**
         * Scroll view to make ONE action view visible
         * @param view Action view
         */
        public final void b(View view)
        {
            // A zero offset means the view already lies inside the visible strip and no scroll is
            // made.
            int offset = a(view);
            if (offset == 0)
                return;

            panelScrollView.scrollBy(offset, panelScrollView.getScrollY());
        }

        /**
         * Returns how far to scroll horizontally so the view fits the screen width: positive when
         * its right edge passes the visible end, negative when its left edge lies before the
         * current scroll, otherwise 0. The right edge is tested first, so a view wider than the
         * screen is aligned by that edge. For scrollX 0, screen width 1080 and a view from 900 to
         * 1300, the result is 1300 - 0 - 1080 = 220.
         */
        public final int a(View view)
        {
            int scrollX = panelScrollView.getScrollX();
            int maxWidth = TextFitUtil.getScreenWidth();

            if (view.getRight() > scrollX + maxWidth)
            {
                return view.getRight() - scrollX - maxWidth;
            }
            else if (view.getLeft() < scrollX)
            {
                return view.getLeft() - scrollX;
            }

            return 0;
        }

        @Override
        public TimelineEditor getMovie(ProduceDialogBase panel)
        {
            return movie;
        }

        @Override
        public void onPanelSelected(ProduceDialogBase panel)
        {
            // Remembers the panel for the settings dialog's save handler, then collapses every
            // other panel so only one stays open.
            currentPanel = panel;
            // Shutdown other panels
            for (ProduceDialogBase each : panelList)
            {
                if (each != panel)
                    each.collapse();
            }
        }

        @Override
        public void onProduceRequested(ProduceDialogBase panel) {
            // With secondary storage chosen, the output document must exist before encoding; a
            // failed creation ends the request with only a log entry.
            if (isExternalStorageSelected()) {
                outputDocUri = createOutputUri();
                if (outputDocUri == null) {
                    Log.e(LOG_TAG, "create output file doc uri failed");
                    return;
                }
            }
            // The ProduceCallback is bound to this panel, so when production ends it is this
            // panel's action that runs.
            produceMovie(new ProduceCallback(panel));
        }

        @Override
        public void onExportRequested(ProduceDialogBase panel) {
            ProduceActivity.this.onExportRequested(panel);
        }

        @Override
        public void onPanelReady(ProduceDialogBase panel)
        {
            // Profile setup for the panel is posted 100 ms later on the main handler instead of
            // running inline.
            getMainHandler().postDelayed(new SetupProfileRunnable(this, panel), 100L);
        }

        @Override
        public void onProfileChanged(ProduceDialogBase panel, ProduceProfile profile)
        {
            Log.v(LOG_TAG, "onProfileChanged: " + (profile == null ? null : profile.toString()));

            // Profiles come from enum values in loadProfiles, so a reference check is enough to
            // skip a repeat selection.
            if (selectedProfile == profile)
                return;
            selectedProfile = profile;

            // 2160p is not combined with 60 fps: choosing it while FR60 is the stored rate sets
            // the stored rate to FR30.
            if (selectedProfile.getId() == R.id.produce_profile_2160p
                    && ProduceDialogBase.FrameRate.getCurrent() == ProduceDialogBase.FrameRate.FR60) {
                ProduceDialogBase.FrameRate.setCurrent(ProduceDialogBase.FrameRate.FR30);
            }
            // isSelectedProfileAllowed can start a rewarded ad load as a side effect. The panel
            // shows the lock state, and a locked profile opens the FHD/UHD upgrade dialog with a
            // placement name chosen by the remote "is_unlock_FHD_output" flag.
            final boolean isProfileAllowed = isSelectedProfileAllowed();
            panel.setProfileUnlocked(isProfileAllowed);
            if (!isProfileAllowed) {
                final String placement;
                if ("true".equals(RemoteConfigHelper.getString2("is_unlock_FHD_output"))) {
                    placement = "From_Select_Profile_unlockFHD";
                } else {
                    placement = "From_Select_Profile_default";
                }
                ProduceActivity.this.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.FHD_UHD,
                        wrapAdCallback(new RewardedAdTask(this, panel, placement)), placement, null);
            }
        }

        @Override
        public void onQualityChanged(ProduceDialogBase panel, ProduceDialogBase.DialogOption option)
        {
            videoQuality = option;
        }

        @Override
        public void onFrameRateChanged(ProduceDialogBase panel, ProduceDialogBase.FrameRate rate) {
            frameRate = rate;
        }

        @Override
        public void onSettingsRequested()
        {
            ProduceSettingsDialog settingsDialog = new ProduceSettingsDialog();
            settingsDialog.setItems(folderList);
            settingsDialog.setProfile(selectedProfile);
            // OK stores the choice, then the produce that follows takes it.
            settingsDialog.saveListener = (dialog, which) -> {
                // currentPanel is only passed along; both handlers copy the stored current values
                // into videoQuality and frameRate, so the next produce uses the saved settings.
                onQualityChanged(currentPanel, ProduceDialogBase.DialogOption.getCurrent());
                onFrameRateChanged(currentPanel, ProduceDialogBase.FrameRate.getCurrent());
            };
            settingsDialog.show(getFragmentManager(), "ProduceSettingsDialogFragment");
        }

        @Override
        public void onScrollToView(ProduceDialogBase panel, View view)
        {
            b(view);
        }

        @Override
        public void onFolderChanged(ProduceDialogBase panel, ProduceFiles folder)
        {
            if (selectedFolder == folder)
                return;

            // INVALID_FOLDER marks storage that is not available; the panel's selection is rolled
            // back and the stored folder and output file stay unchanged.
            if (folder.getFolder() == ProduceFiles.INVALID_FOLDER) {
                panel.revertFolderSelection();
                App.showShortToast(R.string.external_storage_not_available);
                return;
            }
            selectedFolder = folder;
            // outputFile keeps the current name under the new folder; that name is not rechecked
            // for clashes in the new folder here.
            outputFolder = selectedFolder.getFolder();
            outputFile = new File(outputFolder, outputFileName);
        }

        @Override
        public void onFileNameChanged(ProduceDialogBase panel, String filename)
        {
            // The name is made unique against the folder selected at this moment, with .mp4
            // appended.
            outputFileName = uniqueOutputName(filename);
            outputFile = new File(outputFolder, outputFileName);
        }

        @Override
        public void onPreProduce(ProduceDialogBase panel, AsyncCallback callback) {
            // Pro users continue at once. Others get a refreshed cross promotion flag and a
            // preloaded dialog ad; below 1080p they go through requestUnlock for watermark
            // content, which may show an interstitial, cross promotion or upgrade dialog, while
            // 1080p and 2160p report an error to the callback without any dialog.
            if (!ProUtil.canUseProFeatures()) {
                refreshAdFreeState();
                preloadDialogAd();
                String projectId = null;
                String deviceId = DeviceIdUtil.getDeviceId(App.getContext());
                if (movie != null) {
                    // The project id is a hash of the device id joined with the project name, so
                    // the same project on the same device always yields the same id; without a
                    // movie it stays null.
                    projectId = DeviceIdUtil.hash(new String[]{deviceId + movie.getProjectName()});
                }
                if (selectedProfile.getId() != R.id.produce_profile_2160p
                        && selectedProfile.getId() != R.id.produce_profile_1080p) {
                    ProduceActivity.this.requestUnlock(ContentTypeFragment.ContentType.WATERMARK, callback, "From_Produce", projectId);
                } else {
                    callback.notifyErrorWithNull();
                }
            } else {
                callback.notifyCompleteWithNull();
            }
        }

        @Override
        public void onPanelClosed(ProduceDialogBase panel) {}
    }

    /**
     * Replaces the encode path for the export panel: no output document or ProduceCallback is
     * made, the panel reports its own progress through ExportProgressListener, and this only
     * prepares the project and shows the dialog.
     */
    private class ExportActionListener extends PanelActionListener {
        @Override
        public void onProduceRequested(ProduceDialogBase panel) {
            // Runs the pro-user track step of saveProjectIfNeeded before the export panel reads
            // the project.
            saveProjectIfNeeded();
            // Use ExportProgressListener to draw progress bar.
            exportPanel.setListener(new ExportProgressListener());
            showProgressDialog(R.string.progress_export_title);
            progressDialog.setPlayNowVisible(false);
        }
    }

    /**
     * Mirrors the export panel's progress into the progress dialog; each handler leaves the dialog
     * alone when it does not exist.
     */
    private class ExportProgressListener implements ProduceDialog.ProduceListener {
        public ExportProgressListener() {}

        @Override
        public void onProgress(String msg, int progress) {
            if (progressDialog != null) {
                progressDialog.setMessage(msg);
                progressDialog.setProgress(progress);
                progressValue = progress;
            }
        }

        @Override
        public void onComplete() {
            if (progressDialog != null) {
                progressDialog.setMessage(getString(R.string.progress_complete));
                progressDialog.setProgress(100);
                progressDialog.showCompleteState(false);
            }
            if (exportPanel != null) {
                // The listener is detached before the panel action runs so later reports from the
                // export panel no longer reach this dialog; the cast selects the ProduceListener
                // overload of setListener for the null argument.
                exportPanel.setListener((ProduceDialog.ProduceListener) null);
                runPanelAction(exportPanel);
            }
        }

        @Override
        public void onCancel() {
            if (progressDialog != null) {
                // Dismissed first and then set back to 0 so the next show starts from an empty
                // bar.
                progressDialog.dismissAllowingStateLoss();
                progressDialog.setProgress(0);
            }
        }

        @Override
        public void onError(Exception e) {
            if (progressDialog != null) {
                String errMsg = getString(R.string.progress_export_failed);
                // Two CloudException types add a reason to the message, full storage and expired
                // subscription; any other failure, including a null exception, keeps the generic
                // text.
                if (e != null && e instanceof CloudException && ((CloudException) e).errorType == ErrorCode.UPLOAD_FAIL_STORAGE) {
                    errMsg += ": " + getString(R.string.storage_full);
                } else if (e != null && e instanceof CloudException && ((CloudException) e).errorType == ErrorCode.UPLOAD_FAIL_LICENSE_EXPIRED) {
                    errMsg += ": " + getString(R.string.subscription_expired);
                }
                progressDialog.setMessage(errMsg);
                progressDialog.setCancelEnabled(true);
                // The failure time is recorded only inside the dialog check, so an export failure
                // with no dialog leaves the stored date unchanged.
                produceState.setLatestProduceFailDate(System.currentTimeMillis());
            }
        }
    }

    /**
     * Receives encoder events for one produce request from one panel, keeps the progress dialog in
     * step, optionally copies the result to the document Uri, then finishes with bookkeeping,
     * analytics and a media scan.
     */
    public class ProduceCallback implements ExportController.ExportListener {
        public final ProduceActivity host = ProduceActivity.this;
        public CopyOutputFileTask copyTask;
        // Share of the progress bar taken by encoding and by copying to external storage.
        public float mainWeight = 0.9F;
        /**
         * With a copy pending, encoding fills 0 to 90 of the bar and copying fills 90 to 100;
         * without one, encoding fills it all.
         */
        public float progressWeight = 0.1F;
        public final ProduceDialogBase panel;

        public ProduceCallback(ProduceDialogBase panel)
        {
            this.panel = panel;
        }

        @Override
        public void onPrepared()
        {
            // The copy task is created only here, only when the dialog exists and secondary
            // storage is selected; onFinished uses its presence to choose between copying and
            // finishing straight away.
            if (progressDialog != null) {
                if (panel instanceof FacebookProduceDialog) {
                    progressDialog.setOkText(getString(R.string.produce_dialog_text_Facebook));
                } else if (panel instanceof YoutubePanel) {
                    progressDialog.setOkText(getString(R.string.produce_dialog_text_YouTube));
                }
                progressDialog.setMessage(outputFile.getName());
                progressDialog.setCancelEnabled(true);
                // Restores the last stored value rather than 0, so a dialog reshown mid-production
                // keeps its place.
                progressDialog.setProgress(progressValue);
                if (isExternalStorageSelected()) {
                    copyTask = new CopyOutputFileTask();
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            if (progressDialog != null) {
                if (copyTask != null) {
                    // With a copy pending the encoder's percentage is scaled: 50 shows as (int)(50
                    // * 0.9) = 45 and 100 as 90, leaving the last tenth to the copy.
                    int weighted = (int) (progress * mainWeight);
                    progressDialog.setProgress(weighted);
                    progressValue = weighted;
                } else {
                    progressDialog.setProgress(progress);
                    progressValue = progress;
                }
            }
        }

        @Override
        public void onFinished()
        {
            // An AsyncTask can be executed only once, so each callback copies at most one time; on
            // normal completion the task's onPostExecute calls finishProduce.
            AsyncTask<Void, Integer, Void> task = copyTask;
            if (task != null) {
                task.execute(new Void[0]);
            } else {
                finishProduce();
            }
        }

        public final void finishProduce() {
            // The in-progress flag is cleared before the wake lock is released, so a later
            // onResume does not take the lock again; RESULT_OK is then set for the calling
            // activity.
            produceState.setProductionInProgress(false);
            setScreenWakeLock(false);
            setResult(RESULT_OK);
            boolean isProductionInSocialNetwork = panel instanceof FacebookProduceDialog || panel instanceof YoutubePanel;
            App.runOnUiThread(new ExportFinishedRunnable(this, isProductionInSocialNetwork));
            // For secondary storage the recorded path is the document's resolved file path, since
            // the local encode is deleted after a completed copy.
            if (isExternalStorageSelected()) {
                App.addProducedVideoPath(externalOutputFile.getAbsolutePath());
            }
            initAppCallback();
            Analytics.logEvent("Produce_result", "produce_success", "produce_success");
            Map<String, String> params = new HashMap<>();
            String projectId = null;
            String deviceId = DeviceIdUtil.getDeviceId(App.getContext());
            if (movie != null) {
                projectId = DeviceIdUtil.hash(new String[]{deviceId + movie.getProjectName()});
            }
            if (projectId != null) {
                params.put("projectId", "" + projectId);
            }
            FlurryAnalytics.logEventWithParams("produce_success", params);
            // The scanned path follows the same choice: externalOutputFile for secondary storage,
            // outputFile otherwise.
            scanOutputFile(new ExportScanListener(this));
        }

        @Override
        public void onFailed(ErrorHandler.ErrorInfo error)
        {
            setScreenWakeLock(false);
            // Passing true also clears the dialog message.
            resetProgress(true);

            // When dialogs cannot be shown now, the error is parked in pendingError and onResume
            // shows it later; logging happens either way.
            if (isActiveForAds())
                App.runOnUiThread(new ShowResultRunnable(this, error));
            else
                pendingError = error;

            logProduceError(error);
        }

        /**
         * Runs this callback's panel action on the UI thread.
         */
        public void onFileReady(String filePath, Uri outputUri) {
            runPanelAction(panel);
        }

        /**
         * Builds a comma-separated summary: error type, extra type, each audio track's mime and
         * channel count, each video track's mime, the text after the last dot of error.detail,
         * then error.message. For a stereo AAC plus AVC file "clip.mov" the middle reads
         * "audio/mp4a-latm,2ch,video/avc,mov,"; a detail without a dot appends the whole string.
         */
        public final void logProduceError(ErrorHandler.ErrorInfo error) {
            // Collect error media info
            String message = error.errorType.toString() + "," + error.extraType.toString() + ",";
            try
            {
                // error.detail is read as a media path; if opening or reading it throws
                // IOException, the media part stops there and the types and message are still
                // logged.
                MediaTrackReader reader = new MediaTrackReader(error.detail);
                MediaFormat[] mediaFormats = reader.getTrackFormats(error.detail);
                // Audio tracks are listed before video tracks, whatever their order in the file.
                for (int i = 0; i < reader.getTrackCount(); ++i)
                {
                    if (CLMediaFormat.isAudio(mediaFormats[i]))
                    {
                        message += mediaFormats[i].getString(MediaFormat.KEY_MIME) + ",";
                        message += Integer.toString(mediaFormats[i].getInteger(MediaFormat.KEY_CHANNEL_COUNT)) + "ch,";
                    }
                }
                for (int i = 0; i < reader.getTrackCount(); ++i)
                {
                    if (CLMediaFormat.isVideo(mediaFormats[i]))
                    {
                        message += mediaFormats[i].getString(MediaFormat.KEY_MIME) + ",";
                    }
                }
                int extensionIndex = error.detail.lastIndexOf('.');
                message += error.detail.substring(extensionIndex + 1) + ",";
            }
            catch (IOException ex)
            {
                Log.w(LOG_TAG, "Cannot get error media info! " + ex);
            }
            message = message + error.message;

            // The log line puts a comma between DEVICE_INFO and the message, while the analytics
            // detail joins them directly.
            Log.w(LOG_TAG, "Production error:" + DEVICE_INFO + "," + message);
            Map<String, String> params = new HashMap<String, String>();
            params.put("detail", DEVICE_INFO + message);
            FlurryAnalytics.logEventWithParams("DRA_ProductionError", params);

            String mediaCodecFailedStage;
            // The extra label is the GL ES version in hexadecimal for GL errors, the failing stage
            // for missing resources, and null for anything else.
            if (error.cause instanceof GlErrorException) {
                mediaCodecFailedStage = Integer.toString(MemoryInfo.getGlEsVersion(getApplicationContext()), 16);
            } else if (error.cause instanceof ResourceNotFoundException) {
                mediaCodecFailedStage = ((ResourceNotFoundException) error.cause).stage.toString();
            } else {
                mediaCodecFailedStage = null;
            }
            Analytics.logEventWithLabel("Produce_result", "produce_fail", error.errorType.toString(), mediaCodecFailedStage);
            Map<String, String> params1 = new HashMap<>();
            String projectId = null;
            String deviceId = DeviceIdUtil.getDeviceId(App.getContext());
            if (movie != null) {
                projectId = DeviceIdUtil.hash(new String[]{deviceId + movie.getProjectName()});
            }
            if (projectId != null) {
                params1.put("projectId", "" + projectId);
            }
            FlurryAnalytics.logEventWithParams("produce_fail", params1);
            AppLogger.logException(error.cause);
            // The failure date is stored after the analytics and exception logging.
            produceState.setLatestProduceFailDate(System.currentTimeMillis());
        }

        /**
         * Copies the finished encode from outputFile to the document at outputDocUri on a
         * background thread, reporting the 90 to 100 part of the bar; finishProduce runs only on
         * normal completion.
         */
        class CopyOutputFileTask extends AsyncTask<Void, Integer, Void> {
            public CopyOutputFileTask() {}

            @Override
            public void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                progressDialog.setProgress(values[0].intValue());
                progressValue = values[0].intValue();
            }

            @Override
            public void onCancelled() {
                // AsyncTask calls this instead of onPostExecute once cancel has been called, so
                // finishProduce is skipped and state is reset to not producing.
                super.onCancelled();
                produceState.setProductionInProgress(false);
                setScreenWakeLock(false);
                resetProgress(true);
            }

            @Override
            public Void doInBackground(Void... voids) {
                copyFile(outputFile.getPath());
                return null;
            }

            public final void copyFile(String absFilePath) {
                Log.e(LOG_TAG, "start copy file");
                long start = 0L;
                long streamsize = 0L;
                // Without a document Uri nothing is copied and only the timing logs run, with
                // start left at 0.
                if (outputDocUri != null) {
                    start = System.currentTimeMillis();
                    File copyFile = new File(absFilePath);
                    // Try-with-resources closes the descriptor and both streams on any exit; on
                    // the normal path the explicit close calls below run first, which lets the
                    // source file be deleted afterwards.
                    try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(outputDocUri, "w");
                         FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                         FileInputStream fis = new FileInputStream(copyFile)) {

                        streamsize = copyFile.length();
                        // Copies in 1 KB chunks and stops early when the task is cancelled or the
                        // progress dialog is no longer visible.
                        byte[] buffer = new byte[1024];
                        long read = 0;
                        int reads;
                        while ((reads = fis.read(buffer)) > 0 && !isCancelled() &&
                                progressDialog.isVisible()) {
                            if (!progressDialog.isVisible()) {
                                cancel(true);
                            }
                            fos.write(buffer, 0, reads);
                            read = read + reads;
                            // Progress is the copied share of the last 10 points: for 5 MB of a 10
                            // MB file, 0.5 * 100 * 0.1 = 5, so 90 + 5 = 95 is published; a value
                            // equal to the last one stored is not published again.
                            double progress = (double) read / (double) streamsize * 100.0 * progressWeight;
                            if (progressValue != (int) (mainWeight * 100.0F + progress)) {
                                publishProgress((int) (mainWeight * 100.0F + progress));
                            }
                        }
                        fos.close();
                        fis.close();
                        pfd.close();
                        // The encoded file in the app's output folder is removed once the streams
                        // are closed. The document copy is what remains. This runs only when the
                        // loop reached end of file; otherwise the task is cancelled.
                        if (reads > 0) {
                            // Cancelling rather than finishing means onCancelled resets state and
                            // the encoded file is kept.
                            cancel(false);
                        } else {
                            copyFile.delete();
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(LOG_TAG, "File not found.");
                        e.printStackTrace();
                        // Open and copy failures also cancel the task, so onCancelled resets state
                        // and the encoded file stays in place.
                        cancel(false);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "IO Exception.");
                        e.printStackTrace();
                        cancel(false);
                    }
                }
                long finish = System.currentTimeMillis();
                Log.e(LOG_TAG, "end copy file");
                Log.e(LOG_TAG, "size: " + streamsize + " bytes; it takes " + (finish - start) + "ms");
            }

            /**
             * Reached only when the task was not cancelled, so finishProduce follows a full copy.
             */
            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                finishProduce();
            }
        }
    }

    /**
     * Overrides encoder dimensions with reference sizes from the intent; a value of 0 or less on
     * either side falls back to the profile's own value, each side on its own. With refWidth 0,
     * refHeight 720 and a 1920x1080 profile, the encoder gets 1920x720.
     */
    public static class ProduceSizeHelper
    {
        public final int refWidth;
        public final int refHeight;

        public ProduceSizeHelper(int refWidth, int refHeight)
        {
            this.refWidth = refWidth;
            this.refHeight = refHeight;
        }

        public int getEncoderHeight(ProduceProfile profile)
        {
            return refHeight <= 0 ? profile.getHeight() : refHeight;
        }

        public int getEncoderWidth(ProduceProfile profile)
        {
            return refWidth <= 0 ? profile.getWidth() : refWidth;
        }
    }

    /**
     * Returns ProUtil's verdict for selectedProfile; when the profile is locked and the remote
     * flag enables rewarded ads on profile selection, it also starts loading a rewarded ad.
     */
    public final boolean isSelectedProfileAllowed() {
        final boolean isEnableRewardedAdOnSelectProfile = RemoteConfigHelper.getBoolean2("isEnableRewardedAdOnSelectProfile");
        final boolean isProfileAllowed = ProUtil.isProfileAllowed(selectedProfile);
        if (!isProfileAllowed && isEnableRewardedAdOnSelectProfile) {
            loadRewardedAd();
        }
        return isProfileAllowed;
    }

    public final void updateExportButtonVisibility() {
        // The export button shows only when in-app upgrades are enabled and is removed from layout
        // otherwise.
        int exportButtonVisibility = IapManager.isIapUpgradeEnabled() ? View.VISIBLE : View.GONE;
        findViewById(R.id.produce_panel_export).setVisibility(exportButtonVisibility);
    }

    public final void initAppCallback() {
        // The enable step is posted to the UI thread because finishProduce can run from background
        // callbacks.
        App.runOnUiThread(new ProduceEnableRunnable(this));
    }

    /**
     * Makes the output document for secondary storage: takes the custom tree Uri or else the
     * default one, finds the app's subfolder in it, creates a probe file to learn which storage
     * root the tree maps to, deletes it, then creates the real video/mp4 document and records its
     * file path in externalOutputFile. Any failed step logs and returns null.
     */
    public final Uri createOutputUri() {
        Uri uri = ProduceFiles.getCustomTreeUri();
        if (uri == null) {
            uri = ProduceFiles.getDefaultTreeUri();
        }
        if (uri == null) {
            return null;
        }

        androidx.documentfile.provider.DocumentFile pdrFolderPath = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, uri).findFile("PowerDirector");
        if (pdrFolderPath == null || !pdrFolderPath.isDirectory()) {
            Log.e(LOG_TAG, "pdrFolder is not Directory");
            return null;
        }
        // The probe name is built from System.nanoTime(); its raw path only serves
        // findInstalledRoot and the file is deleted right after.
        androidx.documentfile.provider.DocumentFile tmp = pdrFolderPath.createFile("*/*", System.nanoTime() + "tmp");
        if (!tmp.exists()) {
            Log.e(LOG_TAG, "tempFile create failed");
            return null;
        }
        String installedRootPath = findInstalledRoot(tmp);
        tmp.delete();
        if (TextUtils.isEmpty(installedRootPath)) {
            Log.e(LOG_TAG, "Can't find root path.");
            return null;
        }
        androidx.documentfile.provider.DocumentFile outputDocument = pdrFolderPath.createFile("video/mp4", outputFileName);
        // outputFileName is read back from the document's display name so later steps use the name
        // actually created.
        outputFileName = ProduceFiles.getDisplayName(outputDocument.getUri());
        String realPath = toRealPath(outputDocument, installedRootPath);
        if (TextUtils.isEmpty(realPath)) {
            Log.e(LOG_TAG, "parse to real path fail");
            // The new document is deleted when its path cannot be resolved, so a failed attempt
            // does not leave it behind.
            outputDocument.delete();
            return null;
        }
        externalOutputFile = new File(realPath);
        Log.e(LOG_TAG, externalOutputFile.getAbsolutePath() + " exists ? " + externalOutputFile.exists());
        return outputDocument.getUri();
    }

    public final void startLoadTask() {
        // A new cached thread pool is made for each call, so the load task does not wait behind
        // tasks on AsyncTask's default serial executor.
        new WaitForLoadTask(this).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Estimates output bytes from the timeline end time (in the microsecond units also used for
     * the watermark's end) times a per-resolution factor and a 1.2 margin, scaled by the ratio of
     * the chosen quality and frame rate bitrate to the MEDIUM 30 fps bitrate. At 1080 with equal
     * bitrates and 60,000,000 us, the result is 1.5 * 1.2 * 60,000,000 = 108,000,000.
     */
    public final long estimateOutputSize() {
        long totalTime = movie.getLatestEndTime();
        int oriVideoShortSide = selectedProfile.getShortSide();

        float sizeFactor;
        if (oriVideoShortSide == 2160) {
            sizeFactor = 6.0F;
        } else if (oriVideoShortSide == 1080) {
            sizeFactor = 1.5F;
        } else if (oriVideoShortSide == 720) {
            sizeFactor = 0.7F;
        } else {
            sizeFactor = 0.2F;
        }
        float safeFactor = 1.2F;

        // The float product is divided before it is multiplied, then truncated to long.
        return (long) (sizeFactor * safeFactor * totalTime
                / selectedProfile.getBitrate(ProduceDialogBase.DialogOption.MEDIUM, 30)
                * selectedProfile.getBitrate(videoQuality, frameRate.getFps()));
    }

    /**
     * Keeps a stored "true"/"false" setting in step with the remote tag: an empty setting takes
     * the tag when it is exactly "true" or "false" and otherwise becomes "false"; a stored setting
     * is replaced only by a different valid tag value. An empty or invalid tag therefore leaves
     * the last stored value in force.
     */
    public final boolean isNativeAdEnabled() {
        String settingNativeAdPanel = SettingsStore.getProduceNativeAdPanel(App.getContext());
        String configNativeAdPanel = TagContainerManager.getString("ADs_native_ad_produce_panel_is_show");

        if (StringUtils.isEmpty(settingNativeAdPanel)) {
            if (StringUtils.isEmpty(configNativeAdPanel) || (!configNativeAdPanel.equals("true") && !configNativeAdPanel.equals("false"))) {
                settingNativeAdPanel = "false";
            } else {
                settingNativeAdPanel = configNativeAdPanel;
            }
            SettingsStore.setProduceNativeAdPanel(App.getContext(), settingNativeAdPanel);
        } else {
            if (!StringUtils.isEmpty(configNativeAdPanel) && !settingNativeAdPanel.equals(configNativeAdPanel) && (configNativeAdPanel.equals("true") || configNativeAdPanel.equals("false"))) {
                settingNativeAdPanel = configNativeAdPanel;
                SettingsStore.setProduceNativeAdPanel(App.getContext(), settingNativeAdPanel);
            }
        }
        return settingNativeAdPanel.equals("true");
    }

    /**
     * Collects distinct ids used by valid clips: SKUs of particle and MediaClip2 clips on every
     * PiP track the device supports, then folder names of the transition and Fx effect folders
     * used by clips on the first track. Empty ids are skipped and each id appears once, in
     * first-seen order.
     */
    public final ArrayList<String> getUnpurchasedFolderIds() {
        ArrayList<String> folderIds = new ArrayList<>();
        // PiP track ids come from getPipId for indexes 0 up to the device's maximum PiP track
        // count.
        int[] pipIds = new int[DeviceCapabilityManager.getMaxPipTrackCount()];
        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            pipIds[i] = TimelineEditor.getPipId(i);
        }

        for (int pipId : pipIds) {
            int clipCount = movie.getEffectCount(pipId);
            for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
                TrackClip trackClip = movie.getEffect(pipId, clipIndex);
                MediaClip mediaClip = trackClip.getTimelineClip();
                if (mediaClip instanceof ParticleClip) {
                    if (trackClip.isValid()) {
                        String particleId = ((ParticleClip) mediaClip).getSku();
                        if (!StringUtils.isEmpty(particleId) && !folderIds.contains(particleId)) {
                            folderIds.add(particleId);
                        }
                    }
                } else if (mediaClip instanceof MediaClip2 && trackClip.isValid()) {
                    String watermarkId = ((MediaClip2) mediaClip).getSku();
                    if (!StringUtils.isEmpty(watermarkId) && !folderIds.contains(watermarkId)) {
                        folderIds.add(watermarkId);
                    }
                }
            }
        }
        // Only one track is scanned here, the one getFirstIndex returns.
        for (int trackId : new int[] {TimelineEditor.getFirstIndex()}) {
            int clipCount = movie.getEffectCount(trackId);
            for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
                TrackClip trackClip = movie.getEffect(trackId, clipIndex);
                MediaClip mediaClip = trackClip.getTimelineClip();
                if (mediaClip instanceof Clip && trackClip.isValid()) {
                    // Only each clip's incoming transition is looked at.
                    Transition transition = ((Clip) mediaClip).getInTransition();
                    if (transition != null) {
                        if (transition.effect != null && !StringUtils.isEmpty(transition.effect.getFolderId())) {
                            // Folder ids resolve through EffectManager under the "Transition"
                            // category, and the folder's name is what gets added.
                            EffectFolder folder = EffectManager.getFolder("Transition", transition.effect.getFolderId());
                            if (folder != null) {
                                String skuId = folder.name;
                                if (!StringUtils.isEmpty(skuId) && !folderIds.contains(skuId)) {
                                    folderIds.add(skuId);
                                }
                            }
                        }
                    }
                }
            }

            // A second pass over the same track gathers Fx effect folders from each clip's effect
            // list.
            for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
                TrackClip trackClip = movie.getEffect(trackId, clipIndex);
                MediaClip mediaClip = trackClip.getTimelineClip();
                if (mediaClip instanceof Clip && trackClip.isValid()) {
                    for (EffectWrapper effectWrapper : ((Clip) mediaClip).getEffects()) {
                        if (effectWrapper.effect != null && !StringUtils.isEmpty(effectWrapper.effect.getFolderId())) {
                            EffectFolder effectFolder = EffectManager.getFolder("Fx", effectWrapper.effect.getFolderId());
                            if (effectFolder != null) {
                                String folderFbId = effectFolder.name;
                                if (!StringUtils.isEmpty(folderFbId) && !folderIds.contains(folderFbId)) {
                                    folderIds.add(folderFbId);
                                }
                            }
                        }
                    }
                }
            }
        }
        return folderIds;
    }

    public final void finishActivity() {
        finish();
    }

    /**
     * Picks the serving order from the "InterstitialAdType" tag, creates the primary interstitial
     * and starts loading it with prepareProduceCallback; the backup unit and kind are only stored
     * here.
     */
    public final void initInterstitialAds()
    {
        if (isFacebookInterstitialFirst()) {
            interstitialUnitId = getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_INTERSTITIAL);
            backupInterstitialUnitId = getString(R.string.KEY_AD_MOB_UNIT_ID_INTERSTITIAL);
            interstitialKind = AdFactory.AdKind.FB_Interstitial;
            backupInterstitialKind = AdFactory.AdKind.AdMob_Interstitial;
        } else {
            backupInterstitialUnitId = getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_INTERSTITIAL);
            interstitialUnitId = getString(R.string.KEY_AD_MOB_UNIT_ID_INTERSTITIAL);
            backupInterstitialKind = AdFactory.AdKind.FB_Interstitial;
            interstitialKind = AdFactory.AdKind.AdMob_Interstitial;
        }
        interstitialAd = (NativeAdProvider) AdFactory.createInterstitial(interstitialKind);
        String deviceId = DeviceIdUtil.getDeviceId(App.getContext());
        // The ad gets the per-device project hash, or null when there is no movie.
        String projectIdHash = movie != null ? DeviceIdUtil.hash(new String[]{deviceId + movie.getProjectName()}) : null;
        interstitialAd.configureAd(this, interstitialUnitId, false, projectIdHash, new ConfigSourceAdapter());
        interstitialAd.loadAd(prepareProduceCallback);
    }

    public final void initBackButton()
    {
        findViewById(R.id.back_button).setOnClickListener(new ProduceActivityClickListener(this));
    }

    /**
     * Any exception while creating the controller is rethrown as IllegalStateException carrying
     * only its message, so the calling lifecycle step fails instead of continuing without an
     * encoder.
     */
    public final void initEncoder()
    {
        try
        {
            exportController = new ExportController();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Builds a fresh progress dialog and wires the shared listeners; showProgressDialog calls this
     * again so each production shows a new dialog instance.
     */
    public final void initProducePanel()
    {
        progressDialog = new AdProgressDialog();
        progressDialog.setCrossPromoMode(isCrossPromoMode);
        progressDialog.setListeners(resetClickListener, viewClickListener, dialogClickListener, dismissListener, itemListener);
    }

    /**
     * Builds a new confirm dialog titled with the app name; showProduceError rebuilds it before
     * each show.
     */
    public final void initErrorDialog()
    {
        errorDialog = new ConfirmDialog();
        errorDialog.setTitle(App.getResString(R.string.app_name));
        errorDialog.setButtons(
                new ProduceDismissClickListener(this),
                null, null,
                new ProduceDialogDismissListener(this)
        );
    }

    /**
     * Missing size extras default to 0, which ProduceSizeHelper treats as using the profile size;
     * the project is then opened asynchronously with a ProjectLoadCallback given the main handler.
     */
    public final void readIntentExtras()
    {
        Intent intent = getIntent();
        projectInfo = (ClipInfo) intent.getParcelableExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO");
        sizeHelper = new ProduceSizeHelper(
                intent.getIntExtra("com.torletro.powerdirector.EXTRA_REF_WIDTH", 0),
                intent.getIntExtra("com.torletro.powerdirector.EXTRA_REF_HEIGHT", 0)
        );
        ProjectManager.openProjectAsync(projectInfo, new ProjectLoadCallback(this, getMainHandler()));
    }

    /**
     * Builds four sharing panels and the export panel in a fixed order, all given the same profile
     * and folder lists and the project name, which is empty without a movie. The export panel also
     * goes into panelList, so it is collapsed, released and cleared with the others while
     * reporting to exportActionListener. Native ads load last.
     */
    public final void initPanels()
    {
        String projectName = movie == null ? "" : movie.getProjectName();
        panelList.add(new MovieProducePanel(this, R.id.produce_panel_movie, panelActionListener, profileList, folderList, projectName));
        panelList.add(new FacebookProduceDialog(this, R.id.produce_panel_facebook, panelActionListener, profileList, folderList, projectName));
        panelList.add(new YoutubePanel(this, R.id.produce_panel_youtube, panelActionListener, profileList, folderList, projectName));
        panelList.add(new SharePanel(this, R.id.produce_panel_share, panelActionListener, profileList, folderList, projectName));
        exportPanel = new ProduceDialog(this, R.id.produce_panel_export, exportActionListener, projectName);
        panelList.add(exportPanel);
        updateExportButtonVisibility();

        loadNativeAd(firstNativeAd, secondNativeAd);
    }

    public final void initNativeAds()
    {
        // The remote ad type sets the order: "AdMob" puts the AdMob ad first and FacebookNativeAd
        // second, any other value reverses them.
        String adType = TagContainerManager.getString("ADs_ad_type_produce_panel_native");
        if (!StringUtils.isEmpty(adType) && adType.equals("AdMob")) {
            firstNativeAd = new AdMobAd();
            firstNativeAd.init(null, getString(R.string.KEY_AD_MOB_UNIT_ID_PRODUCE_PANEL_NATIVE), false,
                    new ConfigSourceAdapter());
            secondNativeAd = new FacebookNativeAd();
            secondNativeAd.init(null, getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_PANEL_NATIVE), false,
                    new ConfigSourceAdapter());
        } else {
            firstNativeAd = new FacebookNativeAd();
            firstNativeAd.init(null, getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_PANEL_NATIVE), false,
                    new ConfigSourceAdapter());
            secondNativeAd = new AdMobAd();
            secondNativeAd.init(null, getString(R.string.KEY_AD_MOB_UNIT_ID_PRODUCE_PANEL_NATIVE), false,
                    new ConfigSourceAdapter());
        }
        // not pro user and network is connected and native ad is enabled
        if (!ProUtil.canUseProFeatures() && NetworkUtils.isNetworkAvailable(getApplicationContext())
                && isNativeAdEnabled()) {
            // Only the first ad is preloaded, and only for non-pro users with a network and native
            // ads enabled.
            firstNativeAd.preloadAd(null, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 100 is the share chooser from shareVideo; whatever the result, the user is
        // told to check notifications, the pending share is dropped, and the base class is not
        // called.
        if (100 == requestCode)
        {
            App.showShortToast(R.string.check_notification_center_for_progress);
            pendingSharePanel = null;
            pendingShareUri = null;
            return;
        }
        // For request code 610 the settings dialog, if still present, takes the returned Uri only
        // when it is a storage root off primary storage; otherwise, or when the result is not OK,
        // the earlier location is applied. data is read only for RESULT_OK.
        if (610 == requestCode) {
            ProduceSettingsDialog produceSettingsDialog = (ProduceSettingsDialog)
                    findFragment("ProduceSettingsDialogFragment");
            if (produceSettingsDialog != null) {
                if (resultCode == RESULT_OK) {
                    if (ProduceFiles.isRootUri(data.getData()) && !ProduceFiles.isPrimaryStorageUri(data.getData())) {
                        produceSettingsDialog.setCustomUri(data.getData());
                    } else {
                        produceSettingsDialog.applyPendingLocation();
                        App.showMessage(getResources().getString(R.string.external_output_path_error));
                    }
                } else {
                    produceSettingsDialog.applyPendingLocation();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce);
        createTime = System.currentTimeMillis();
        cloudClient = CloudClient2.getInstance(this);
        panelScrollView = (ProducePanelScrollView) findViewById(R.id.produce_panel_scrollview);
        // A fresh start clears the stored in-progress flag; after recreation it is kept so
        // showTerminatedDialog can report the interrupted production.
        if (savedInstanceState == null)
        {
            produceState.setProductionInProgress(false);
        }

        // All init steps run before the load task starts.
        initInterstitialAds();
        initBackButton();
        initWakeLock();
        initProducePanel();
        initErrorDialog();
        initEncoder();
        initNativeAds();
        initCopyrightHelper();

        startLoadTask();
    }

    @Override
    public void onDestroy()
    {
        // Releases the cloud client, encoder, every panel and the interstitial, then drops the
        // panels and the movie; a rewarded ad preload starts as the last step.
        super.onDestroy();
        if (cloudClient != null) {
            cloudClient.release();
            cloudClient = null;
        }
        if (exportController != null) {
            exportController.release();
            exportController = null;
        }
        for (ProduceDialogBase panel : panelList)
        {
            panel.release();
        }
        AdController ad = interstitialAd;
        if (ad != null) {
            ad.destroy();
            interstitialAd = null;
        }
        panelList.clear();
        movie = null;
        preloadRewardedAd();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // While producing, the wake lock is released on pause and taken again in onResume, so the
        // screen is held on only while this screen is in front.
        if (produceState.isProductionInProgress())
            setScreenWakeLock(false);
        BaseOptionsDialog dialog = copyrightDialog;
        if (dialog != null) {
            // The dismiss listener is removed first so dismissing the reminder here does not run
            // its dismiss handling.
            dialog.setOnDismissListener((DialogInterface.OnDismissListener) null);
            copyrightDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before the base restore: any restored progress dialog is dismissed and, if the
        // stored flag says production was running, a terminated notice is shown; isRestoreState
        // then makes onResume check for missing files.
        showTerminatedDialog(savedInstanceState);
        isRestoreState = true;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A failure that arrived while paused is shown now and then cleared.
        ErrorHandler.ErrorInfo error = pendingError;
        if (error != null) {
            showProduceError(error);
            pendingError = null;
        }

        if (produceState.isProductionInProgress())
            setScreenWakeLock(true);
        if (isRestoreState) {
            showMissingFilesDialog(movie);
        }
    }

    public final void initWakeLock()
    {
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on at least dimmed, ACQUIRE_CAUSES_WAKEUP turns it
        // on when acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
        wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE,
                LOG_TAG);
    }

    /**
     * Fills profileList with the supported profiles of the family matching the movie's selection
     * index (1 landscape 4:3, 2 portrait 16:9, 3 portrait 4:3, 4 square, anything else landscape
     * 16:9), selects the first, then adds every ProduceFiles folder and selects the first as
     * outputFolder. Entries are appended, so a second call duplicates them; without a movie
     * nothing is loaded.
     */
    public final void loadProfiles()
    {
        TimelineEditor editor = movie;
        if (editor == null)
        {
            Log.e(LOG_TAG, "Movie is null, please investigate this issue");
            return;
        }
        int aspectRatio = editor.getSelectionIndex();
        if (aspectRatio == 1) {
            for (Landscape43Profile landscape43Profile : Landscape43Profile.values()) {
                if (isProfileSupported(landscape43Profile)) {
                    profileList.add(landscape43Profile);
                }
            }
        } else if (aspectRatio == 2) {
            for (Portrait169Profile portrait169Profile : Portrait169Profile.values()) {
                if (isProfileSupported(portrait169Profile)) {
                    profileList.add(portrait169Profile);
                }
            }
        } else if (aspectRatio == 3) {
            for (Portrait43Profile portrait43 : Portrait43Profile.values()) {
                if (isProfileSupported(portrait43)) {
                    profileList.add(portrait43);
                }
            }
        } else if (aspectRatio == 4) {
            for (SquareProfile squareProfile : SquareProfile.values()) {
                if (isProfileSupported(squareProfile)) {
                    profileList.add(squareProfile);
                }
            }
        } else {
            for (Landscape169Profile landscape169Profile : Landscape169Profile.values()) {
                if (isProfileSupported(landscape169Profile)) {
                    profileList.add(landscape169Profile);
                }
            }
        }
        // Entries follow enum order, so the first supported profile is the default; with none,
        // selectedProfile keeps its earlier value.
        if (profileList.size() > 0) {
            selectedProfile = profileList.get(0);
        }

        for (ProduceFiles produceFile : ProduceFiles.values()) {
            folderList.add(produceFile);
        }

        if (folderList.size() > 0) {
            selectedFolder = folderList.get(0);
            outputFolder = selectedFolder.getFolder();
        }
    }

    public final void initCopyrightHelper()
    {
        copyrightHelper = new CopyrightHelper(this);
    }

    public boolean isFacebookInterstitialFirst() {
        TagContainerManager.getString("rdtest");
        // We use "InterstitialAdType" setting to see which interstitial ad we should access first.
        String value = TagContainerManager.getString("InterstitialAdType");
        // A null or empty tag means FacebookNativeAd's interstitial first; any other value does
        // only when it is exactly "FacebookAd".
        if (value == null) {
            return true;
        } else if ("".equals(value)) {
            return true;
        } else {
            return "FacebookAd".equals(value);
        }
    }

    public final boolean isExternalStorageSelected()
    {
        // True only when secondary storage is present and the selected folder sits on it;
        // selectedFolder must already be set.
        return ProduceFiles.isSecondaryStorageAvailable() && selectedFolder.getStorageId() == ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getStorageId();
    }

    public final void preloadDialogAd() {
        // pro user, cross promotion, does not have network don't preload dialog ad
        if (ProUtil.canUseProFeatures() ||
                isCrossPromoMode ||
                getApplicationContext() == null ||
                !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Returns early for pro users, cross promotion mode, a missing context or no network.
            return;
        }

        // preload server ad unit, otherwise fall back to the default ad unit
        boolean isPreloadServerUnit = AdPreloader.preloadAd("ADs_type_setting_produce_dialog", false, null);
        // A preloaded server unit ends the method; only otherwise is a default unit preloaded.
        if (isPreloadServerUnit) {
            return;
        }
        ConfigSourceAdapter configProvider = new ConfigSourceAdapter();
        Log.d(LOG_TAG, "preload  produce dialog nativeAd from default native Ad.");
        // The default unit comes from AdMob when shouldBlockFbAd is true, else from
        // FacebookNativeAd; neither preload is given a load callback.
        if (AdPreloader.shouldBlockFbAd()) {
            AdMobAd adMobAd = new AdMobAd();
            adMobAd.init(null, getString(R.string.KEY_AD_MOB_UNIT_ID_PRODUCE_DIALOG_NATIVE), false, configProvider);
            adMobAd.preloadAd((AdController.LoadCallback) null, 0);
        } else {
            FacebookNativeAd adFbNative = new FacebookNativeAd();
            adFbNative.init(null, getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_DIALOG_NATIVE), false, configProvider);
            adFbNative.preloadAd((AdController.LoadCallback) null, 0);
        }
    }

    public final void refreshAdFreeState() {
        // Refreshes the cross promotion flag that preloadDialogAd and initProducePanel read.
        isCrossPromoMode = PromotionFacade.getCrossPromotion().shouldShowCrossPromote();
    }

    public final void animateNativeAdView()
    {
        ViewGroup producePanels = (ViewGroup) findViewById(R.id.produce_panels);
        if (producePanels == null)
            return;

        // Nothing happens when the panels container is missing or the ad view is not attached;
        // otherwise a width animation to 0 runs with AdViewRemover as its listener.
        View nativeAdView = nativeAdLayout;
        if (nativeAdView != null && nativeAdView instanceof NativeAdLayout && nativeAdView.getParent() != null) {
            ViewAnimations.animateWidthWithDurationListener(nativeAdView, 0, nativeAdView.getHeight() / 2,
                    new AdViewRemover(this, producePanels, nativeAdView), null);
        }
    }

    public final void saveProjectIfNeeded()
    {
        // No watermark
        if (movie != null && ProUtil.canUseProFeatures())
        {
            // Only for pro users with a movie: when appendEffect accepts watermarkClip on the last
            // track, addEffectToTrack is called with it, and trimTracks runs in either case.
            if (movie.appendEffect(TimelineEditor.getLastTrackIndex(), watermarkClip))
            {
                movie.addEffectToTrack(TimelineEditor.getLastTrackIndex(), watermarkClip);
            }
            movie.trimTracks();
        }
    }

    public final void onSaveRequested()
    {
        // Non-pro users get the watermark added; pro users go through saveProjectIfNeeded instead.
        if (!ProUtil.canUseProFeatures()) {
            addWatermark();
        } else {
            saveProjectIfNeeded();
        }
    }

    public final void addWatermark()
    {
        // Places a watermark image over the whole timeline on the last track for non-pro users.
        // The 360p profile uses the B specs and every other profile the A specs, and the movie's
        // selection index picks square (4), portrait (2) or landscape (anything else).
        if (movie != null && !ProUtil.canUseProFeatures())
        {
            long totalTime = movie.getLatestEndTime();
            // The track clip is made once: later calls reuse it with its first begin and end
            // times, while its media clip is replaced on every call.
            if (watermarkClip == null) {
                watermarkClip = new TrackClip();
                watermarkClip.setBeginUs(0L);
                watermarkClip.setEndUs(totalTime);
            }
            ProUtil.WaterMarkSpec waterMarkSpec;
            if (selectedProfile.getId() == R.id.produce_profile_360p) {
                if (movie.getSelectionIndex() == 4) {
                    waterMarkSpec = ProUtil.WaterMarkSpec.SQUARE_B;
                } else if (movie.getSelectionIndex() == 2) {
                    waterMarkSpec = ProUtil.WaterMarkSpec.PORTRAIT_B;
                } else {
                    waterMarkSpec = ProUtil.WaterMarkSpec.LANDSCAPE_B;
                }
            } else if (movie.getSelectionIndex() == 4) {
                waterMarkSpec = ProUtil.WaterMarkSpec.SQUARE_A;
            } else if (movie.getSelectionIndex() == 2) {
                waterMarkSpec = ProUtil.WaterMarkSpec.PORTRAIT_A;
            } else {
                waterMarkSpec = ProUtil.WaterMarkSpec.LANDSCAPE_A;
            }

            Size watermarkImageSize = waterMarkSpec.imageSize;
            // The image is a drawable Uri, and its position and size are ratios of the frame taken
            // from the spec.
            MediaClip2 mediaClip2 = new MediaClip2(
                    "drawable://" + waterMarkSpec.imageName,
                    null,
                    watermarkImageSize.width,
                    watermarkImageSize.height,
                    0,
                    waterMarkSpec.getLogoLeftRatio(),
                    waterMarkSpec.getLogoTopRatio(),
                    waterMarkSpec.getLogoWidthRatio(),
                    waterMarkSpec.getLogoHeightRatio(),
                    null);
            mediaClip2.setInTimeUs(0L);
            mediaClip2.setOutTimeUs(totalTime);
            mediaClip2.setOriginalDuration(-1L);
            // Opacity comes from ProUtil's alpha setting.
            mediaClip2.setOpacity(ProUtil.getAlphaConfig());
            watermarkClip.setTimelineClip(mediaClip2);
            // If appendEffect does not accept the clip, the main track is ensured and the clip is
            // inserted into the last track at index -1.
            if (!movie.appendEffect(TimelineEditor.getLastTrackIndex(), watermarkClip)) {
                movie.ensureMainTrack();
                movie.insertEffect(TimelineEditor.getLastTrackIndex(), -1, watermarkClip);
            }
        }
    }

    public final void releaseEncoder(boolean bForceReset)
    {
        // Does nothing before initEncoder has run or after onDestroy. Otherwise it clears the
        // in-progress flag and cancels the encode; with bForceReset the controller is also
        // released and rebuilt.
        if (exportController == null)
            return;
        produceState.setProductionInProgress(false);
        exportController.cancel();
        if (bForceReset)
        {
            exportController.release();
            exportController = null;
            initEncoder();
        }
    }

    public final String uniqueOutputName(String filename)
    {
        // Appends .mp4 and steps the suffix until no entry of that name exists in outputFolder.
        // For "Trip" with Trip.mp4 and Trip_(1).mp4 present, the first step gives Trip_(1).mp4 and
        // the second Trip_(2).mp4.
        filename += ".mp4";
        File file = new File(outputFolder, filename);
        while (file.exists())
        {
            filename = incrementFileSuffix(filename);
            file = new File(outputFolder, filename);
        }

        return filename;
    }

    public final String incrementFileSuffix(String fileName)
    {
        String newName = null;
        Matcher matcher = OUTPUT_NAME_PATTERN.matcher(fileName);
        // A name with a _(N) suffix gets N + 1 and keeps its own extension; any other name becomes
        // the part before the last dot plus "_(1).mp4", so it must contain a dot.
        if (matcher.find() && matcher.groupCount() == 3)
        {
            try
            {
                // Digits too large for int throw NumberFormatException and fall through to the
                // "_(1)" form: "Clip_(99999999999).mp4" becomes "Clip_(99999999999)_(1).mp4".
                int version = Integer.valueOf(matcher.group(2)).intValue() + 1;
                newName = matcher.group(1) + version + matcher.group(3);
            }
            catch (NumberFormatException e)
            {
                Log.e(LOG_TAG, e.toString());
            }
        }

        if (newName == null)
        {
            String base = fileName.substring(0, fileName.lastIndexOf("."));
            newName = base + "_(1).mp4";
        }

        return newName;
    }

    @Override
    public String getRewardedAdUnitId()
    {
        // A remotely configured rewarded unit wins; an empty one falls back to the bundled
        // resource id.
        String rewardedAdUnitId = RemoteConfigHelper.getString2("admob_mediation_rewarded_video_unit_id_select_profile");
        if (StringUtils.isEmpty(rewardedAdUnitId)) {
            return getString(R.string.KEY_AD_MOB_REWARDED_UNIT_ID_CONTENT_PACK);
        } else {
            return rewardedAdUnitId;
        }
    }

    @Override
    public Set<String> getRewardedAdFragmentTags() {
        // The tags are those of the progress dialog and the missing files dialog shown by this
        // class.
        return new HashSet<>(Arrays.asList(new String[]{"FragmentTagVideoProduce", "c.c.p.p.tag.FilesMissing"}));
    }

    public final void resetProgress(boolean clearMessage)
    {
        // The dialog reset is posted to the UI thread, while progressValue is cleared at once on
        // the calling thread.
        App.runOnUiThread(new ProduceResetRunnable(this, clearMessage));
        progressValue = 0;
    }

    public final void setScreenWakeLock(boolean lock)
    {
        if (lock)
        {
            // isHeld is checked so repeated calls neither acquire twice nor release an unheld
            // lock; a SecurityException from either is only logged.
            if (!wakeLock.isHeld())
            {
                Log.w(LOG_TAG, "acquire - screen wake lock");
                try
                {
                    wakeLock.acquire();
                }
                catch (SecurityException e)
                {
                    Log.e(LOG_TAG, e.toString());
                }
            }
        }
        else
        {
            if (wakeLock.isHeld())
            {
                Log.w(LOG_TAG, "release - screen wake lock");
                try
                {
                    wakeLock.release();
                }
                catch (SecurityException e)
                {
                    Log.e(LOG_TAG, e.toString());
                }
            }
        }
    }

    public final AsyncCallback wrapAdCallback(AsyncCallback callback) {
        // Wraps the callback in the app.produce ProduceCallback, not the inner listener class of
        // the same name.
        return new app.produce.ProduceCallback(this, callback);
    }

    /**
     * Shows a cross promotion dialog or an interstitial ad depending on the produce counter.
     * @return true if a dialog or an ad has been shown
     */
    public final boolean showInterstitialIfNeeded(AsyncCallback callback, String placement) {
        // Both counters are raised on every call for non-pro users, but only the ad counter drives
        // the schedule below.
        if (!ProUtil.canUseProFeatures()) {
            int produceCount = produceState.getProducedCount();
            int adCounter = produceState.getProducedCountForAd();
            // Debug builds can override the ad counter from the first line of counter.txt under
            // external storage; text that does not parse keeps the stored value.
            if (App.isDebugBuild()) {
                File counterFile = new File(Environment.getExternalStorageDirectory(),
                        "torletro" + File.separator + "counter.txt");
                if (counterFile.isFile()) {
                    List<String> lines = FileUtils.readLines(counterFile);
                    if (lines.size() > 0) {
                        String line = lines.get(0);
                        try {
                            adCounter = Integer.parseInt(line);
                            Log.i(LOG_TAG, "[Counter] Parse [" + line + "] to Integer: " + adCounter);
                        } catch (NumberFormatException e) {
                            Log.e(LOG_TAG, "[Counter] Cannot parse [" + line + " to Integer.", e);
                        }
                    }
                }
            }
            produceState.setProducedCount(produceCount + 1);
            int counter = adCounter + 1;
            produceState.setProducedCountForAd(counter);
            long forceIapDelay = TagContainerManager.getLong("ADs_ProduceInstitial_ForceIAPDelay");
            long crossPromotionSpan = TagContainerManager.getLong("ADs_ProduceInstitial_CrossPromotionSpan");
            long interstitialSpan = TagContainerManager.getLong("ADs_ProduceInstitial_InsterstitialSpan");
            long iapSpan = TagContainerManager.getLong("ADs_ProduceInstitial_IAPSpan");
            long crossPromotionLoop = TagContainerManager.getLong("ADs_ProduceInstitial_CrossPromotionLoop");
            // With interstitial and IAP spans both unset, defaults apply: 2 interstitial, 1 cross
            // promotion, 1 IAP and no delay. crossPromotionLoop keeps its read value, so with it
            // at 0 the period is 0 and cross promotion is never chosen.
            if (interstitialSpan + iapSpan == 0L) {
                interstitialSpan = 2L;
                crossPromotionSpan = 1L;
                iapSpan = 1L;
                forceIapDelay = 0L;
            }
            // After the cross promotion loops are done, only interstitial and IAP spans remain.
            long promotionPeriod = forceIapDelay + (crossPromotionSpan + interstitialSpan + iapSpan) * crossPromotionLoop;
            int position;
            // Past the period, position counts from its end and the delay and cross promotion span
            // drop out. With delay 0, spans 1, 2, 1 and one loop the period is 4, so counter 6
            // becomes position 2.
            if (promotionPeriod < (long) counter) {
                position = (int) ((long) counter - promotionPeriod);
                forceIapDelay = 0L;
                crossPromotionSpan = 0L;
            } else {
                position = counter;
            }
            if (crossPromotionSpan != 0L) {
                long pos = position;
                // After the delay, each cycle of cross, interstitial and IAP slots starts with
                // crossPromotionSpan cross slots. With delay 0 and spans 1, 2, 1, positions 1, 5
                // and 9 hit them: (1 - 0 - 1) % 4 = 0 < 1.
                if (pos > forceIapDelay && (pos - forceIapDelay - 1L) % (interstitialSpan + iapSpan + crossPromotionSpan) < crossPromotionSpan) {
                    ArrayList<String> promotions = CrossPromotionUtil.getPromotionList();
                    if (promotions.size() > 0) {
                        // Each step takes the first name off the list; known apps are put back at
                        // the end, unknown names are dropped from the working list. The first
                        // known app not yet installed gets a promotion dialog, and only then is
                        // the rotated list saved and true returned.
                        for (int i = 0; i < promotions.size(); i++) {
                            String productName = promotions.remove(0);
                            PromotionFacade.PromotionApp product;
                            if ("U".equals(productName)) {
                                product = PromotionFacade.PromotionApp.U;
                            } else if ("U_SCANNER".equals(productName)) {
                                product = PromotionFacade.PromotionApp.U_SCANNER;
                            } else if ("ACD".equals(productName)) {
                                product = PromotionFacade.PromotionApp.ACTION_DIRECTOR;
                            } else if ("PHD".equals(productName)) {
                                product = PromotionFacade.PromotionApp.PHOTO_DIRECTOR;
                            } else {
                                product = null;
                            }
                            if (product != null) {
                                if (!product.isInstalled()) {
                                    PromotionDialog promotionDialog = PromotionDialog.newInstance(productName);
                                    promotionDialog.setListener(new ActionClickListener(this, callback));
                                    promotionDialog.show(getFragmentManager(), "Promote" + productName);
                                    promotions.add(productName);
                                    CrossPromotionUtil.setPromotionList(promotions);
                                    return true;
                                }
                                promotions.add(productName);
                            }
                        }
                    }
                    // When no promotion dialog was shown the ad counter moves one more, so the
                    // next call lands one position further.
                    produceState.setProducedCountForAd(counter + 1);
                }
            }
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                long pos = position;
                // The interstitial covers positions whose cycle offset is below the interstitial
                // plus cross span, so a cross slot that showed nothing still falls to the
                // interstitial here; the remaining IAP positions return false and requestUnlock
                // shows the upgrade dialog.
                if (pos > forceIapDelay && (pos - forceIapDelay - 1L) % (iapSpan + interstitialSpan + crossPromotionSpan) < interstitialSpan + crossPromotionSpan) {
                    AdController ad = interstitialAd;
                    // Without an interstitial object a new one is created and loaded, and false is
                    // returned so the caller falls back to the upgrade dialog this time.
                    if (ad == null) {
                        interstitialAd = (NativeAdProvider) AdFactory.createInterstitial(interstitialKind);
                        String deviceId = DeviceIdUtil.getDeviceId(App.getContext());
                        String projectIdHash = movie != null ? DeviceIdUtil.hash(new String[]{deviceId + movie.getProjectName()}) : null;
                        interstitialAd.configureAd(this, interstitialUnitId, false, projectIdHash, new ConfigSourceAdapter());
                        interstitialAd.loadAd(prepareProduceCallback);
                        return false;
                    }
                    ad.setShowCallback(new ProduceAdCallback(this, callback, placement));
                    NativeAdProvider interstitial = interstitialAd;
                    // A loaded interstitial is shown; otherwise the upgrade dialog for ad content
                    // appears in its place, and either way true tells requestUnlock not to show
                    // another dialog.
                    if (interstitial != null && interstitial.isReady()) {
                        interstitialAd.show();
                    } else {
                        showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.AD, wrapAdCallback(callback), placement, null);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final void onExportRequested(ProduceDialogBase panel)
    {
        TextView editFilename = (TextView) findViewById(R.id.edit_filename);
        // An empty file name field stops the export with a toast.
        if (StringUtils.isEmpty(editFilename.getText().toString())) {
            App.showShortToast(R.string.project_name_empty);
            return;
        }
        // The base name joins the sanitized field text, panel type, quality and frame rate, for
        // example "Trip_Movie_HIGH_FR30" with placeholder type and option names.
        String fileName = StringUtils.sanitize(editFilename.getText().toString()) + "_" + panel.getTypeName() + "_" + videoQuality.name() + "_" + frameRate.name();
        // An existing outputFile whose name already starts with this base is kept, so repeated
        // exports in one session reuse the suffix chosen before.
        if (outputFile == null || !outputFile.getName().startsWith(fileName)) {
            outputFileName = uniqueOutputName(fileName);
            outputFile = new File(outputFolder, outputFileName);
        }
        // Skip files left from earlier sessions and directories with the same name
        while (outputFile.exists() && (outputFile.isFile() && outputFile.lastModified() < createTime || outputFile.isDirectory())) {
            // Each step raises the suffix by one until the name is free or belongs to a file made
            // during this session.
            outputFileName = incrementFileSuffix(outputFileName);
            outputFile = new File(outputFolder, outputFileName);
        }
        // Secondary storage needs the output document created first; failure ends the export with
        // a log entry.
        if (isExternalStorageSelected()) {
            outputDocUri = createOutputUri();
            if (outputDocUri == null) {
                Log.e(LOG_TAG, "create output file doc uri failed");
                return;
            }
        }

        Runnable saveAction = new ExportStartRunnable(this, panel);
        CopyrightHelper.ReminderType config = null;
        if (panel instanceof FacebookProduceDialog) {
            config = CopyrightHelper.ReminderType.FACEBOOK_COPYRIGHT_AFTER_SHARE;
        } else if (panel instanceof YoutubePanel) {
            config = CopyrightHelper.ReminderType.YOUTUBE_COPYRIGHT_AFTER_SHARE;
        }

        // A reminder that is due but cannot be shown because the activity cannot show dialogs
        // means the save action is neither shown nor run.
        if (config != null && config.shouldShow()) {
            if (isActiveForAds()) {
                copyrightDialog = copyrightHelper.showReminder(config, getFragmentManager(), saveAction);
            }
        } else
            saveAction.run();
    }

    /**
     * For each storage root, swaps the third slash-separated segment of the document's raw path
     * for the root's third segment and returns that segment when the rewritten path exists. For
     * raw path /storage/AAAA/Movies/x.tmp and root /storage/BBBB it tests
     * /storage/BBBB/Movies/x.tmp and returns "BBBB"; null when no root matches.
     */
    public final String findInstalledRoot(androidx.documentfile.provider.DocumentFile outputDocument) {
        String bytePath = ProduceFiles.getRawPath(outputDocument.getUri());
        List<String> paths = ProduceFiles.getStorageRoots();
        for (int i = 0; i < paths.size(); i++) {
            String[] bytePaths = bytePath.split("/");
            String[] externalRoots = paths.get(i).split("/");
            if (bytePaths.length >= 3 && externalRoots.length >= 3) {
                String realPath = bytePath.replace(bytePaths[2], externalRoots[2]);
                if (new File(realPath).exists()) {
                    return externalRoots[2];
                }
            }
        }
        return null;
    }

    /**
     * Applies the same segment swap with a known root; paths with fewer than three segments give
     * null.
     */
    public final String toRealPath(androidx.documentfile.provider.DocumentFile outputDocument, String installPath) {
        String bytePath = ProduceFiles.getRawPath(outputDocument.getUri());
        String[] strip = bytePath.split("/");
        if (strip.length >= 3) {
            return bytePath.replace(strip[2], installPath);
        }
        return null;
    }

    public final void runPanelAction(ProduceDialogBase panel)
    {
        // The panel action is posted to the UI thread because callers include background
        // completion paths.
        App.runOnUiThread(new ProduceTaskRunnable(this, panel));
    }

    public final void produceMovie(ProduceCallback callback) {
        // A new produce drops any pending share first.
        pendingSharePanel = null;
        pendingShareUri = null;
        if (outputFolder == null) {
            return;
        }
        TimelineEditor editor = movie;
        if (editor == null) {
            return;
        }

        // Zero or negative length stops with a toast before any gate runs.
        if (editor.getLatestEndTime() <= 0L) {
            App.showShortToast(R.string.cannot_produce_movie_length_0);
            return;
        }

        final boolean isEnableRewardedAdOnSelectProfile = RemoteConfigHelper.getBoolean2("isEnableRewardedAdOnSelectProfile");
        final boolean isProfileAllowed = isSelectedProfileAllowed();
        boolean needsPurchase = false;
        // When rewarded ads for profile selection are on, a locked profile does not stop here and
        // the size and purchase checks still run.
        if (!isProfileAllowed && !isEnableRewardedAdOnSelectProfile) {
            String deviceId = DeviceIdUtil.getDeviceId(App.getContext());
            String projectIdHash = movie != null ? DeviceIdUtil.hash(new String[]{deviceId + movie.getProjectName()}) : null;
            requestUnlock(ContentTypeFragment.ContentType.FHD_UHD, wrapAdCallback(null), "From_Produce", projectIdHash);
            return;
        }

        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        // Only PurchaseGateRunnable receives the start task; the size reminder is given the
        // required space and purchase data but not this task.
        StartProduceTask startTask = new StartProduceTask(this, callback);
        ArrayList<String> folderIds = new ArrayList<>();
        String checkPurchase = TagContainerManager.getString("isCheckPurchaseAfterProduce");
        if (!StringUtils.isEmpty(checkPurchase) && checkPurchase.equals("true")) {
            folderIds = getUnpurchasedFolderIds();
            for (String folderId : folderIds) {
                // needsPurchase becomes true if any listed id is locked; the purchase ids are
                // gathered only when the remote "isCheckPurchaseAfterProduce" flag is "true".
                if (isItemLocked(folderId)) {
                    needsPurchase = true;
                }
            }
        }
        // Keep 100 MB free in addition to the estimated output size
        long requiredSpace = estimateOutputSize() + 104857600L;
        // The free space check includes the 100 MB reserve, so equal values still count as too
        // little.
        if (requiredSpace >= StorageUtils.getAvailableSpace(outputFolder.getAbsolutePath())) {
            ProduceSizeReminder reminder = new ProduceSizeReminder(this, requiredSpace, needsPurchase, folderIds);
            // The reminder is posted 50 ms later when dialogs cannot be shown now, otherwise at
            // once.
            if (!isActiveForAds()) {
                getMainHandler().postDelayed(reminder, 50L);
            } else {
                getMainHandler().post(reminder);
            }
        } else {
            getMainHandler().post(new PurchaseGateRunnable(this, needsPurchase, folderIds, startTask));
        }
    }

    public final void shareVideo(Uri videoUri, ProduceDialogBase panel)
    {
        // Builds an ACTION_SEND intent for the video; panels that limit packages pin it to an
        // allowed ACTION_SEND activity or show a not-found toast and stop, and the chooser is
        // started with request code 100 for onActivityResult.
        PackageManager pManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);

        boolean ok = true;
        if (panel instanceof ProduceDialogBase.ExternalPackageChecker)
        {
            ProduceDialogBase.ExternalPackageChecker checker = (ProduceDialogBase.ExternalPackageChecker) panel;
            if (checker.isPackageLimited())
            {
                Log.i(LOG_TAG, "Limit on package names");
                boolean isMatched = false;
                List<ResolveInfo> matches = pManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                // The loop stops at the first ACTION_SEND match whose package the panel allows.
                for (int i = 0; !isMatched && i < matches.size(); ++i)
                {
                    ResolveInfo info = matches.get(i);
                    // GET_RESOLVED_FILTER makes the matching filter available in info.filter,
                    // which is why it is tested here.
                    boolean isActionSend = info != null && info.filter != null && info.filter.hasAction(Intent.ACTION_SEND);
                    if (isActionSend)
                    {
                        String pName = info.activityInfo.packageName;
                        if (checker.isPackageAllowed(pName))
                        {
                            Log.i(LOG_TAG, "Share by " + pName);
                            intent.setPackage(pName);
                            isMatched = true;
                        }
                    }
                }

                // Check if pre-defined package name is found
                if (!isMatched)
                {
                    if (panel instanceof FacebookProduceDialog)
                    {
                        // Tablets get the "not found on this device" wording.
                        if (StorageUtils.isTablet(App.getContext()))
                            App.showShortToast(R.string.package_fb_is_not_found_on_this_device);
                        else
                            App.showShortToast(R.string.package_fb_is_not_found);
                    }
                    else if (panel instanceof YoutubePanel)
                    {
                        if (StorageUtils.isTablet(App.getContext()))
                            App.showShortToast(R.string.package_youtube_is_not_found_on_this_device);
                        else
                            App.showShortToast(R.string.package_youtube_is_not_found);
                    }
                    else
                    {
                        App.showShortToast(R.string.specified_package_is_not_found);
                    }
                    ok = false;
                }
            }
            else
                Log.d(LOG_TAG, "Show all sharable intents");
        }

        if (ok) {
            try {
                Map<String, String> params = new HashMap<>();
                // The analytics share label names the panel type, with More_Options for every
                // other panel.
                if (panel instanceof FacebookProduceDialog) {
                    params.put("share", "Facebook");
                } else if (panel instanceof YoutubePanel) {
                    params.put("share", "YouTube");
                } else {
                    params.put("share", "More_Options");
                }
                FlurryAnalytics.logEventWithParams("ShareVideo", params);
                startActivityForResult(
                        Intent.createChooser(intent, App.getResString(R.string.produce_panel_share_intent_title)),
                        100);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "Exception in shareVideo : " + e.toString());
            }
        }
    }

    public final void scanOutputFile(MediaScannerConnection.OnScanCompletedListener listener) {
        if (isExternalStorageSelected()) {
            // The listener fires when the scan ends; the path matches the storage choice used by
            // finishProduce.
            MediaScannerConnection.scanFile(this, new String[]{externalOutputFile.getAbsolutePath()}, new String[]{"video/mp4"}, listener);
        } else {
            MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()}, new String[]{"video/mp4"}, listener);
        }
    }

    public final void showMissingFilesDialog(TimelineEditor editor)
    {
        if (editor == null)
            return;

        // Returning before isRestoreState is cleared means a later onResume tries again.
        if (!isActiveForAds())
            return;

        isRestoreState = false;
        ArrayList<String> missingFiles = editor.getMissingFiles();
        if (missingFiles.isEmpty())
            return;

        ConfirmDialog fileMissingDlg = new ConfirmDialog();
        fileMissingDlg.setTitle(getString(R.string.app_name));
        fileMissingDlg.setContent(getString(missingFiles.size() > 1 ? R.string.load_project_clips_missing : R.string.load_project_clip_missing));

        StringBuilder details = new StringBuilder();
        for (String path : missingFiles) {
            details.append(path);
            details.append("\n");
        }
        // Removes the trailing newline; the list is non-empty here, so there is always one to
        // remove.
        details.deleteCharAt(details.length() - 1);
        fileMissingDlg.setDetailText(details.toString());
        fileMissingDlg.setButtons(new DismissAndFinishListener(this, fileMissingDlg), null, null, null);
        fileMissingDlg.setCancelable(false);
        fileMissingDlg.setButtonTextRes(Integer.valueOf(R.string.btn_ok), null, null, Integer.valueOf(R.string.btn_detail));
        // This tag is one of those listed in getRewardedAdFragmentTags.
        fileMissingDlg.show(getFragmentManager(), "c.c.p.p.tag.FilesMissing");
    }

    public static boolean isProfileSupported(ProduceProfile profile)
    {
        // Below a 1080 short side every profile is offered. From 1080 up only premium users get
        // them, and then only if the device can encode 1080 or 2160p respectively; a 1440 short
        // side counts as above 1080 and needs canEncode2160p.
        if (profile.getShortSide() < 1080)
            return true;

        // Support if purchased.
        if (!ProUtil.isPremium())
            return false;

        // 1080P
        if (profile.getShortSide() == 1080 && DeviceCapabilityManager.canEncodeTo1080())
            return true;

        // 4K
        return profile.getShortSide() > 1080 && DeviceCapabilityManager.canEncode2160p();
    }

    public final void showProduceError(ErrorHandler.ErrorInfo error)
    {
        // At most one error dialog is shown: none when dialogs cannot be shown or the error dialog
        // is already added.
        if (!isActiveForAds())
            return;

        DialogFragment shownDialog = errorDialog;
        if (shownDialog != null && shownDialog.isAdded())
            return;

        String errMsg;
        String detailMsg = "";
        boolean isLog = true;
        // Encoder, missing media and full storage have their own texts; every other type uses the
        // decoder text plus a suggestion.
        switch (error.errorType)
        {
            case MEDIA_ERROR_NO_ENCODER:
                errMsg = getString(R.string.cannot_produce_movie_encoder_error);
                break;
            case MEDIA_NOT_FOUND:
                errMsg = getString(R.string.cannot_produce_movie_file_not_found, error.detail);
                break;
            case STORAGE_FULL:
                errMsg = getString(R.string.cannot_produce_movie_not_enough_space);
                break;
            default:
                errMsg = getString(R.string.cannot_produce_movie_decoder_error);
                String suggestion = getString(R.string.cannot_produce_suggestion);
                // An unknown media error while the selected folder is INVALID_FOLDER is reported
                // as a missing output folder, with no suggestion and no report button.
                if (error.errorType == ErrorHandler.ErrorType.MEDIA_ERROR_UNKNOWN && selectedFolder != null
                        && selectedFolder.getFolder().equals(ProduceFiles.INVALID_FOLDER))
                {
                    isLog = false;
                    errMsg = getString(R.string.cannot_produce_movie_output_folder_missing);
                } else {
                    detailMsg = suggestion;
                }
                // Unsupported media appends the detail to the message; OpenGL errors put the error
                // message in front of the detail text.
                if (error.errorType == ErrorHandler.ErrorType.MEDIA_ERROR_UNSUPPORTED) {
                    if (!StringUtils.isEmpty(error.detail)) {
                        errMsg = errMsg + "\n" + error.detail;
                    }
                } else if (error.errorType == ErrorHandler.ErrorType.MEDIA_ERROR_OPEN_GL) {
                    detailMsg = error.message + "\n" + detailMsg;
                }
                break;
        }

        //Error Report
        String projectId = projectInfo != null ? projectInfo.getFilename() : null;

        // Any error dialog still attached under this tag is dismissed before a new one is built
        // and shown.
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag("FragmentTagError");
        if (fragment != null)
            fragment.dismissAllowingStateLoss();

        initErrorDialog();
        errorDialog.setContent(getString(R.string.cannot_produce_movie) + " " + errMsg);
        errorDialog.setDetailText(detailMsg);
        if (isLog)
            errorDialog.setReportListener(new ErrorReportClickListener(this, projectId, errMsg, error));
        errorDialog.show(getFragmentManager(), "FragmentTagError");
    }

    public final void showProgressDialog(int titleId)
    {
        // Marks production in progress and zeroes progressValue even when the dialog is not shown.
        produceState.setProductionInProgress(true);
        progressValue = 0;

        // The dialog is rebuilt and shown only when it is not already added and dialogs can be
        // shown, after dismissing any leftover dialog with the same tag.
        if (!progressDialog.isAdded() && isActiveForAds())
        {
            DialogFragment oldFragment = (DialogFragment) getFragmentManager().findFragmentByTag("FragmentTagVideoProduce");
            if (oldFragment != null)
                oldFragment.dismissAllowingStateLoss();
            initProducePanel();
            progressDialog.setCancelEnabled(false);
            progressDialog.setTitle(getString(titleId));
            progressDialog.setMessage(getString(R.string.progress_produce_preparing));
            progressDialog.setProgress(0);
            progressDialog.show(getFragmentManager(), "FragmentTagVideoProduce");
        }
    }

    public void requestUnlock(ContentTypeFragment.ContentType contentType, AsyncCallback callback,
                              String placementId, String projectId) {
        // The interstitial or cross promotion is tried first; only when nothing was shown does the
        // upgrade dialog appear, with the callback wrapped.
        if (!showInterstitialIfNeeded(callback, placementId)) {
            showUpgradeOrSubscriptionDialog(contentType, wrapAdCallback(callback), placementId, projectId);
        }
    }

    public final void showTerminatedDialog(Bundle savedInstanceState) {
        // A progress dialog restored by the system is dismissed, since the production it showed no
        // longer runs.
        DialogFragment oldProgressFragment = (DialogFragment) getFragmentManager().findFragmentByTag("FragmentTagVideoProduce");
        if (oldProgressFragment != null)
            oldProgressFragment.dismissAllowingStateLoss();

        // The flag is cleared before the notice is shown, so the notice appears once per
        // interrupted production.
        if (produceState.isProductionInProgress()) {
            produceState.setProductionInProgress(false);
            ConfirmDialog terminateDialog = new ConfirmDialog();
            terminateDialog.setTitle(App.getResString(R.string.app_name));
            terminateDialog.setContent(App.getResString(R.string.notice_production_terminated));
            terminateDialog.setButtons(new DialogDismissClickListener(this, terminateDialog),
                    null, null, null);
            terminateDialog.show(getFragmentManager(), "Produce Terminated Dialog");
        }
    }

    public final void loadNativeAd(ManagedAd first, ManagedAd second) {
        // Uses the same gate as the preload in initNativeAds. The layout is inflated once and
        // reused, first is set as its host ad, and both ads are handed to NativeAdPanel.
        if (!ProUtil.canUseProFeatures() && NetworkUtils.isNetworkAvailable(getApplicationContext()) && isNativeAdEnabled()) {
            ViewGroup producePanels = (ViewGroup) findViewById(R.id.produce_panels);
            if (nativeAdLayout == null) {
                nativeAdLayout = (NativeAdLayout) App.getInflater().inflate(R.layout.material_produce_native_ad_item, producePanels, false);
            }
            nativeAdLayout.setAdHost(first);
            nativeAdLayout.queryNativeAd(new NativeAdPanel(this, producePanels, this, second, first), true);
        }
    }
}
