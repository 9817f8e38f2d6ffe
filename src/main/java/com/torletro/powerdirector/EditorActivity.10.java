package com.torletro.powerdirector;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import app.studio.account.AccountState;
import app.diagnostics.AsyncCallback;
import app.editor.ActionClickListener;
import app.editor.ApplyTrackRunnable;
import app.editor.BaseActivity;
import app.editor.CancelClickListener;
import app.editor.EditorIntRunnable;
import app.editor.EditorPopupClickListener;
import app.editor.EditorPopupResetClickListener;
import app.editor.EditorPopupSaveClickListener;
import app.editor.EditorPopupShareClickListener;
import app.editor.EditorPopupUndoClickListener;
import app.editor.EditorStringRunnable;
import app.editor.EventBus;
import app.editor.MenuActionClickListener;
import app.editor.MenuItemClickListener;
import app.editor.OnDialogAudioMixListener;
import app.editor.OnDialogConfirmListener;
import app.editor.OnDialogSettingsListener;
import app.editor.PlayButtonChecker;
import app.editor.PopupDismissListener;
import app.editor.RunAfterCloseRunnable;
import app.editor.ShareClickListener;
import app.editor.TipClickListener;
import app.project.ui.backup.BackupManager;
import app.studio.editor.clip.ClipEditor;
import app.util.FragmentHelper;
import app.network.LocaleUtils;
import app.studio.editor.feed.net.api.cache.CacheStore;
import app.library.ui.LibraryAdapter;
import app.studio.editor.library.item.LibraryItem;
import app.editor.preview.MovieController;
import app.editor.preview.TrimController;
import app.studio.editor.panel.MusicPanel;
import app.studio.editor.panel.TimelinePanel;
import app.studio.editor.panel.TitlePanel;
import app.studio.editor.panel.ToolPanel;
import app.studio.editor.panel.VolumePanel;
import app.studio.editor.panel.audio.AudioMixPanel;
import app.studio.editor.panel.effect.EffectListPanel;
import app.studio.editor.panel.effect.EffectSettingsPanel;
import app.iap.BillingManager;
import app.iap.DeviceCapabilityManager;
import app.iap.VoiceRecorder;
import app.studio.editor.state.EditState;
import app.editor.preview2.EffectAdjustPanel;
import app.clip.fx.PipTimelineController;
import app.studio.media.timeline.CompositeClip;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TextClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;
import java.util.List;

public class EditorActivity extends BaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener, TimelinePanel.Host, EffectListPanel.Host,
        EffectSettingsPanel.Host, AudioMixPanel.Host, ToolPanel.Host, VolumePanel.Host, TitlePanel.Host,
        MusicPanel.Host {

    public ClipEditor clipEditor;
    public VoiceRecorder voiceRecorder;
    public Uri cameraUri;
    public ViewSwitcher viewSwitcher;
    public TrimController clipPanel;
    /**
     * Volatile because these flags are written and read from more than one thread.
     */
    public volatile boolean busyFlag = false;
    public volatile boolean readyFlag = false;
    public long clipLimit = 0L;
    public boolean busy;
    public final View.OnTouchListener previewTouchListener;
    public final EventBus.Listener editorEventListener;
    public final EventBus.Listener timelineEventListener;
    public final EventBus.Listener recordingEventListener;

    private class LibraryTask
            implements PendingAction {

        public LibraryTask() {
            // Construction prepares the library and reapplies the selected effect; both steps are
            // skipped when no editor panel exists.
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).prepareLibrary();
                setEffectByIndex(EditorActivity.getEditorPanel(EditorActivity.this).getSelectedEffectIndex());
            }
        }

        @Override
        public void execute(Runnable cb) {
            // Skipped without an editor panel; cb is not called.
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).refreshLibrary();
            }
        }
    }

    public class CropSession
            implements PendingAction {

        public CropSession(View controlPanel, TrackClip u) {
            EditorActivity.getClipEditor(EditorActivity.this).showCroppingPanel();
            // Back is bound to this session, so it cancels this crop and not some other action.
            findViewById(R.id.video_cropping_session_btn_back).setOnClickListener(new CancelClickListener(this, EditorActivity.this));
            EditorActivity.applyCropPanel(EditorActivity.this, controlPanel, u, true);
        }

        @Override
        public void execute(Runnable cb) {
            // The callback is deferred until the crop panel closes, not run at once.
            postPanelTask(new RunAfterCloseRunnable(this, cb));
        }
    }

    public class EffectCallback
            implements PendingAction {

        public EffectAdjustPanel.EffectType mode;

        public EffectCallback(View controlPanel, EffectAdjustPanel.EffectType mode, String activeEffectId) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                // mode is set only when the editor panel exists; otherwise it stays null and
                // isColorAdjust returns false.
                this.mode = mode;
                if (this.mode == EffectAdjustPanel.EffectType.ColorAdj) {
                    EditorActivity.setEditMode(EditorActivity.this, EditState.EditMode.COLOR_ADJUST);
                }
                EditorActivity.getEditorPanel(EditorActivity.this).showEffect(controlPanel, this.mode, activeEffectId);
            }
        }

        @Override
        public void execute(Runnable cb) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).clearEffectPanel();
            }
        }

        public boolean isColorAdjust() {
            return mode == EffectAdjustPanel.EffectType.ColorAdj;
        }
    }

    public interface ActiveListener {
        void onActiveChanged(boolean isActive);
    }

    public class VoiceRecordListener implements VoiceRecorder.RecordingListener {
        @Override
        public void onLevel(final int level) {
            // Level updates come off the UI thread, so they are handed to it before touching
            // views.
            App.runOnUiThread(new EditorIntRunnable(this, level));
        }

        @Override
        public void onElapsed(long totalTime) {
        }

        @Override
        public void onStatus(VoiceRecorder.RecordingStatus s) {
            // Status goes out asynchronously on the event bus as a recording error event.
            EventBus.postAsync(EventBus.EventType.VOICE_RECORDING_ERROR, s);
        }

        @Override
        public void onFileReady(final String targetPath) {
            // The finished file path is handled on the UI thread.
            App.runOnUiThread(new EditorStringRunnable(this, targetPath));
        }
    }

    public class SettingsPopup
            implements View.OnClickListener {

        public View contentView;
        public PopupWindow popupWindow;
        public String tag;

        public SettingsPopup(String tag) {
            this.tag = tag;
        }

        // 系统设置
        @Override
        public void onClick(View v) {
            EditorActivity.hideSettingsOverlay(EditorActivity.this);
            showPopup(v);
            // showPopup must run first, because it creates contentView, which every lookup below
            // reads.
            contentView.findViewById(R.id.item_setting_save_project).setOnClickListener(new EditorPopupSaveClickListener(this));
            contentView.findViewById(R.id.item_setting_save_and_produce_project).setOnClickListener(new EditorPopupResetClickListener(this));
            // 配乐
            contentView.findViewById(R.id.item_setting_sound_mixing).setOnClickListener(new EditorPopupUndoClickListener(this));
            // 激活
            contentView.findViewById(R.id.item_setting_activate).setOnClickListener(new ShareClickListener(this));
            // 帮助
            View helpview = contentView.findViewById(R.id.item_setting_help);
            helpview.setOnClickListener(new TipClickListener(this));
            // Help is enabled only for a colour-adjust effect session and disabled for a PiP
            // control panel; for any other last action, or none, it keeps its current state.
            PendingAction lastAction = (PendingAction) EditorActivity.getTaskStack(EditorActivity.this).peekLast();
            if (lastAction instanceof EffectCallback) {
                helpview.setEnabled(((EffectCallback) lastAction).isColorAdjust());
            } else if (lastAction instanceof ControlPanelSetup) {
                helpview.setEnabled(false);
            }
            // 公告
            contentView.findViewById(R.id.item_setting_notices).setOnClickListener(new MenuActionClickListener(this));
            // Rate this app
            contentView.findViewById(R.id.item_setting_rate_this_app).setOnClickListener(new MenuItemClickListener(this));
            // Send feedback
            contentView.findViewById(R.id.item_setting_send_feedback).setOnClickListener(new ActionClickListener(this));
            //  About PDR
            contentView.findViewById(R.id.item_setting_about).
                    setOnClickListener(new OnDialogConfirmListener(this));
            // settings
            contentView.findViewById(R.id.item_setting_settings).setOnClickListener(new OnDialogSettingsListener(this));
            // Tutorial Video
            contentView.findViewById(R.id.item_setting_help_videos).setOnClickListener(new OnDialogAudioMixListener(this));
            // Get PDR for Windows
            contentView.findViewById(R.id.item_setting_pdr_for_windows).setOnClickListener(new EditorPopupClickListener(this));
            // Backup
            contentView.findViewById(R.id.item_setting_backup_project).setOnClickListener(new EditorPopupShareClickListener(this));
        }

        public final void showPopup(View v) {

            LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popup_window_setting_list);
            contentView = getLayoutInflater().inflate(R.layout.layout_setting_list, viewGroup);
            refreshItems(tag);
            // The same UNSPECIFIED spec is used for width and height, so the content reports its
            // natural size before the window is sized.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthSpec, widthSpec);
            final int PopupWindowWidth = contentView.getMeasuredWidth();
            final int PopupWindowHeight = contentView.getMeasuredHeight();

            popupWindow = new PopupWindow(EditorActivity.this);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(PopupWindowWidth);
            // Height is capped at the timeline view height minus 30 px; with a 400 px timeline and
            // 500 px of content the popup gets 370 px.
            popupWindow.setHeight(Math.min(EditorActivity.getTimelineView(EditorActivity.this).getHeight() - 30, PopupWindowHeight));
            // A focusable popup takes key and back events while it is shown.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final DisplayMetrics dm = getResources().getDisplayMetrics();
            Math.floor(getResources().getDimension(R.dimen.session_button_height) / dm.density);
            int xOff = 10;
            int result[] = new int[2];
            v.getLocationOnScreen(result);
            // The popup's right edge sits 10 px left of the anchor and 15 px from the top of the
            // screen; an anchor at x = 900 with a 300 px wide popup places it at x = 590.
            popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, result[0] - PopupWindowWidth - xOff, 15);
            // The anchor is marked selected while the popup shows; the dismiss listener is given
            // the anchor.
            popupWindow.setOnDismissListener(new PopupDismissListener(this, v));
            v.setSelected(true);
        }

        public final void refreshItems(String tag) {
            TextView tvActivate = (TextView) contentView.findViewById(R.id.text_setting_activate);
            TextView highlight = (TextView) contentView.findViewById(R.id.text_setting_activate_highlight);
            // If neither branch applies, the activate label keeps its text from the layout.
            if (BillingManager.isIapUpgradeEnabled()) {
                tvActivate.setText(getResources().getString(R.string.get_full_version));
                highlight.setVisibility(View.VISIBLE);
            } else if (AccountState.canActivate()) {
                tvActivate.setText(getResources().getString(R.string.Activate));
                highlight.setVisibility(View.GONE);
            }
            // new notice
            if (FragmentHelper.isNoticeAvailable(CacheStore.Type.NoticeItem)) {
                contentView.findViewById(R.id.icon_setting_notices_new_notice).setVisibility(View.VISIBLE);
            }

            // activate/unlock pro power
            LinearLayout activateButton = (LinearLayout) contentView.findViewById(R.id.item_setting_activate);
            // Activate is hidden when in-app upgrade is off and activation is hidden, or when
            // upgrade is on and already unlocked or backed by an active subscription.
            if ((!BillingManager.isIapUpgradeEnabled() && AccountState.isActivationHidden())
                    || (BillingManager.isIapUpgradeEnabled() && (BillingManager.isUpgradeUnlocked() || BillingManager.getInstance().hasActiveSubscription()))) {
                activateButton.setVisibility(View.GONE);
            }

            // backup
            int visibility = BackupManager.isBackupEnabled() ? View.VISIBLE : View.GONE;
            contentView.findViewById(R.id.item_setting_backup_project).setVisibility(visibility);

            // feedback
            if (!LocaleUtils.isSupportedLanguage()) {
                contentView.findViewById(R.id.item_setting_send_feedback).setVisibility(View.GONE);
            }

            // 禁止无效内容提取
            final long timelineEndTime = EditorActivity.getEditorPanel(EditorActivity.this).getTimelineEditor().getLatestEndTime();
            // An end time of zero or less means nothing lies on the timeline, so save-and-produce
            // is greyed out and cannot be clicked.
            if (timelineEndTime <= 0) {
                contentView.findViewById(R.id.item_setting_save_and_produce_project).setEnabled(false);
                contentView.findViewById(R.id.item_setting_save_and_produce_project).setClickable(false);
                contentView.findViewById(R.id.text_setting_save_and_produce_project).setAlpha(0.1f);
            }

            if (tag != null) {
                LinearLayout listLayout = (LinearLayout) contentView.findViewById(R.id.popup_window_setting_list);
                int len = listLayout.getChildCount();
                for (int i = 0; i < len; i++) {
                    View v = listLayout.getChildAt(i);
                    Object itemTag = v == null ? null : v.getTag();
                    // With a non-null tag, every row whose tag differs is hidden, including rows
                    // with no tag at all, since tag.equals(null) is false. Null children are
                    // skipped.
                    if (v != null && !tag.equals(itemTag)) {
                        v.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    public class MessageHandler extends Handler {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Message codes are view ids, so each case acts on the control that scheduled it;
            // unknown codes are ignored.
            switch (msg.what) {

                case R.id.movie_control_bar:
                    EditorActivity.getControlBarController(EditorActivity.this).hide();
                    break;
                case R.id.close_watermark_button_layout:
                    final View watermarkIndicator = findViewById(R.id.close_watermark_button_layout);
                    // The watermark fades to alpha 0 over one second but stays in the layout and
                    // keeps its space.
                    watermarkIndicator.animate()
                            .setDuration(1000)
                            .setInterpolator(new AccelerateInterpolator())
                            .alpha(0.0f)
                            .start();
                    break;
                case R.id.btn_fullscreen_portrait_preview:
                    EditorActivity.getSaveMenuController(EditorActivity.this).showSaveMenu();
                    break;
                case R.id.btn_play: {
                    EditorActivity.postTask(EditorActivity.this, new PlayButtonChecker(this));
                    break;
                }
                default:
                    break;
            }
        }
    }

    public class TimelineTouchListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            onTapAt(e);
            return true;
        }

        public final void onTapAt(MotionEvent e) {
            // While the editor is busy, taps only raise the busy notice and select nothing.
            if (EditorActivity.isBusy(EditorActivity.this)) {
                EditorActivity.notifyBusy(EditorActivity.this);
                return;
            }
            // get current playhead time
            long playheadTime = EditorActivity.getEditorPanel(EditorActivity.this).getPlayheadTime();

            final List units = EditorActivity.getEditorPanel(EditorActivity.this).getUnitsAt(playheadTime);
            // The first clip that contains the tap wins and ends the search, so a clip lower in
            // the stack is never selected through one above it.
            for (int i = units.size() - 1; i >= 0; i--) { // reverse order, the top item first
                final TrackClip u = (TrackClip) units.get(i);
                if (u == null)
                    continue;
                // Touch coordinates are floats and are rounded to whole pixels for the hit test.
                final Point p = new Point(Math.round(e.getX()), Math.round(e.getY()));
                if (hitTest(u.getTimelineClip(), p)) {
                    dismissToolbarIfShown();
                    // In portrait, playback stops and the selection is posted to the player view,
                    // so it runs after the view's pending work.
                    if (MovieView.isPortrait()) {
                        setPlaybackState(false);
                        EditorActivity.getPlayerView(EditorActivity.this).post(new ApplyTrackRunnable(this, u, playheadTime, i));
                    } else {
                        selectUnit(u, playheadTime, i);
                    }
                    return;
                }
            }
            // 單次點擊 timeline 空白處，進行取消
            if (EditorActivity.getEditorPanel(EditorActivity.this).isUnitSelected()) {
                EventBus.postEvent(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);
            }
        }

        public final void selectUnit(TrackClip u, long playheadTime, int id) {
            // check if already selected
            if (EditorActivity.getEditorPanel(EditorActivity.this).isAlreadySelected(u))
                return;
            // apply selection
            EditorActivity.getEditorPanel(EditorActivity.this).selectUnitAt(u, playheadTime);
            applyPipEffect(id);
        }

        // a clip that fails its own test may still be hit as a composite clip
        public final boolean hitTest(MediaClip p, Point point) {
            // The && pairs bind before ||, so this reads as (text item and inside the clip panel's
            // box) or (composite item and inside the editor panel's box); a clip is cast only
            // after its own type check passes.
            return MediaTypeChecks.isSpecialItem(p)
                    && EditorActivity.getClipPanel(EditorActivity.this).containsPoint((TextClip) p, point)
                    || MediaTypeChecks.isCompositeItem(p)
                    && EditorActivity.getEditorPanel(EditorActivity.this).containsClipPoint((CompositeClip) p, point);
        }

        public final void applyPipEffect(int id) {
            final MovieController.PlayMode[] mds = new MovieController.PlayMode[]{
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP1_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP2_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP3_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP4_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP5_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP6_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP7_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP8_EFFECT,
                    MovieController.PlayMode.VIDEO_WITHOUT_PIP9_EFFECT,
            };
            final int maxTrackCount = DeviceCapabilityManager.getMaxPipTrackCount();
            // Only the first maxTrackCount PiP slots are checked, and slot i maps to mds[i]. An id
            // that matches no slot leaves the seek mode unchanged.
            for (int i = 0; i < maxTrackCount; i++) {
                if (id == TimelineEditor.getPipId(i)) {
                    EditorActivity.getClipPanel(EditorActivity.this).setSeekMode(mds[i]);
                    break;
                }
            }
        }
    }

    /**
     * cb is the continuation for when the action ends. In this file only CropSession passes it on;
     * the other actions ignore it.
     */
    public interface PendingAction {
        void execute(Runnable cb);
    }

    private class ControlPanelSetup
            implements PendingAction {

        public ControlPanelSetup(View controlPanel, PipTimelineController controller) {
            // Binding is skipped when no editor panel exists, and execute then does nothing.
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).bindControlPanel(controlPanel, controller);
            }
        }

        @Override
        public void execute(Runnable cb) {
            if (EditorActivity.getEditorPanel(EditorActivity.this) != null) {
                EditorActivity.getEditorPanel(EditorActivity.this).updateControlPanels();
            }
        }
    }

    private class TrackPair {
        public final View firstView;
        public final View secondView;
        public int height;

        public TrackPair(int h1, int h2) {
            this(findViewById(h1), findViewById(h2));
        }

        public TrackPair(View v1, View v2) {
            this.firstView = v1;
            this.secondView = v2;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
            // Only the layout params change here; call requestLayoutAll for the new height to take
            // effect.
            firstView.getLayoutParams().height = height;
            secondView.getLayoutParams().height = height;
        }

        public View getFirstView() {
            return firstView;
        }

        public View getSecondView() {
            return secondView;
        }

        /**
         * Visibility is read from the first view only; setVisibility keeps the two in step.
         */
        public int getVisibility() {
            return firstView.getVisibility();
        }

        /**
         * setHeight and setVisibility need both views non-null, while requestLayoutAll skips a
         * null one.
         */
        public void setVisibility(int visibility) {
            firstView.setVisibility(visibility);
            secondView.setVisibility(visibility);
        }

        public void requestLayoutAll() {
            if (firstView != null)
                firstView.requestLayout();
            if (secondView != null)
                secondView.requestLayout();
        }
    }

    public interface EditorStage
            extends PendingAction {
        boolean canSelect(LibraryItem s);

        void addItem(LibraryItem s);

        void start();

        void finish();
    }

    /**
     * C is the failure type and E the success type; with no listener set, both deliveries do
     * nothing.
     */
    public abstract class ResultTask<C, E>
            implements Runnable {

        public AsyncCallback<C, E> listener;

        public void deliverFailure(C fault) {
            if (listener != null) listener.onError(fault);
        }

        public void deliverSuccess(E result) {
            if (listener != null) listener.onComplete(result);
        }

        /**
         * Returns this so a task can be built and given its listener in one expression.
         */
        public ResultTask<C, E> setListener(AsyncCallback<C, E> listener) {
            this.listener = listener;
            return this;
        }
    }

    public abstract class AssetItemTab extends BaseTab {

        public final LibraryAdapter clipBase;

        public AssetItemTab(LibraryAdapter clipBase) {
            super(null);
            this.clipBase = clipBase;
        }

        public LibraryAdapter getClipBase() {
            return clipBase;
        }
    }
}
