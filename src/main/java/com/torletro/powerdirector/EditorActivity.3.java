package com.torletro.powerdirector;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ViewSwitcher;

import app.modules.ads.AdLoader;
import ad.facebook.AdMobAd;
import ad.facebook.FacebookNativeAd;
import app.editor.BaseActivity;
import app.editor.CancelClickListener;
import app.editor.EditorIntRunnable;
import app.editor.EditorStringRunnable;
import app.editor.EventBus;
import app.editor.MediaScanListener;
import app.editor.OpenDialogClickListener;
import app.editor.RunAfterCloseRunnable;
import app.editor.ScrollSyncListener;
import app.editor.ShowNoCameraDialogTask;
import app.editor.ShowTimelineRunnable;
import app.editor.WatermarkTouchListener;
import app.editor.preview.TrimController;
import app.tagmanager.TagContainerManager;
import app.ui.dialog.AudioMixingDialog;
import app.ui.dialog.KenBurnsDialog;
import app.ui.dialog.KenBurnsFragment;
import app.ui.dialog.RemindPermissionDialog;
import app.ui.dialog.SettingsFragment;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.VolumeDialog;
import app.effect.adjust.EffectAdjustFragment;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.modules.editor.guide.FeatureTips.Mode;
import app.drive.ui.LibraryPanel;
import app.modules.editor.library.item.LibraryItem;
import app.iap.AdPreloader;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.iap.VoiceRecorder;
import app.editor.preview2.TimelineController;
import app.editor.preview2.EffectType;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.core.EditorToolbarController;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.modules.media.model.OverlayMedia;
import app.modules.media.model.PlayableMedia;
import app.timeline.TrackClip;
import app.modules.net.status.NetworkUtils;
import app.config.ConfigSourceAdapter;
import app.diagnostics.DeviceInfoReport;
import app.diagnostics.StringUtils;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.notification.activity.NoticeActivity;
import com.torletro.powerdirector.project.AboutActivity;
import com.torletro.powerdirector.project.HelpsActivity;
import com.torletro.powerdirector.widget.InspectorRoom;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.powerdirector.widget.WaterMarkRelativeLayout;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class EditorActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, SpeedControlFragment.SpeedControlHost, EffectFragment.EffectHost, BlendingFragment.BlendingHost, EffectAdjustFragment.ProviderHost, AudioMixingDialog.VolumeListenerProvider, VolumeDialog.VolumeHost, KenBurnsDialog.ListenerProvider, KenBurnsFragment.RoiListenerProvider {
    public final View.OnTouchListener touchListener;
    public FullscreenStep settingsPanel;
    public LibraryPanel panelManager;
    public TimelineController editorPanel;
    public TrimController clipPanel;
    public boolean autoPlayEnabled = true;
    /**
     * Non-null means a project is pending; see hasPendingProject.
     */
    public String pendingName = null;
    /**
     * Volatile so other threads read the latest value through isBusy, isPlayerReady and isLoading.
     */
    public volatile boolean busyFlag = false;
    public volatile boolean playerReady = false;
    public volatile boolean loadingFlag = false;
    public EditorToolbarController clipEditor;
    public View timelineView;
    public ViewSwitcher viewSwitcher;
    public EventBus.Subscriber recordSaveEvent;
    public EventBus.Subscriber projectLoadEvent;
    public EventBus.Subscriber projectSaveEvent;
    public final EventBus.Subscriber recordErrorEvent;
    public final EventBus.Subscriber reloadEvent;
    public final EventBus.Subscriber refreshEvent;
    public final EventBus.Subscriber deleteEvent;
    public final TimelineController.Availability previewListener;
    public final EventBus.Subscriber exportEvent;
    public final EventBus.Subscriber clipEvent;
    public final EventBus.Subscriber timelineEvent;
    public ResultCallback2<Object, Exception> operationCallback;
    public final EventBus.Subscriber cropAction;
    public final EventBus.Subscriber errorListener;
    public final EventBus.Subscriber stopEvent;
    public ResultCallback2<Object, Exception> resultCallback;
    public InspectorRoom inspectorRoom;
    /**
     * peekLast is the top of the stack, the action most recently pushed.
     */
    public final Deque<PendingAction> taskStack;
    public final KenBurnsDialog.MotionListener motionListener;
    public final VolumeDialog.VolumeCallback volumeCallback;
    public VoiceRecorder voiceRecorder;

    /**
     * Only premium users get the close-watermark control wired up. Earlier messages for this id
     * are cancelled before a new one is queued 2000 ms out, so repeated calls leave exactly one
     * pending. The message is queued even when the view is absent.
     */
    public final void showCloseWatermarkButton() {
        View view = findViewById(R.id.close_watermark_button_layout);
        if (!ProUtil.isPremium()) {
            return;
        }
        if (view != null) {
            WaterMarkRelativeLayout wm = (WaterMarkRelativeLayout) findViewById(R.id.water_mark_preview_view);
            WatermarkTouchListener wtl = new WatermarkTouchListener(this, wm, view);
            view.setOnTouchListener(wtl);
            view.setAlpha(1.0f);
        }
        cancelHandlerMessages(R.id.close_watermark_button_layout);
        sendMessageDelayed(R.id.close_watermark_button_layout, 2000L);
    }

    /**
     * Returns false until clipPanel exists.
     */
    public boolean isToolbarVisible() {
        return this.clipPanel != null && this.clipPanel.isPopupShowing();
    }

    public boolean isBottomBarVisible() {
        return this.clipPanel != null && this.clipPanel.isPopupShowing();
    }

    public boolean isToolbarShowing() {
        if (this.clipPanel == null) {
            return false;
        }
        return this.clipPanel.isToolbarShown();
    }

    /**
     * Requires clipPanel to be set; unlike isToolbarShowing it is dereferenced directly.
     */
    public boolean isTimelineShowing() {
        return this.clipPanel.isTimelineShown();
    }

    /**
     * Requires portrait. A build MODEL containing "Chromebook" disables it, while a missing MODEL
     * counts as supported.
     */
    public final boolean isMovieViewSupported() {
        String model = (String) DeviceInfoReport.collectBuildProperties().get("MODEL");
        return MovieView.isPortrait() && (model == null || model.indexOf("Chromebook") < 0);
    }

    /**
     * False when there is no editor panel, no current clip, or non-playable media. Otherwise
     * canTransform decides.
     */
    public boolean isVideoTransformable() {
        if (this.editorPanel == null) {
            return false;
        }
        TrackClip clip = getCurrentUnit();
        if (clip == null) {
            return false;
        }
        MediaItem mediaObj = clip.getMedia();
        if (!MediaTypeChecks.isPlayable(mediaObj)) {
            return false;
        }
        return canTransform(((PlayableMedia) mediaObj).getSource(), MediaTypeChecks.isVideoFlagL(mediaObj));
    }

    public void showEffectPanel() {
        pushTask(new PipVideoTab());
    }

    public void showVolumePanel() {
        pushTask(new StickerTab());
    }

    /**
     * The toolbar is dismissed even when no dialog follows. The volume dialog opens only for video
     * or music media, tagged with its class name.
     */
    public void showEffectDialog() {
        dismissToolbarIfShown();
        TrackClip clip = getCurrentUnit();
        if (clip == null) {
            return;
        }
        if (!isActiveForAds()) {
            return;
        }
        MediaItem mediaObj = clip.getMedia();
        if (MediaTypeChecks.isVideo(mediaObj) || MediaTypeChecks.isMusic(mediaObj)) {
            new VolumeDialog().show(getFragmentManager(), VolumeDialog.class.getName());
        }
    }

    public void showMusicPanel() {
        pushTask(new TabSwitchTask());
    }

    public void showTitlePanel() {
        pushTask(new FocusTab());
    }

    public void showVoiceOverPanel() {
        pushTask(new EffectItemTab());
    }

    /**
     * Pops the top task with no follow-up callback before announcing voice-over, so the previous
     * panel is closed first.
     */
    public final void startVoiceOver() {
        popTask((Runnable) null);
        EventBus.post(EventBus.EventType.ACTION_ENTER_VOICE_OVER);
    }

    public final void showPhotoPanel() {
        runOnUi(new ScrollSyncListener(this));
    }

    /**
     * The same guard: a PipPhotoTab already on top is not stacked again.
     */
    public void showPlayerPanel() {
        if (!(taskStack.peekLast() instanceof PipPhotoTab)) {
            pushTask(new PipPhotoTab());
        }
    }

    /**
     * While recording, this stops the recorder. clipEnd becomes at least lastTouchTime + 500000:
     * with lastTouchTime 1000000 and a position of 1200000, clipEnd is 1500000. The record button
     * is disabled before stopping, and the audio track is finished only after the recorder is
     * released and busyFlag is cleared.
     */
    public final void togglePlayback() {
        if (this.voiceRecorder == null) {
            return;
        }
        dismissToolbarIfShown();
        if (this.voiceRecorder.isRecording()) {
            setRecordButtonEnabled(false);
            clipEnd = Math.max(lastTouchTime + 500000L, clipPanel.getCurrentPosition());
            voiceRecorder.stopAndRelease();
            busyFlag = false;
            editorPanel.finishAudioTrack();
            return;
        }
        setRecordButtonActive(false);
        disablePanel(false);
    }

    /**
     * A missing recorder counts as not recording.
     */
    public final boolean isSessionActive() {
        return (this.voiceRecorder != null) && this.voiceRecorder.isRecording();
    }

    /**
     * Returns true only when the mode was actually applied. It refuses when auto-play is off, a
     * clip is selected, the popup is open, or the mode is not allowed.
     */
    public final boolean tryShowEditPanel() {
        if (!autoPlayEnabled) {
            return false;
        }
        if (getCurrentUnit() != null) {
            return false;
        }
        if (clipPanel.isPopupShowing()) {
            return false;
        }
        Mode mode = getCurrentMode();
        if (!mode.isAllowed()) {
            return false;
        }
        applyMode(mode);
        return true;
    }

    public final boolean hasPendingProject() {
        return pendingName != null;
    }

    /**
     * Acts only on PiP timelines, and only for a selected clip whose overlay supports at least one
     * of position, scale, rotation or opacity.
     */
    public void tryEditSelectedClip() {
        TimelineTrack timelineTrack = getTimelineController();
        if (!(timelineTrack instanceof PipTimelineController)) {
            return;
        }
        View trackView = getCurrentView();
        if (trackView == null) {
            return;
        }
        TrackClip clip = (TrackClip) trackView.getTag(R.id.timeline_unit);
        if (clip != null && clip.isSelected()) {
            MediaItem mediaObj = clip.getMedia();
            if (!(mediaObj instanceof OverlayMedia)) {
                return;
            }
            OverlayMedia p = (OverlayMedia) mediaObj;
            if (!p.supportsPosition() && !p.supportsScale() && !p.supportsRotation() && !p.supportsOpacity()) {
                return;
            }
            if (MovieView.isPortrait()) {
                setMovieViewActive(true);
            }
            dismissToolbarIfShown();
            // The top-of-stack check keeps a second ControlPanelSetup from being pushed while one
            // is already open.
            if (!(taskStack.peekLast() instanceof ControlPanelSetup)) {
                pushTask(new ControlPanelSetup(trackView, (PipTimelineController) timelineTrack));
            }
        }
    }

    /**
     * Only disables touch. handleBackAction turns it back on.
     */
    public final void hidePreview() {
        if (this.editorPanel != null) {
            this.editorPanel.setTouchEnabled(false);
        }
    }

    public final void postPendingEvent() {
        EventBus.post(pendingEvent);
    }

    public void updatePanelVisibility() {
        this.clipPanel.updatePosition(this.editorPanel.getPlaybackPosition());
    }

    public void refreshTimeline() {
        if (this.editorPanel == null) {
            return;
        }
        this.editorPanel.dismissEffectPanel();
    }

    public final void refreshPreviewPanel() {
        if (MovieView.isPortrait()) {
            setMovieViewActive(true);
        }
        this.editorPanel.showPreview();
    }

    /**
     * Does nothing while the clip editor is visible. Order matters: a HideAction or MaskPanel on
     * top picks its mode even with no clip selected. The remaining cases need a current clip, and
     * anything unmatched keeps getCurrentMode().
     */
    public final void updateEditorMode() {
        if (this.clipEditor.isEditorVisible()) {
            return;
        }
        Mode mode = getCurrentMode();
        PendingAction topAction = taskStack.peekLast();
        TrackClip clip = getCurrentUnit();
        if (topAction instanceof HideAction) {
            mode = Mode.VIDEO_SPEED;
        } else if (topAction instanceof MaskPanel) {
            mode = Mode.VIDEO_STABILIZE;
        } else if (clip != null) {
            MediaItem mediaObj = clip.getMedia();
            if (topAction instanceof CropSession) {
                if (MediaTypeChecks.isPhoto(mediaObj)) {
                    mode = Mode.PHOTO_CROPPING;
                } else {
                    mode = Mode.VIDEO_CROPPING;
                }
            } else if (topAction instanceof EffectApplyStep) {
                mode = Mode.KEN_BURNS;
            } else if (topAction instanceof EffectCallback && ((EffectCallback) topAction).isColorAdjust()) {
                mode = Mode.COLOR_ADJUST;
            } else if (mediaObj != null) {
                // The selection is reset before switching to a track mode, so the new mode starts
                // with nothing selected in the trim panel.
                if (MediaTypeChecks.isVideoClip(mediaObj)) {
                    clipPanel.resetSelection();
                    mode = Mode.VP_TRACK;
                } else if (MediaTypeChecks.isSpecialItem(mediaObj)) {
                    clipPanel.resetSelection();
                    if (isMultiTrack(1)) {
                        mode = Mode.TEXT_MULTI_TRACK;
                    } else {
                        mode = Mode.TEXT_TRACK;
                    }
                }
            }
        }
        applyMode(mode);
    }

    /**
     * Recording starts only when a recorder exists and no project name is pending.
     */
    public final void maybeSeekToStart() {
        if (this.voiceRecorder != null && pendingName == null) {
            startRecording(currentUnitIndex, lastTouchTime, recordEndTime, -1);
        }
    }

    public void refreshLayout() {
        panelManager.enableAdapter();
        refreshTimelineLayout2(true, true);
    }

    public void refreshTimelineLayout() {
        int unitIndex = editorPanel.findClipTrackIndex();
        clipPanel.selectUnitIndex(unitIndex, false);
        refreshTrackLayout(getCurrentView(), getCurrentUnit(), false);
    }

    public final boolean isPlayerReady() {
        return playerReady;
    }

    public final boolean isLoading() {
        return loadingFlag;
    }

    public final boolean isBusy() {
        return busyFlag;
    }

    /**
     * Back is handled in priority order: an active recording is stopped first; otherwise a pending
     * project seeks back to lastTouchTime; otherwise preview touch is turned back on, undoing
     * hidePreview.
     */
    public final void handleBackAction() {
        if (isSessionActive()) {
            togglePlayback();
        } else if (hasPendingProject()) {
            clipPanel.seekTo(lastTouchTime);
            clipPanel.resetSelection();
            postUpdateState(false);
        } else if (this.editorPanel != null) {
            this.editorPanel.setTouchEnabled(true);
        }
    }

    /**
     * Only the exact string "false" turns the help-page ad off. A missing or empty setting means
     * it is shown. Nothing loads for users with pro features or when offline.
     */
    public final void showHelpAdIfNeeded() {
        boolean showHelpAd;
        String protectSetting = TagContainerManager.getString("ADs_native_ad_help_page_is_show");
        if (!StringUtils.isEmpty(protectSetting) && protectSetting.equals("false")) {
            showHelpAd = false;
        }
        else {
            showHelpAd = true;
        }
        if (!ProUtil.canUseProFeatures() && showHelpAd && NetworkUtils.isConnected(getApplicationContext())) {
            protectSetting = TagContainerManager.getString("ADs_ad_type_help_page_native");
            // "FB" falls back to AdMob when Facebook ads are blocked. Any value other than
            // "AdMob", including empty or unknown ones, ends up in the Facebook branch.
            if (!StringUtils.isEmpty(protectSetting) && protectSetting.equals("FB") && AdPreloader.shouldBlockFbAd()) {
                protectSetting = "AdMob";
            }

            if (!StringUtils.isEmpty(protectSetting) && protectSetting.equals("AdMob")) {
                AdMobAd admobNativeAd = new AdMobAd();
                admobNativeAd.init(null, getString(R.string.KEY_AD_MOB_UNIT_ID_HELP_NATIVE), false, new ConfigSourceAdapter());
                // This only preloads. A null listener means nobody is told whether the load
                // succeeded.
                admobNativeAd.preloadAd((AdLoader.LoadListener) null, 0);
            }
            else {
                FacebookNativeAd nativeAd = new FacebookNativeAd();
                nativeAd.init(null, getString(R.string.KEY_FB_AD_UNIT_ID_HELP_NATIVE), false, new ConfigSourceAdapter());
                nativeAd.preloadAd((AdLoader.LoadListener) null, 0);
            }

        }
    }

    /**
     * Tracks the soft keyboard with two thresholds: it counts as shown once the visible frame is
     * more than 100 shorter than the view, and as hidden only when the gap is back to exactly 0. A
     * gap from 1 to 100 keeps the current state. For example, a view of height 1800 over a visible
     * frame of 1000 gives 800, so the keyboard is marked shown.
     */
    public final void handleSoftKeyboard() {
        boolean isKeyboardNewlyChangedState = false;
        if (this.timelineView == null) {
            return;
        }
        Rect r = new Rect();
        this.timelineView.getWindowVisibleDisplayFrame(r);
        int heightDiff = this.timelineView.getHeight() - (r.bottom - r.top);
        // The visible frame shrinking by more than 100 below the view height means the soft keyboard is up.
        if (heightDiff > 100 && !keyboardVisible) {
            keyboardVisible = true;
            isKeyboardNewlyChangedState = true;
        }
        else if (keyboardVisible && heightDiff == 0) {
            keyboardVisible = false;
            isKeyboardNewlyChangedState = true;
        }
        // Listeners hear only real changes, not every layout pass. On hide, focus is cleared so no
        // field keeps the caret after the keyboard closes.
        if (isKeyboardNewlyChangedState) {
            notifyVisibilityListeners(keyboardVisible);
            if (keyboardVisible) {
                Log.d("EditorActivity", "Soft-keyboard show");
            }
            else {
                View v = getCurrentFocus();
                if (v != null) {
                    v.clearFocus();
                }
                Log.d("EditorActivity", "Soft-keyboard hide");
            }
        }
    }

    /**
     * A FullscreenStep is pushed only when settingsPanel is unset. The popup is hidden either way.
     */
    public final void showFinalEditPanel() {
        if (this.settingsPanel == null) {
            pushTask(new FullscreenStep());
        }
        this.clipEditor.setPopupVisible(false);
        ClipPreviewHost.refresh();
    }

    public final void showSettingsDialog() {
        if (!isActiveForAds()) {
            return;
        }
        dismissToolbarIfShown();
        FragmentManager fragmentManager = getFragmentManager();
        new SettingsFragment().show(fragmentManager, "SettingsFragment");
        Analytics.reportError("SettingsFragment", "onShow", "from_editorActivity");
    }

    public final void toggleVideoCropping() {
        // Permission is always checked against VIDEO_CROPPING. A photo clip then switches to
        // PHOTO_CROPPING instead.
        if (Mode.VIDEO_CROPPING.isAllowed()) {
            boolean isPhoto = false;
            TrackClip clip = getCurrentUnit();
            if (clip != null && MediaTypeChecks.isPhoto(clip.getMedia())) {
                isPhoto = true;
            }
            if (isPhoto) {
                applyMode(Mode.PHOTO_CROPPING);
            } else {
                applyMode(Mode.VIDEO_CROPPING);
            }
        }
    }

    /**
     * Returns whether the delete mode was applied.
     */
    public boolean deleteLibraryUnitIfAllowed() {
        if (!Mode.DELETE_LIBRARY_UNIT.isAllowed()) {
            return false;
        }
        applyMode(Mode.DELETE_LIBRARY_UNIT);
        return true;
    }

    public final void toggleMovieView() {
        if (MovieView.isPortrait()) {
            setMovieViewActive(true);
        }
        updateEditorMode();
    }

    public final void openNoticePage() {
        startActivity(new Intent(getApplicationContext(), NoticeActivity.class));
        overridePendingTransition(com.google.ads.conversiontracking.R.attr.subsectionSeparator,
                com.google.ads.conversiontracking.R.attr.featureType);
    }

    public void openAboutPage() {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        // The result comes back to onActivityResult under request code 20995.
        startActivityForResult(intent, 20995);
    }

    public final void openHelpPage() {
        if (!isActiveForAds()) {
            return;
        }
        dismissToolbarIfShown();
        showHelpAdIfNeeded();
        Intent intent = new Intent(this, HelpsActivity.class);
        startActivity(intent);
        overridePendingTransition(com.google.ads.conversiontracking.R.attr.subsectionSeparator,
                com.google.ads.conversiontracking.R.attr.featureType);
    }

    /**
     * Without a browser, the click is silently ignored.
     */
    public void openProductWebsite() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example/prog/ap/app-mobile/redirect.jsp"));
            startActivity(intent);
        }
        catch (ActivityNotFoundException ae) {

        }
    }

    /**
     * startActivity throws before the analytics calls, so a rating is logged only when a store
     * handler opened.
     */
    public void rateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
            Analytics.reportError("App", "rating", "from_setting");
            Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("from_what", "from_setting");
            FlurryAnalytics.logEventWithParams("rating", hashMap);
        }
        catch (ActivityNotFoundException localActivityNotFoundException) {
            App.showShortToast(R.string.no_google_play);
        }
    }

    public void dismissToolbarIfShown() {
        if (this.clipPanel != null && this.clipPanel.isPopupShowing()) {
            this.clipPanel.dismissPopup();
        }
    }

    /**
     * Returns without showing anything while the editor panel reports dirty.
     */
    public final void showExportDialog() {
        if (this.editorPanel.isDirty()) {
            return;
        }
        dismissToolbarIfShown();
        runOnUi(new ShowTimelineRunnable(this));
    }

    /**
     * Child 0 is the library view. Nothing happens when the switcher is not in the layout.
     */
    public final void showLibraryTabs() {
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.library_tabs_content);
        if (switcher == null) {
            return;
        }
        switcher.setDisplayedChild(0);
    }

    /**
     * Child 1 is the project view.
     */
    public final void showProjectTabs() {
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.library_tabs_content);
        if (switcher == null) {
            return;
        }
        switcher.setDisplayedChild(1);
    }

    public final void loadAppConfig() {
        App.runOnMainThread(new ShowNoCameraDialogTask(this));
    }

    /**
     * Each call replaces mediaScanner with a new connection; connect() is asynchronous.
     */
    public final void connectMediaScanner() {
        mediaScanner = new MediaScannerConnection(this, new MediaScanListener(this));
        mediaScanner.connect();
    }

    public void resetTimeline() {
        if (this.clipPanel == null) {
            return;
        }
        this.clipPanel.reset();
    }

    /**
     * Requires timelineView to be set.
     */
    public final void removeLayoutListener() {
        ViewTreeObserver observer = this.timelineView.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
    }

    /**
     * The tag check keeps a second permission reminder from stacking over one already shown.
     */
    public final void showAudioRecordPermissionDialog() {
        String dialogName = RemindPermissionDialog.class.getName();
        if (!hasFragmentByTag(dialogName)) {
            RemindPermissionDialog dialog = new RemindPermissionDialog();
            dialog.setTitleId(R.string.Audio_Record_Permission_Remind_title);
            dialog.setMessageId(R.string.Audio_Record_Permission_Remind_desc);
            dialog.setOkListener(new OpenDialogClickListener(this, dialogName));
            dialog.show(getFragmentManager(), dialogName);
        }
    }

    public void showAudioMixingDialog() {
        if (!isActiveForAds()) {
            return;
        }
        new AudioMixingDialog().show(getFragmentManager(), "Audio Mixing dialog");
    }

    /**
     * The constructor attaches the track view immediately; execute resets the video track when the
     * action is undone.
     */
    private class ControlPanelSetup implements PendingAction {
        public ControlPanelSetup(View view, PipTimelineController timeline) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).attachTrackView(view, timeline);
            }
        }

        @Override
        public void execute(Runnable callback) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).resetVideoTrack();
            }
        }
    }

    /**
     * Construction clears the timeline selection, wires the back button and then selects the clip,
     * in that order.
     */
    public class CropSession implements PendingAction {
        public CropSession(View view, TrackClip clip) {
            EditorActivity.getTimelineTrack(EditorActivity.this).clearSelection();
            EditorActivity.this.findViewById(R.id.video_cropping_session_btn_back).setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            EditorActivity.selectClipView(EditorActivity.this, view, clip, true);
        }

        @Override
        public void execute(Runnable callback) {
            // Closing is posted as a panel task, and callback runs after the close.
            EditorActivity.this.postPanelTask(new RunAfterCloseRunnable(this, callback));
        }
    }

    /**
     * If there is no editor panel, mode stays null and isColorAdjust returns false.
     */
    public class EffectCallback implements PendingAction {
        public EffectType mode;

        public EffectCallback(View view, EffectType type, String clipPath) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                this.mode = type;
                // COLOR_ADJUST is applied before the effect view is attached.
                if (this.mode == EffectType.ColorAdj) {
                    EditorActivity.applyMode(EditorActivity.this, Mode.COLOR_ADJUST);
                }
                EditorActivity.getEditorPanel(EditorActivity.this).attachEffectView(view, this.mode, clipPath);
            }
        }

        @Override
        public void execute(Runnable callback) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).resetEffectTrack();
            }
        }

        public boolean isColorAdjust() {
            return this.mode == EffectType.ColorAdj;
        }
    }

    /**
     * Keeps two views the same height and visibility. getVisibility reports the first view only.
     */
    private class TrackPair {
        public final View firstView;
        public final View secondView;
        public int height;

        public TrackPair(View top, View bottom) {
            this.firstView = top;
            this.secondView = bottom;
        }

        public TrackPair(int topId, int bottomId) {
            this(EditorActivity.this.findViewById(topId), EditorActivity.this.findViewById(bottomId));
        }

        public int getHeight2() {
            return this.height;
        }

        /**
         * Only layout params change here. requestLayoutAll is needed for the new height to show.
         */
        public void setHeight(int height) {
            this.height = height;
            this.firstView.getLayoutParams().height = height;
            this.secondView.getLayoutParams().height = height;
        }

        public void setVisibility3(int visibility) {
            this.firstView.setVisibility(visibility);
            this.secondView.setVisibility(visibility);
        }

        public View getFirstView() {
            return this.firstView;
        }

        public View getSecondView() {
            return this.secondView;
        }

        public int getVisibility() {
            return this.firstView.getVisibility();
        }

        public void requestLayoutAll() {
            if (this.firstView != null) {
                this.firstView.requestLayout();
            }
            if (this.secondView != null) {
                this.secondView.requestLayout();
            }
        }
    }

    public class DeferredEditAction implements PendingAction {
        public DeferredEditAction() {
            EditorActivity.runDeferredEdit(EditorActivity.this);
        }

        @Override
        public void execute(Runnable callback) {
            EditorActivity.applyDeferredEdit(EditorActivity.this);
        }
    }

    /**
     * A pending action that also takes library items while it is active.
     */
    public interface EditSession extends PendingAction {
        void stop();

        void onItem(LibraryItem item);

        boolean accepts(LibraryItem item);

        void start();
    }

    /**
     * One undoable step on taskStack; execute closes it and may run callback afterwards.
     */
    public interface PendingAction {
        void execute(Runnable callback);
    }

    /**
     * The status is posted asynchronously. Finished files and levels are handed to the main
     * thread, and elapsed time is ignored.
     */
    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {
        public VoiceRecordListener() {
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus status) {
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, status);
        }

        @Override
        public void onFileReady(String fullPath) {
            App.runOnMainThread(new EditorStringRunnable(this, fullPath));
        }

        @Override
        public void onElapsed(long us) {
        }

        @Override
        public void onLevel(int level) {
            App.runOnMainThread(new EditorIntRunnable(this, level));
        }
    }
}
