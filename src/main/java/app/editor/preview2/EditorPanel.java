/*
 * Drives the editor's timeline. It builds the video, PiP and audio tracks from the activity's
 * views and keeps them in one list, ordered video, then PiP slots, then audio slots. Selection,
 * seek, split, removal and per-clip effect requests are answered by walking that list. Edits are
 * gathered into a CommandGroup and passed to commitBatch, which pushes and applies them, refreshes
 * undo and redo, and queues a silent save; composeMovie then rebuilds the movie on a background
 * thread. bindListeners in the constructor and unbindListeners in releaseResources must handle the
 * same listeners. trackLock guards replacing or bulk-walking timelineState, and Span with
 * updateSpanList counts overlapping clips for the PiP limit checks.
 */
package app.editor.preview2;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.clip.fx.AudioClipUnit;
import app.clip.fx.FadePipClipCommand;
import app.clip.fx.PipTimelineController;
import app.clip.fx.PreEmptyViewHolder;
import app.clip.fx.TextureInitTask;
import app.clip.fx.TextureLoadTask;
import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.diagnostics.AsyncCallback;
import app.diagnostics.MemoryMonitor;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.EventBus;
import app.editor.EventBus.EventType;
import app.editor.EventBus.Subscriber;
import app.editor.items.LibraryUnit;
import app.effect.adjust.EffectAdjustFragment;
import app.effect.model.ColorPresetItem;
import app.effects.loader.EffectManager;
import glfx.param.Effect;
import app.iap.AppLogger;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.ItemBase;
import app.iap.ProUtil;
import app.iap.SeekRequest;
import app.iap.TemplateParser;
import app.iap.TextFitUtil;
import app.timeline.CanvasAware;
import app.timeline.CanvasSettings;
import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.SpeedConfig;
import app.timeline.TextClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.timeline.command.CommandGroup;
import app.timeline.command.CommandHistory;
import app.timeline.dragdrop.DragOffset;
import app.ui.adjust.BlendingFragment;
import app.ui.adjust.EffectFragment;
import app.ui.dialog.ColorBoardDialog;
import app.ui.dialog.ContentTypeFragment;
import app.ui.dialog.ProgressHud;
import app.ui.dialog.SpeedControlFragment;
import app.ui.dialog.ZoomController;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.TLClipView;
import com.torletro.powerdirector.widget.TLFxEffectView;
import com.torletro.powerdirector.widget.TLSkinSmoothEffectView;
import com.torletro.powerdirector.widget.TLSpeedEffectView;
import com.torletro.powerdirector.widget.TLTxEffectView;
import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 타임라인 편집 패널입니다.
 * 비디오/PiP/오디오 트랙, 선택 상태, Undo/Redo 기록과 각 편집 패널을 관리합니다.
 */
public class EditorPanel implements EditorActivity.ActiveListener {
    public static final String TAG = "wb";
    /**
     * Public and not final, so any class can change it at run time; getDefaultDuration hands it
     * out widened to long.
     */
    public static int DEFAULT_DURATION_MS = 5000;
    /**
     * In this class its only use is as an argument of ProgressHud.showHud in applyColorPattern.
     */
    public static int THUMB_SIZE = 1000;

    /**
     * Type of readyCallback: setReadyCallback stores one, readyCallbackOf exposes it, and
     * releaseResources drops it to null before anything else is released.
     */
    public interface Availability {
        boolean isAvailable();
    }

    public final EditorActivity editorActivity;
    /**
     * Receives the per-clip background requests of dispatchUnitWork (stabilizer data) and
     * dispatchUnitRequest (reverse copies); the undo history itself is projectSession.
     * releaseResources releases it.
     */
    public final UnitHandler undoManager;
    public final DragOffset effectRegistry;
    /**
     * Source of the shared ZoomController and target of the scroll, drag and touch-scroll
     * listeners installed by bindListeners.
     */
    public final TimelineHorizontalScrollView scrollView;
    public final LinearLayout trackContainer;
    /**
     * Shared by every track and the playhead. In this class getScale turns pixels into time and
     * getInverseScale turns time into pixels, as layoutTracks and finishDrag use them.
     */
    public final ZoomController scaler;
    /**
     * The main track; initTracks puts it first in tracks, so every list walk reaches it before any
     * PiP or audio track.
     */
    public final VpTrack videoTrack;
    /**
     * One controller per PiP slot whose panel view the activity supplies, added in slot order by
     * createPipTracks; pipTrackAt reads it by slot index.
     */
    public final ArrayList<PipTimelineController> pipTracks;
    /**
     * One unit per audio slot whose track view the activity supplies, added in slot order by
     * createAudioTracks.
     */
    public final ArrayList<AudioClipUnit> audioTracks;
    /**
     * Filled by initTracks as video, PiP, audio, and cleared by releaseResources. Positions in
     * this list are what findClipTrackIndex returns and selectAudioTrack takes; they differ from
     * the ids of getTrackIndex. Being copy-on-write, each for-each loop here walks a snapshot, so
     * adding or clearing during a walk does not throw.
     */
    public final List<TimelineTrack> tracks = new CopyOnWriteArrayList<>();
    /**
     * Built from trackContainer before any track, since the tracks' drag handling reads its view;
     * refreshLayout updates its width again.
     */
    public final PreEmptyViewHolder trackStack;
    /**
     * Frame snapshot service used by requestFrame and requestFrameRange; releaseResources shuts it
     * down.
     */
    public final FrameSnapshotter renderQueue;

    /**
     * The field names do not match the panel types: transitionTools is the speed panel of
     * showSpeedPanel, maskTools the stabilization control panel of showControlPanel, videoTools
     * the blending panel, effectTools the effect adjust panel, audioTools the opacity panel of
     * showEditDialog, and transitionEditor the PiP editor.
     */
    public final SpeedPanel transitionTools;
    public final EditorControlPanel maskTools;
    public final BlendingPanel videoTools;
    public final EffectAdjustPanel effectTools;
    public final OpacityControlPanel audioTools;
    public final PipController transitionEditor;

    /**
     * Set by showEffectAdjust when the panel opens and cleared by releaseTouchedView, which first
     * reselects the last item on the view's track.
     */
    public View pendingView = null;	// 효과 패널이 적용 중인 뷰
    /**
     * Set by startBlendingFor, read by isUnitBeingDragged and cleared by finishDrag.
     */
    public View dragSourceView;           // 블렌딩 패널이 적용 중인 뷰

    /**
     * Paused by cancelPlayback; releaseResources releases it and sets it to null.
     */
    public TimelineAutoScroller previewBridge = null;
    /**
     * The playhead: getPlayheadPixels gives its pixel offset and getPlayheadTime its time, and
     * both forms are used below.
     */
    public TimelinePlayhead playbackClock = null;
    /**
     * Read only by updateScrollMode, which still disables touch scrolling on a timeline without
     * clips whatever this holds.
     */
    public boolean scrollEnabled = true;	// 타임라인 터치 스크롤 허용 여부

    /**
     * Held by updateTrackLayout, setTimelineStateFrom, insertUnit and replaceUnit, so a model swap
     * never interleaves with a bulk walk or an insert.
     */
    public final ReentrantLock trackLock = new ReentrantLock();
    /**
     * The last composing thread; composeMovie interrupts it when still alive before starting the
     * next one, and sets it to null when a start fails with OutOfMemoryError.
     */
    public Thread composeThread;

    public Map<String, List<TextView>> textViewsByKey = new HashMap<>();

    public long lastSeekTime = 0L;

    /**
     * Replaced as a whole by setTimelineStateFrom under trackLock; the tracks are rebuilt from the
     * new one there.
     */
    public TimelineEditor timelineState;
    /**
     * Undo and redo history fed by commitBatch; releaseResources clears it and sets it to null,
     * which updateUndoRedo checks for.
     */
    public CommandHistory projectSession;

    public Availability readyCallback = null;

    public final TimelineHorizontalScrollView.ScrollListener scrollListener = new TimelineScrollListener(this);

    /**
     * Written only by onActiveChanged.
     */
    public boolean interactive;
    /**
     * Set by selectAudioTrack, setSelectedAudioTrack and the slot-0 fallback of setTrackRange;
     * finishAudioTrack commits it and getSelectedAudioId reports its id.
     */
    public AudioClipUnit selectedAudioTrack;
    public boolean dragging = false;
    public boolean splitEnabled = false;
    public boolean flagged = false;
    public boolean dirty = false;

    /**
     * Each Subscriber is tied to one EventType. bindListeners registers all eight and
     * unbindListeners unregisters the same eight, so a new one must be added to both.
     */
    public final Subscriber scrollEventListener = new RefreshCallback(this, EventType.PERFORM_TIMELINE_SCROLL);

    /**
     * Installed on scrollView by bindListeners together with dragListener; unbindListeners sets
     * both back to null.
     */
    public final TimelineHorizontalScrollView.TouchScrollingHandler touchScrollHandler = new ScrollCallback(this);

    /**
     * Called through EditorActivity.ActiveListener; nothing here reads the flag it stores except
     * what reads the public field.
     */
    @Override
    public void onActiveChanged(boolean isActive) {
        this.interactive = isActive;
    }

    public final TimelineHorizontalScrollView.DispatchDragListener dragListener = new DragEventForwarder(this);

    public final Subscriber cropListener = new DecoderReleaseCallback(this, EventType.ACTION_CROP);
    public final Subscriber panZoomListener = new ApplyEffectCallback(this, EventType.ACTION_PAN_AND_ZOOM);
    public final Subscriber editListener = new ShowPreviewCallback(this, EventType.ACTION_EDIT);
    public final Subscriber undoListener = new UnitActionListener(this, EventType.ACTION_UNDO);
    /**
     * Undo and redo share the listener class and differ only in the EventType they are built with.
     */
    public final Subscriber redoListener = new UnitActionListener(this, EventType.ACTION_REDO);
    public final Subscriber autoAddListener = new AutoAddHandler(this, EventType.ACTION_AUTO_ADD);
    public final Subscriber trackEnableListener = new DropTargetHandler(this, EventType.TIMELINE_ENABLE_TRACK);

    /**
     * Given to every track in tracks by bindListeners, which runs after initTracks so that each
     * track gets it.
     */
    public final TimelineTrack.Listener trackListener = new TimelineUnitListener(this);

    /**
     * Order matters: the tracks must exist before bindListeners gives each its listener and before
     * updateTimelineWidth measures them, and timelineState must exist before updateScrollMode asks
     * it for clips. The PiP and audio counts come from DeviceCapabilityManager both when track
     * views are built and when the TimelineEditor is created.
     */
    public EditorPanel(EditorActivity editorActivity) {
        // 현재 액티비티 참조를 저장
        this.editorActivity = editorActivity;

        // Created first, from this panel alone, before any view is looked up.
        this.undoManager = new UnitHandler(this);

        this.effectRegistry = new DragOffset();

        // XML 레이아웃에서 타임라인 트랙들이 포함될 컨테이너 레이아웃 가져오기
        this.trackContainer = (LinearLayout) this.editorActivity.findViewById(R.id.container_of_tracks);

        // 가로 스크롤 타임라인 뷰 가져오기
        this.scrollView = (TimelineHorizontalScrollView) this.editorActivity.findViewById(R.id.timeline_horizontal_scroll_view);

        // 확대/축소 컨트롤러 가져오기
        this.scaler = this.scrollView.getScaler();

        // The track stack comes first: each track's drag handler reads its pre-empty view.
        this.trackStack = new PreEmptyViewHolder(this.trackContainer);
        // Sets the stack's width before any track exists; refreshLayout repeats this call.
        this.trackStack.updateWidth();
        // 비디오 트랙 초기화
        this.videoTrack = new VpTrack(this.editorActivity, this, TimelineEditor.getFirstIndex(), this.scaler);

        // PiP 트랙들과 오디오 트랙들을 담을 리스트 생성
        this.pipTracks = new ArrayList<>();
        this.audioTracks = new ArrayList<>();

        // 모든 트랙 초기화 (비디오/PiP/오디오 순으로)
        this.initTracks();


        // Built after the tracks, on the same scroll view the listeners are later attached to.
        this.previewBridge = new TimelineAutoScroller(this.editorActivity, this.scrollView);

        // 재생 헤드 (시간 축) 생성
        this.playbackClock = new TimelinePlayhead(this.editorActivity, this.scaler);
        // The playhead starts centred on the scroll view.
        this.playbackClock.centerPlayhead();

        // 프레임 캡처를 위한 스냅샷터 생성
        this.renderQueue = new FrameSnapshotter();

        // 각종 편집 도구 패널 초기화
        this.transitionTools = new SpeedPanel(this.editorActivity);
        this.maskTools = new EditorControlPanel(this.editorActivity);
        this.videoTools = new BlendingPanel(this.editorActivity);
        // EffectAdjustPanel and PipController get this panel as well as the activity; the other
        // four panels get only the activity.
        this.effectTools = new EffectAdjustPanel(this.editorActivity, this);
        this.audioTools = new OpacityControlPanel(this.editorActivity);
        this.transitionEditor = new PipController(this.editorActivity, this);

        // PiP 및 오디오 트랙 수를 기반으로 타임라인 상태 초기화
        this.timelineState = TimelineEditor.create(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());

        // 트랙, 스크롤, 드래그 및 EventBus 리스너 등록
        this.bindListeners();

        // Undo/Redo 명령 히스토리 초기화
        this.projectSession = new CommandHistory();

        // 타임라인 가로 너비 갱신
        this.updateTimelineWidth();

        // 타임라인 상태에 따라 터치 스크롤 설정
        this.updateScrollMode();
    }

    // 선택된 클립 뷰를 찾아 반환하는 함수
    public final View findClipView() {
        // Walks tracks in list order, so a clip selected on the video track wins over one selected
        // on a PiP or audio track.
        for (TimelineTrack track : this.tracks) {
            View selectedView = track.getSelectedView();
            // TLClipView 타입 뷰를 찾았다면 해당 뷰를 반환
            if (selectedView instanceof TLClipView) {
                return selectedView;
            }
        }
        // 해당 뷰가 없는 경우 null 반환
        return null;
    }

    /**
     * Reads the gap duration at the focused transition index; 0 stands for no focused transition.
     */
    public long getCurrentTime() {
        int transitionIndex = this.findTransitionIndex();
        // 전환 인덱스가 0보다 작은 경우 0 반환
        if (transitionIndex < 0) {
            return 0L;
        } else {
            // 전환 인덱스의 시간을 반환
            return this.videoTrack.getGapDuration(transitionIndex);
        }
    }

    /**
     * Finds the transition boundary nearest the playhead and returns the layout index of the clip
     * just before it, or -1. The boundary is the one on the side of the clip half the playhead is
     * in: in a clip spanning 100 to 300 px (half 100), a playhead at 150 px picks the boundary
     * with the left neighbour and one at 250 px the boundary with the right neighbour.
     */
    public final int findTransitionIndex() {

        // Despite its name, this value is a pixel position taken from getPlayheadTime. It is
        // compared directly with view left and right edges below; the track finds its view by time.
        long time = getPlayheadTime();
        // Only this lookup converts the pixel position to time; every comparison below stays in
        // pixels.
        View clipView = this.videoTrack.findViewAt(Math.round(time * this.scaler.getScale()));

        // 클립이 없는 경우 -1 반환
        if (clipView == null) {
            return -1;
        } else {
            // 클립이 있을 경우 현재 레이아웃에서 인덱스 계산
            LinearLayout clipLayout = (LinearLayout) this.videoTrack.getContentLayout();
            int indexInLayout = clipLayout.indexOfChild(clipView);

            // 인접한 이전, 다음 클립 찾기
            View leftClip = clipLayout.getChildAt(indexInLayout - 1);   // 이전 클립
            View rightClip = clipLayout.getChildAt(indexInLayout + 1);  // 다음 클립

            // 클립의 시작 및 종료 위치 계산
            int clipStart = clipView.getLeft();                     // 클립 시작 위치
            int clipEnd = clipView.getRight();                      // 클립 종료 위치

            // 클립의 중간값 계산
            int halfClipSize = (clipEnd - clipStart) / 2;

            // Stays -1 when no branch applies, for example when the neighbour on the chosen side
            // is not a clip view, as at either end of the track.
            int resultIndex = -1;
            // 이전 클립과 다음 클립이 유효한 경우 시간적 위치 확인하여 결과 설정
            if (time >= clipView.getLeft() && TimelineTrack.isClipView(leftClip) && time <= clipEnd - halfClipSize) {
                // Playhead in the left half of this clip: the boundary with the previous clip is
                // meant.
                resultIndex = clipLayout.indexOfChild(leftClip);
            } else if (time <= clipView.getRight() && TimelineTrack.isClipView(rightClip) && time > clipEnd - halfClipSize) {
                // Playhead in the right half: the boundary after this clip, so the index is this
                // clip's own.
                resultIndex = clipLayout.indexOfChild(clipView);
            } else if (time < clipView.getLeft() && TimelineTrack.isClipView(leftClip)) {
                // Playhead left of this clip, for example over a gap view: it counts only inside
                // the right half of the previous clip.
                int leftHalfSize = (leftClip.getRight() - leftClip.getLeft()) / 2;
                if (time > leftClip.getRight() - leftHalfSize) {
                    resultIndex = clipLayout.indexOfChild(leftClip);
                }
            } else if (time > clipView.getRight() && TimelineTrack.isClipView(rightClip)) {
                // Mirror case: the playhead right of this clip counts only inside the left half of
                // the next one.
                int rightHalfSize = (rightClip.getRight() - rightClip.getLeft()) / 2;
                if (time < rightClip.getRight() - rightHalfSize) {
                    resultIndex = clipLayout.indexOfChild(clipView);
                }
            }

            // 결과 인덱스가 -1인 경우 -1 반환
            if (resultIndex == -1) {
                return -1;
            } else {
                // 결과 인덱스가 있을 경우 해당 View 찾기
                View resultView = clipLayout.getChildAt(resultIndex);
                // View가 없는 경우 -1 반환
                if (resultView == null) {
                    return -1;
                } else {
                    // The transition's in marker sits in the child after resultIndex and its twin
                    // in resultView; without both there is no span to test.
                    View nextView = clipLayout.getChildAt(resultIndex + 1);
                    // 다음 View가 없는 경우 -1 반환
                    if (nextView == null) {
                        return -1;
                    } else {
                        // 다음 View에서 TLTxEffectView 찾기
                        TLTxEffectView txEffectView = (TLTxEffectView) nextView.findViewById(R.id.item_view_tx_effect_in);
                        // TLTxEffectView가 없는 경우 -1 반환
                        if (txEffectView == null) {
                            return -1;
                        } else {
                            // TLTxEffectView의 짝이 되는 FrameLayout 찾기
                            FrameLayout innerView = txEffectView.getTwin();
                            // FrameLayout이 없는 경우 -1 반환
                            if (innerView == null) {
                                return -1;
                            } else {
                                // 시간이 TLTxEffectView의 경계 내부에 있는지 확인
                                if (time >= nextView.getLeft() + txEffectView.getRight()) {
                                    return -1;
                                } else if (time < resultView.getLeft() + innerView.getLeft()) {
                                    return -1;
                                } else {
                                    // 조건을 만족하면 결과 인덱스 반환
                                    return resultIndex;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 플레이헤드 위치 (픽셀)
    public final long getPlayheadTime() {
        // A selected transition marker on the video track replaces the playhead position; -1 from
        // getTxEffectPosition means it has none, and the playhead is used after all.
        View selectedView = this.videoTrack.getTxEffectView();
        // 현재 선택된 View가 없는 경우, 플레이헤드의 픽셀 값을 반환
        if (selectedView == null) {
            return this.playbackClock.getPlayheadPixels();
        } else {
            // 선택된 View가 있는 경우, 해당 View의 위치 값 가져오기
            long wrappedTime = this.videoTrack.getTxEffectPosition(selectedView);
            // 위치 값이 -1인 경우 플레이헤드 픽셀 값 반환
            if (wrappedTime == -1L) {
                return this.playbackClock.getPlayheadPixels();
            } else {
                // 선택된 View의 위치 값을 반환
                return wrappedTime;
            }
        }
    }

    /**
     * Returns the same view as getTransitionView: the video track's selected transition marker,
     * not a clip.
     */
    public final View getSelectedView() {
        return this.videoTrack.getTxEffectView();
    }

    public SpeedControlFragment.SpeedControlCallback getSpeedControlCallback() {
        return this.transitionTools.fragmentListener;
    }

    public EffectFragment.EffectCallback getEffectCallback() {
        return this.maskTools.oneTimeCallback;
    }

    /**
     * Same search as findClipView, returning the track instead of the view.
     */
    public final TimelineTrack findClipTrack() {
        for (TimelineTrack track : this.tracks) {
            // 선택된 View가 TLClipView 타입인지 확인
            if (track.getSelectedView() instanceof TLClipView) {
                // 조건을 만족하면 해당 트랙 반환
                return track;
            }
        }
        // 모든 트랙을 확인했지만 TLClipView가 없는 경우 null 반환
        return null;
    }

    /**
     * Returns the first track whose selected effect item is drawn by a transition, fx, speed or
     * skin-smooth marker view; other selected items are passed over.
     */
    public final TimelineTrack findEffectTrack() {
        for (TimelineTrack track : this.tracks) {
            ItemBase state = track.getSelectedEffectItem();
            // state가 null이 아닌 경우 실행
            if (state != null) {
                // 현재 상태(state)에서 View를 가져옴
                View effectView = state.getView();

                // View가 지정된 타입 중 하나인지 확인
                boolean isSpecialView = effectView instanceof TLTxEffectView
                        || effectView instanceof TLFxEffectView
                        || effectView instanceof TLSpeedEffectView
                        || effectView instanceof TLSkinSmoothEffectView;

                // 조건을 만족하면 해당 트랙 반환
                if (isSpecialView) {
                    return track;
                }
            }
        }
        // 조건을 만족하는 트랙이 없는 경우 null 반환
        return null;
    }

    /**
     * The result is a position in tracks (video 0, then PiP, then audio), not a track id;
     * setEffectByIndex is given this position.
     */
    public final int findClipTrackIndex() {
        // 트랙 리스트를 순회
        for (int i = 0; i < this.tracks.size(); i++) {
            // 선택된 View가 TLClipView 타입인지 확인
            if (this.tracks.get(i).getSelectedView() instanceof TLClipView) {
                // 조건을 만족하는 트랙의 인덱스 반환
                return i;
            }
        }
        // 조건을 만족하는 트랙을 찾지 못한 경우 -1 반환
        return -1;
    }

    public TimelineTrack getClipTrack() {
        return findClipTrack();
    }

    public List<TimelineTrack> getTrackList() {
        return this.tracks;
    }

    public UnitHandler getUndoManager() {
        return this.undoManager;
    }

    public long getTimelineLength() {
        // Video
        TimelineTrack mainTrack = this.videoTrack;
        // Video length is clamped at 0, so an empty timeline gives 0 rather than a negative value;
        // the other tracks can only raise the maximum.
        long duration = mainTrack != null ? Math.max(mainTrack.getTrackLength(), 0L) : 0L;

        int i;

        // PIP's
        for (i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            // pipTrackAt yields null for a slot without a track, which the check below skips.
            TimelineTrack pipTrack = this.pipTrackAt(i);
            if (pipTrack != null) {
                duration = Math.max(pipTrack.getTrackLength(), duration);
            }
        }

        // Audio's
        for (i = 0; i < DeviceCapabilityManager.getMaxAudioTrackCount(); i++) {
            // getAudioTrackSlot rethrows for a slot without a track, so every audio slot up to the
            // maximum needs a track here.
            TimelineTrack audioTrack = this.getAudioTrackSlot(i);
            if (audioTrack != null) {
                duration = Math.max(audioTrack.getTrackLength(), duration);
            }
        }

        return duration;
    }

    public ZoomController getScaler() {
        return this.scaler;
    }

    /**
     * The reset methods below close editing panels rather than tracks: blending, effect adjust,
     * opacity, PiP editor, speed and stabilization, in that order.
     */
    public void resetVideoTrack() {
        this.videoTools.stopBlending();
    }

    public void resetEffectTrack() {
        this.effectTools.hide();
    }

    public void hideAudioPanel() {
        this.audioTools.hide();
    }

    /**
     * Unbinds only while the PiP editor is active, so calling it with nothing open does nothing.
     */
    public void resetTransitionIfAny() {
        if (this.transitionEditor.isActive()) {
            transitionEditor.unbind();
        }
    }

    public void resetPipTrack() {
        this.transitionTools.stopSpeed();
    }

    public void resetOverlayTrack() {
        this.maskTools.hide();
    }

    /**
     * True when any of six searches finds something: a selected clip, an fx view, a transition
     * marker (twice), a skin-smooth view or a speed marker.
     */
    public boolean hasSelection() {
        if (findClipView() == null
                && findPipView() == null
                && getSelectedView() == null
                && getTransitionView() == null
                && findEffectView() == null
                && getVolumeFxView() == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isTransitionSelected() {
        // True whenever any track has a TLClipView selected, or the video track a transition marker.
        return findClipTrackIndex() >= 0 || getTransitionView() != null;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isSplitEnabled() {
        return this.splitEnabled;
    }

    public void dismissEffectPanel() {
        this.effectTools.setAutoApply(false);
    }

    public void cancelPlayback() {
        // previewBridge is null after releaseResources, so this call belongs before release.
        this.previewBridge.pause();
    }

    public final void updateTimelineWidth() {
        // Layout parameters of views change below, so the caller must be on the main thread.
        App.checkMainThread();
        // 모든 트랙을 가장 넓은 트랙의 너비로 맞춤
        int width = -1;
        for (TimelineTrack track : this.tracks) {
            width = Math.max(width, track.getRemainingWidth());
        }
        // 계산된 너비(width)를 기반으로 레이아웃 조정
        this.layoutTracks(width);
    }

    /**
     * Detaches from each track every child view that carries a valid unit. trackLock is held
     * throughout, so setTimelineStateFrom cannot swap the model in the middle.
     */
    public void updateTrackLayout() {
        this.trackLock.lock();
        try {
            // 모든 트랙 순회
            for (TimelineTrack track : this.tracks) {
                // 현재 트랙의 레이아웃 가져오기
                LinearLayout contentLayout = (LinearLayout) track.getContentLayout();
                // 현재 트랙의 인덱스 가져오기
                int trackIndex = getTrackIndex(track);

                // 현재 트랙의 유닛 개수 가져오기
                int effectCount = timelineState.getEffectCount(trackIndex);

                for (int i = 0; i < effectCount; i++) {
                    // 레이아웃이 존재하는 경우 처리
                    if (contentLayout != null) {
                        // 레이아웃 내 자식 뷰 개수 가져오기
                        int childCount = contentLayout.getChildCount();

                        // 각 자식 뷰 확인
                        for (int j = 0; j < childCount; j++) {
                            // 자식 뷰 가져오기
                            View childView = contentLayout.getChildAt(j);

                            // 자식 뷰가 유효한 유닛을 가진 경우
                            if (getUnitOfView(childView) != null) {
                                // 트랙에서 해당 자식 뷰 분리
                                track.detachView(childView);
                            }
                        }
                    }
                }
            }
        } finally {
            // trackLock 해제 (항상 실행되도록 보장)
            this.trackLock.unlock();
        }
    }

    /**
     * Meant as the last call on the panel: afterwards previewBridge and projectSession are null
     * and the tracks list is empty. commitBatch and cancelPlayback do not check for that.
     */
    public void releaseResources() {
        readyCallback = null;

        TimelineAutoScroller bridge = this.previewBridge;
        if (bridge != null) {
            bridge.release();
            this.previewBridge = null;
        }

        if (!this.tracks.isEmpty()) {
            for (TimelineTrack track : this.tracks) {
                track.release();
            }
            // Cleared after every track is released, so unbindListeners below finds no track to
            // detach.
            this.tracks.clear();
        }

        CommandHistory session = this.projectSession;
        if (session != null) {
            session.clear();
            this.projectSession = null;
        }

        TimelinePlayhead clock = this.playbackClock;
        if (clock != null) {
            clock.release();
        }

        // Shuts the snapshot service, then releases the background handler, then unregisters from
        // the scroll view and the EventBus.
        this.renderQueue.shutdown();
        this.undoManager.release();
        this.unbindListeners();
    }

    /**
     * Mirror of bindListeners: the scroll listener is removed, the drag and touch handlers are set
     * to null and the same eight subscribers leave the EventBus.
     */
    public final void unbindListeners() {
        // 타임라인 트랙 리스너 해제
        for (TimelineTrack track : this.tracks) {
            track.setTrackListener((TimelineTrack.Listener) null);  // 트랙의 리스너를 null로 설정
        }

        // 타임라인 스크롤 리스너 해제
        this.scrollView.removeScrollListener(this.scrollListener);
        this.scrollView.setDispatchDragListener(null);
        this.scrollView.setTouchScrollingHandler(null);

        // EventBus 리스너 해제
        EventBus.unregister(this.scrollEventListener);
        EventBus.unregister(this.editListener);
        EventBus.unregister(this.trackEnableListener);
        EventBus.unregister(this.undoListener);
        EventBus.unregister(this.redoListener);
        EventBus.unregister(this.autoAddListener);
        EventBus.unregister(this.cropListener);
        EventBus.unregister(this.panZoomListener);
    }

    public void resetDragFlag() {
        this.dragging = false;
    }

    /** A drag that ends without a drop commits nothing, so the tracks let the dragged view go. */
    public void onDropFailed() {
        for (TimelineTrack track : this.tracks) {
            track.dragView = null;
        }
    }

    /**
     * Uses the scroll view's position in time; getPlaybackPosition then reads back the value just
     * set for the seek request.
     */
    public void syncPlayback() {
        // The scroll view's position becomes the playhead and its label, followed by an accurate seek and
        // re-centering.
        this.playbackClock.setPlayheadTime(this.scrollView.getPositionUs());
        this.playbackClock.refresh();
        // On the trim's own seek event, which the preview takes for any source (a timeline scroll it
        // drops while one clip is its source); an accurate seek also ends the trim's pending smoothed one.
        EventBus.dispatch(EventType.TIMELINE_PLAYHEAD_SEEK, new SeekRequest(getPlaybackPosition(), SeekRequest.SeekMode.ACCURATE_SEEK));
        this.playbackClock.centerPlayhead();
    }

    /**
     * Ends a blending session opened by startBlendingFor: shows the PiP editor view again,
     * realigns all tracks on the blended view at the playhead time and forgets the view.
     */
    public void finishDrag() {
        // PiP 편집기 뷰를 다시 표시
        this.updateTextCheck(true);

        // 블렌딩 중이던 View를 가져옴
        View dragView = this.dragSourceView;

        // 플레이헤드 위치(픽셀)를 시간으로 변환
        double duration = this.getDuration() * this.scaler.getScale();

        // 모든 트랙에서 해당 위치로 이동
        this.seekAllTracks(dragView, (long) duration);

        // 블렌딩 View 참조 초기화
        this.dragSourceView = null;
    }

    /**
     * Ends the effect session opened by showEffectAdjust; with no pending view it does nothing.
     */
    public void releaseTouchedView() {
        View touchedView = this.pendingView;
        // 효과를 적용 중인 뷰가 있는 경우 처리
        if (touchedView != null) {
            // 해당 뷰를 포함한 트랙 찾기
            TimelineTrack track = this.findTrackByView(touchedView);

            // 트랙이 존재하는 경우
            if (track != null) {
                // 트랙에서 마지막 선택을 다시 설정
                track.reselectLast();
            }

            // 뷰 참조 초기화
            this.pendingView = null;
        }
    }

    /**
     * Builds one AudioClipUnit per audio slot whose track view the activity returns; a slot
     * without a view is skipped without a placeholder.
     */
    public final void createAudioTracks() {
        // LayoutInflater가 없는 경우 처리 중단
        if (this.editorActivity.getLayoutInflater() == null) {
            return;
        }

        // 최대 오디오 트랙 개수만큼 반복
        for (int i = 0; i < DeviceCapabilityManager.getMaxAudioTrackCount(); i++) {
            // Editor Activity에서 트랙 뷰 가져오기
            View trackView = this.editorActivity.getTrackView(i);

            // 트랙 뷰가 존재하는 경우
            if (trackView != null) {
                // 레이아웃 파라미터 설정
                ViewGroup.LayoutParams layoutParams = trackView.getLayoutParams();
                layoutParams.width = -1;  // 전체 너비로 설정
                layoutParams.height = this.editorActivity.getResources().getDimensionPixelSize(R.dimen.timeline_audio_height);  // 높이 설정

                // 새로운 AudioClipUnit 생성 후 리스트에 추가
                this.audioTracks.add(new AudioClipUnit(this.editorActivity, this, TimelineEditor.getAudioId(i), this.scaler, trackView));
            }
        }
    }

    /**
     * Same as createAudioTracks for PiP slots. Slot 0 takes the timeline_pip_height dimension and
     * every later slot timeline_pip_height_2.
     */
    public final void createPipTracks() {
        // LayoutInflater가 없는 경우 처리 중단
        if (this.editorActivity.getLayoutInflater() == null) {
            return;
        }

        // 최대 PIP 트랙 개수만큼 반복
        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            // Editor Activity에서 패널 뷰 가져오기
            View panelView = this.editorActivity.getPanelView(i);

            // 패널 뷰가 존재하는 경우
            if (panelView != null) {
                // 레이아웃 파라미터 설정
                ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
                layoutParams.width = -1;  // 전체 너비로 설정

                // PIP 트랙의 인덱스에 따라 높이 설정
                if (i == 0) {
                    layoutParams.height = this.editorActivity.getResources().getDimensionPixelSize(R.dimen.timeline_pip_height);
                } else {
                    layoutParams.height = this.editorActivity.getResources().getDimensionPixelSize(R.dimen.timeline_pip_height_2);
                }

                // 새로운 PipTimelineController 생성 후 리스트에 추가
                this.pipTracks.add(new PipTimelineController(this.editorActivity, this, TimelineEditor.getPipId(i), this.scaler, panelView));
            }
        }
    }

    /**
     * The PiP and audio lists must be filled before they are copied into tracks, and videoTrack
     * must already exist; the resulting order is video, PiP, audio.
     */
    public final void initTracks() {
        this.createPipTracks(); // PIP 트랙 생성
        this.createAudioTracks(); // 오디오 트랙 생성

        // 비디오 트랙을 전체 트랙 리스트에 추가
        this.tracks.add(this.videoTrack);

        int i;

        // PIP 트랙을 전체 트랙 리스트에 추가
        for (i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            TimelineTrack pipTrack = this.pipTrackAt(i); // 각 인덱스에서 PIP 트랙 가져오기
            // Only PiP slots with a track are added; the audio loop below has no such filter.
            if (pipTrack != null) {
                this.tracks.add(pipTrack); // 유효한 트랙만 추가
            }
        }

        // 오디오 트랙을 전체 트랙 리스트에 추가
        for (i = 0; i < DeviceCapabilityManager.getMaxAudioTrackCount(); i++) {
            this.tracks.add(this.getAudioTrackSlot(i)); // 각 인덱스에서 오디오 트랙 가져오기
        }
    }

    /**
     * Opens the colour board for the selected clip when its timeline clip passes isPipEnabled. A
     * composite clip opens the PiP editor for preview; any other shows the colour pattern preview
     * image. The dialog gets the clip's CanvasSettings and a listener that knows which case
     * applies.
     */
    public void showColorBoard() {
        this.editorActivity.dismissToolbarIfShown();
        View clipView = this.findClipView();
        TrackClip trackClip = getUnitOfView(clipView);
        if (trackClip == null) {
            // A missing tag or an invalid unit both end here, since getUnitOfView returns null for
            // either.
            return;
        }

        MediaClip timelineClip = trackClip.getTimelineClip();
        if (!MediaTypeChecks.isPipEnabled(timelineClip)) {
            return;
        }

        boolean isComposite = MediaTypeChecks.isCompositeWithPip(timelineClip);
        CanvasSettings colorModel = ((CanvasAware) timelineClip).getCanvas();

        ImageView previewImageView = (ImageView) this.editorActivity.findViewById(R.id.color_pattern_preview_view);
        if (!isComposite) {
            previewImageView.setVisibility(View.VISIBLE);
        } else if (!this.transitionEditor.isActive()) {
            this.editorActivity.setEffectByIndex(this.findClipTrackIndex());
            this.openPipEditor(trackClip);
        }

        // The fragment tag keeps a second dialog from opening while one is still shown; playback
        // is paused only when a new dialog opens.
        if (this.editorActivity.getFragmentManager().findFragmentByTag("Color Board Editing Dialog") == null) {
            EditorActivity.pausePlayback(this.editorActivity);
            ColorBoardDialog dialogFragment = new ColorBoardDialog();
            dialogFragment.setColorModel(colorModel);
            dialogFragment.setListener(new PreviewLoadListener(this, isComposite, timelineClip, previewImageView, clipView));
            dialogFragment.show(this.editorActivity.getFragmentManager(), "Color Board Editing Dialog");
        }
    }

    /**
     * Opens the opacity panel for a selected composite item. Undo is turned off while it is open,
     * and the PiP editor is opened first when it is not active.
     */
    public void showEditDialog() {
        // 현재 편집이 허용되지 않는 경우 종료
        if (this.editorActivity.isBusy()) {
            return;
        }

        // 현재 선택된 뷰가 없을 경우 종료
        View clipView = this.findClipView();
        if (clipView == null) {
            return;
        }

        // 뷰에서 트랙 클립을 가져옴
        TrackClip unit = (TrackClip) clipView.getTag(R.id.timeline_unit);
        if (unit != null && MediaTypeChecks.isCompositeItem(unit.getTimelineClip())) {

            // Undo 버튼을 비활성화
            EventBus.dispatch(EventType.ACTION_ENABLE_UNDO, Boolean.valueOf(false));

            this.editorActivity.dismissToolbarIfShown();

            if (!this.transitionEditor.isActive()) {
                this.editorActivity.setEffectByIndex(this.findClipTrackIndex());
                this.openPipEditor(unit);
            }

            // 패널에 현재 투명도 값을 전달하고 설정 변경 시 처리
            MediaClip2 clip = (MediaClip2) unit.getTimelineClip();
            // The panel starts from the clip's current opacity; ValueChangeListener gets both the
            // unit and the clip.
            this.audioTools.show(clip.getOpacity(), new ValueChangeListener(this, unit, clip));
        }
    }

    /**
     * Each track adds its splits at the playhead to one CommandGroup, so a single undo removes the
     * splits on every track together.
     */
    public void splitAtPlayhead() {

        // 분할 작업을 그룹화하여 Undo 가능하도록 설정
        CommandGroup batch = new CommandGroup();

        // 현재 선택된 뷰를 가져옴
        View clipView = this.findClipView();
        boolean anySplit = false;
        boolean hasClipView = clipView != null;

        // 모든 트랙에 대해 현재 플레이헤드 위치를 기준으로 분할 수행
        for (TimelineTrack track : tracks) {
            // hasClipView tells each track whether any clip is selected anywhere, so the track can
            // decide on it.
            if (track.splitAt(batch, this.playbackClock.getPlayheadPixels(), hasClipView)) {
                anySplit = true; // 분할이 성공했음을 기록
            }
        }

        // Flurry 분석 이벤트 로깅
        FlurryAnalytics.logEventWithParams("edit_split", new HashMap<>());

        // 작업을 커밋하여 타임라인 상태 업데이트
        this.commitBatch(batch);

        // 영상을 다시 구성하고 이벤트 디스패치
        this.composeMovie(anySplit ? EventType.TIMELINE_UNITS_CHANGED : null);
    }

    /**
     * Closes the effect panel by applying what it still holds; nothing happens when effectTools is
     * null.
     */
    public void dismissToolPanel() {
        EffectAdjustPanel panel = this.effectTools;
        if (panel != null) {
            panel.applyPendingEffects();
        }
    }

    /**
     * Undo and redo are both disabled while the speed, stabilization or blending panel is open,
     * whatever the history allows. With no panel open and one step on the history, undo is true
     * and redo false.
     */
    public final void updateUndoRedo() {
        // 변경 기록이 없는 경우 종료
        if (this.projectSession == null) {
            return;
        }

        // 각 툴 패널의 활성 상태 확인
        boolean isSpeedPanelActive = this.transitionTools.isActive();   // 스피드 패널 활성 상태 확인
        boolean isEditorPanelVisible = this.maskTools.isVisible();      // 컨트롤 패널 가시성 확인
        boolean isBlendingPanelActive = this.videoTools.isActive();     // 블렌딩 패널 활성 상태 확인

        // 활성 상태 플래그 설정
        boolean isAnyPanelActive = isSpeedPanelActive || isEditorPanelVisible || isBlendingPanelActive;

        // Undo 가능 여부 확인
        boolean isUndoEnabled = !isAnyPanelActive && this.projectSession.canUndo();
        EventBus.dispatch(EventType.ACTION_ENABLE_UNDO, Boolean.valueOf(isUndoEnabled));

        // Redo 가능 여부 확인
        boolean isRedoEnabled = !isAnyPanelActive && this.projectSession.canRedo();
        EventBus.dispatch(EventType.ACTION_ENABLE_REDO, Boolean.valueOf(isRedoEnabled));
    }

    /**
     * Queues the timeline refresh on the main thread, then updates undo and redo, the split button
     * (with false) and the scroll mode.
     */
    public final void rebuildTimeline() {
        App.runOnMainThread(new TimelineRefreshRunnable(this));
        this.updateUndoRedo();
        this.updateSplitEnabled(false);
        this.updateScrollMode();
    }

    /**
     * Updates the stack width, then each track's enabled state, then the shared width, which is
     * measured from the tracks.
     */
    public void refreshLayout() {
        this.trackStack.updateWidth();

        for (TimelineTrack track : this.tracks) {
            if (track != null) {
                track.updateEnabledState();
            }
        }

        this.updateTimelineWidth();
    }

    /**
     * Only asks the video track to refresh its thumbnails.
     */
    public void stopPreview() {
        VpTrack track = this.videoTrack;
        if (track != null) {
            track.refreshThumbnails();
        }
    }

    public final View getTransitionView() {
        return videoTrack.getTxEffectView();
    }

    public final TrackClip getSelectedUnit() {
        return getUnitOfView(this.findClipView());
    }

    /**
     * Needs a selected clip: findClipTrack returns null when there is none, and its result is used
     * unchecked.
     */
    public long getSelectedUnitDuration() {
        TrackClip trackClip = this.findClipTrack().getSelectedUnit();
        return trackClip == null ? 0L : trackClip.getDurationUs();
    }

    /**
     * The first track, in list order, whose state is not null decides the result; null when no
     * track has one.
     */
    public ItemBase getActiveEffect() {
        ItemBase selectedState = null;
        for (TimelineTrack track : this.tracks) {
            selectedState = track.getState();
            if (selectedState != null) {
                break;
            }
        }
        return selectedState;
    }

    public final View getVolumeFxView() {
        return videoTrack.getSpeedEffectView();
    }

    /**
     * The video track's fx view comes first; after that the PiP slots are tried in order. The
     * result is null when none has one.
     */
    public final View findPipView() {
        View fxView = this.videoTrack.getFxView();
        if (fxView != null) {
            return fxView;
        }

        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            PipTimelineController pipTrack = this.pipTrackAt(i);
            if (pipTrack != null) {
                fxView = pipTrack.getFxView();
                if (fxView != null) {
                    return fxView;
                }
            }
        }

        return fxView;
    }

    /**
     * Whatever marker type made findEffectTrack pick the track, the view returned is that track's
     * skin-smooth view; a track of another kind gives null.
     */
    public final View findEffectView() {
        TimelineTrack effectTrack = this.findEffectTrack();

        if (effectTrack != null) {
            if (effectTrack instanceof VpTrack) {
                return ((VpTrack) effectTrack).getSkinSmoothView();
            }
            if (effectTrack instanceof PipTimelineController) {
                return ((PipTimelineController) effectTrack).getSkinSmoothView();
            }
        }

        return null;
    }

    public Map<String, List<TextView>> getTextViewMap() {
        return this.textViewsByKey;
    }

    /**
     * Reselects the video track's last item, then returns whichever TLClipView is now selected on
     * any track.
     */
    public final View refocusClip() {
        videoTrack.reselectLast();
        return findClipView();
    }

    /**
     * Returns the playhead's pixel offset; finishDrag multiplies it by getScale to reach a time.
     */
    public long getDuration() {
        return this.playbackClock.getPlayheadPixels();
    }

    public long getPlaybackPosition() {
        return this.playbackClock.getPlayheadTime();
    }

    public long getLastSeekTime() {
        return this.lastSeekTime;
    }

    public TimelineEditor getTimelineState() {
        return this.timelineState;
    }

    public EffectAdjustFragment.EffectProvider getEffectProvider() {
        return this.effectTools.callback;
    }

    public DragOffset getEffectRegistry() {
        return this.effectRegistry;
    }

    public long getCurrentClipTime() {
        TrackClip selectedUnit = this.getSelectedUnit();
        if (selectedUnit != null && selectedUnit.isValid()) {
            long currentTime = this.playbackClock.getPlayheadTime();
            if (currentTime <= selectedUnit.getBeginUs()) {
                return selectedUnit.getTimelineClip().getDuration();
            } else {
                return currentTime >= selectedUnit.getEndUs() ? selectedUnit.getTimelineClip().getStartTime() : (selectedUnit.getTimelineClip().getDuration() + (currentTime - selectedUnit.getBeginUs()));
            }
        } else {
            return 0L;
        }
    }

    public FrameSnapshotter getRenderQueue() {
        return this.renderQueue;
    }

    public BlendingFragment.BlendingPresetCallback getBlendingPresetCallback() {
        return this.videoTools.fragmentListener;
    }

    /**
     * Opens the speed panel for view, or for the selected clip when view is null, but only for
     * video items and not while the activity is busy. The handler gets the mute flag and
     * SpeedConfig read before the panel opens.
     */
    public void showSpeedPanel(View view) {
        if (this.editorActivity.isBusy()) {
            return;
        }
        View unitView = view == null ? this.findClipView() : view;
        if (unitView == null) {
            return;
        }
        TrackClip unit = (TrackClip) unitView.getTag(R.id.timeline_unit);
        if (unit != null && MediaTypeChecks.isVideoItem(unit.getTimelineClip())) {
            // Undo 버튼을 비활성화
            EventBus.dispatch(EventType.ACTION_ENABLE_UNDO, Boolean.valueOf(false));
            Clip clip = (Clip) unit.getTimelineClip();
            SpeedConfig speedConfig = clip.getSpeedControl();
            boolean enabled = unit.isMute();
            EditorActivity.pausePlayback(this.editorActivity);
            this.transitionTools.startSpeed(unit, new SpeedChangeHandler(this, unitView, unit, enabled, speedConfig, clip));
        }
    }

    /**
     * Same flow as showSpeedPanel, opening the stabilization control panel with the clip's
     * CutConfig read beforehand.
     */
    public void showControlPanel(View view) {
        if (this.editorActivity.isBusy()) {
            return;
        }
        View unitView = view == null ? this.findClipView() : view;
        if (unitView == null) {
            return;
        }
        TrackClip unit = (TrackClip) unitView.getTag(R.id.timeline_unit);
        if (unit != null && MediaTypeChecks.isVideoItem(unit.getTimelineClip())) {
            // Undo 버튼을 비활성화
            EventBus.dispatch(EventType.ACTION_ENABLE_UNDO, Boolean.valueOf(false));
            Clip clip = (Clip) unit.getTimelineClip();
            CutConfig cutConfig = clip.getStabilization();
            EditorActivity.pausePlayback(this.editorActivity);
            this.maskTools.show(unit, new StabilizeChangeHandler(this, unitView, unit, cutConfig, clip));
        }
    }

    public void toggleTransitionDirection() {
        TrackClip selectedUnit = this.getSelectedUnit();
        if (selectedUnit == null) {
            return;
        }
        TimelineTrack clipTrack = this.findClipTrack();
        if (clipTrack == null) {
            return;
        }
        // Where PiP is available, a MediaClip2 on a PiP track is flipped through the PiP editor, which
        // is opened first if needed. Otherwise, video-track clips and MediaClip2 clips on PiP
        // tracks are rotated in place.
        if (DeviceCapabilityManager.isPipAvailable() && (selectedUnit.getTimelineClip() instanceof MediaClip2) && (clipTrack instanceof PipTimelineController)) {
            boolean isFlipped = (selectedUnit.getUserRotate() % 360) == 2;
            if (!this.transitionEditor.isActive()) {
                this.editorActivity.setEffectByIndex(this.findClipTrackIndex());
                this.openPipEditor(selectedUnit);
            }
            this.transitionEditor.setClipFlipped((MediaClip2) selectedUnit.getTimelineClip(), !isFlipped);
        } else {
            if ((clipTrack instanceof VpTrack) || ((selectedUnit.getTimelineClip() instanceof MediaClip2) && (clipTrack instanceof PipTimelineController))) {
                clipTrack.rotateSelected();
            }
        }
    }

    /**
     * A timeline without clips always has touch scrolling disabled; otherwise scrollEnabled
     * decides.
     */
    public final void updateScrollMode() {

        if (!this.timelineState.hasClips()) {
            this.scrollView.setDisableTouchScrolling(true);
        } else {
            this.scrollView.setDisableTouchScrolling(!this.scrollEnabled);
        }
    }

    /**
     * Called once from the constructor after initTracks, so every track in the list gets
     * trackListener.
     */
    public final void bindListeners() {
        for (TimelineTrack track : this.tracks) {
            track.setTrackListener(this.trackListener);
        }
        this.scrollView.addScrollListener(this.scrollListener);
        this.scrollView.setDispatchDragListener(this.dragListener);
        this.scrollView.setTouchScrollingHandler(this.touchScrollHandler);
        EventBus.register(this.scrollEventListener);
        EventBus.register(this.editListener);
        EventBus.register(this.trackEnableListener);
        EventBus.register(this.undoListener);
        EventBus.register(this.redoListener);
        EventBus.register(this.autoAddListener);
        EventBus.register(this.cropListener);
        EventBus.register(this.panZoomListener);
    }

    // 선택된 유닛이 있는 첫 트랙에서 복제 수행
    public void applyToFirstTrack() {
        // Only the first track with a selected view is handled: the loop ends after one duplicate
        // or one warning.
        for (TimelineTrack track : this.tracks) {
            if (track.getSelectedView() == null) {
                continue;
            }
            // PiP slots from index 2 on need pro features for any duplicate; slot 1 needs them
            // only for a video MediaClip2; other tracks duplicate freely.
            if (isExtraPipIndex(getTrackIndex(track))) {
                if (!ProUtil.canUseProFeatures()) {
                    showPresetWarning("From_Duplicate_Selected_Timeline_Unit");
                    return;
                }
            } else if (getTrackIndex(track) == TimelineEditor.getPipId(1)) {
                TrackClip unit = track.getSelectedUnit();
                if (unit != null) {
                    MediaClip clip = unit.getTimelineClip();
                    if (clip instanceof MediaClip2 && ((MediaClip2) clip).isVideo() && !ProUtil.canUseProFeatures()) {
                        showPresetWarning("From_Duplicate_Selected_Timeline_Unit");
                        return;
                    }
                }
            }
            track.duplicateSelected();
            break;
        }
    }

    /**
     * Every track adds its removals to one CommandGroup, so one undo restores all of them; the
     * movie is recomposed with TIMELINE_UNITS_CHANGED even when nothing was selected.
     */
    public void removeMedia() {
        // 명령어 그룹 생성
        CommandGroup batch = new CommandGroup();

        // 모든 트랙에 대해 선택된 항목 제거
        for (TimelineTrack track : this.tracks) {
            track.removeSelected(batch);
        }

        // Flurry 분석 이벤트 로깅
        FlurryAnalytics.logEventWithParams("edit_remove_media", new HashMap<>());

        // 작업을 커밋하여 타임라인 상태 업데이트
        this.commitBatch(batch);

        // 영상 재구성 및 이벤트 디스패치
        this.composeMovie(EventType.TIMELINE_UNITS_CHANGED);
    }

    /**
     * Turning touch on goes through updateScrollMode, so an empty timeline still stays locked;
     * turning it off locks at once.
     */
    public void setTouchEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
        if (enabled) {
            this.updateScrollMode();
        } else {
            this.scrollView.setDisableTouchScrolling(true);
        }
    }

    /**
     * Aligns every track on the view at its unit's begin, or at the current playback time when the
     * view carries no valid unit.
     */
    public void seekToUnit(View view) {
        TrackClip unit = getUnitOfView(view);
        seekAllTracks(view, unit != null ? unit.getBeginUs() : getPlaybackPosition());
    }

    public void seekTo(long position) {
        // The playhead, its label and the scroll view are moved to the same position together.
        this.playbackClock.setPlayheadTime(position);
        this.playbackClock.setLabelTime(position);
        this.scrollView.seekToPositionUs(position);
    }

    public final void layoutTracks(int width) {
        int childCount = this.trackContainer.getChildCount(); // 자식 트랙의 개수 가져오기
        for (int i = 0; i < childCount; i++) {
            this.trackContainer.getChildAt(i).getLayoutParams().width = width; // 각 트랙의 너비 설정
        }

        // requestLayout is skipped while the container is already in a layout pass; the new widths
        // apply in that pass.
        if (!this.trackContainer.isInLayout()) {
            this.trackContainer.requestLayout(); // 컨테이너 레이아웃 요청
            this.trackContainer.invalidate(); // 컨테이너 다시 그리기
        }

        // An empty timeline sends the playhead back to 0.
        if (!this.timelineState.hasClips()) {
            this.seekTo(0L);
        } else {
            double playheadTime = this.playbackClock.getPlayheadTime();
            double pixelScale = this.scaler.getInverseScale();
            // The limit is the largest scroll pixel that still fills the screen. For a width of
            // 3000, a screen width of 1080 and a header width of 120, the limit is 2040 px. A
            // playhead beyond it, measured as time times getInverseScale, is moved back to 2040 px
            // converted to time with getScale.
            long limitPosition = width - TextFitUtil.getScreenWidth() + this.scrollView.getHeaderWidth();
            if ((long) (playheadTime * pixelScale) > limitPosition) {
                this.seekTo((long) (limitPosition * this.scaler.getScale()));
            }
        }
    }

    /**
     * A null view, a view without a unit tag and a view whose unit is not valid all give null.
     */
    public static TrackClip getUnitOfView(View view) {
        if (view == null) {
            return null;
        } else {
            TrackClip target = (TrackClip) view.getTag(R.id.timeline_unit);
            return (target == null || !target.isValid()) ? null : target;
        }
    }

    /**
     * Commits only the selected audio track; with none selected nothing happens.
     */
    public void finishAudioTrack() {
        TimelineTrack audioTrack = this.selectedAudioTrack;
        if (audioTrack != null) {
            audioTrack.commitChanges();
        }
    }

    /**
     * True only while a BlendingFragment is attached and the unit of dragSourceView equals the
     * given unit.
     */
    public boolean isUnitBeingDragged(TrackClip unitUnit) {
        EditorActivity activity = this.editorActivity;
        if (activity != null && activity.getFragmentManager().findFragmentByTag(BlendingFragment.class.getName()) != null) {
            View view = this.dragSourceView;
            if (view != null) {
                TrackClip targetUnit = (TrackClip) view.getTag(R.id.timeline_unit);
                if (targetUnit != null && targetUnit.equals(unitUnit)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 스킨 스무딩 효과가 이미 적용되어 있는지 확인
    public final boolean hasSource(MediaClip clip) {
        // showEffectAdjust reads this before skinSmoothOf, which creates the effect, so it can
        // tell whether the effect existed.
        boolean isSkinSmoothApplied = false;

        if (clip instanceof Clip) {
            isSkinSmoothApplied = ((Clip) clip).getSkinSmoothEffect() != null;
        } else if (clip instanceof MediaClip2) {
            isSkinSmoothApplied = ((MediaClip2) clip).getSkinSmoothEffect() != null;
        }
        return isSkinSmoothApplied;
    }

    public final boolean isExtraPipIndex(int trackId) {
        // True when trackId equals the id of a PiP slot at index 2 or higher; the ids of slots 0 and 1
        // give false. trackId is an id as returned by getTrackIndex.
        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            if (i > 1 && trackId == TimelineEditor.getPipId(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a selected clip track; the canvas is then applied on the main thread through
     * ShowBitmapRunnable.
     */
    public final void applyCanvas(View view, CanvasSettings canvas) {
        TimelineTrack clipTrack = this.findClipTrack();
        if (clipTrack == null) {
            return;
        }
        App.runOnMainThread(new ShowBitmapRunnable(this, clipTrack, view, canvas));
    }

    /**
     * Looks up the out marker of the video-track child at index; null when no child is there.
     */
    public final TLTxEffectView getTxOutView(int index) {
        View childAt = ((LinearLayout) this.videoTrack.getContentLayout()).getChildAt(index);
        if (childAt == null) {
            return null;
        }
        return (TLTxEffectView) childAt.findViewById(R.id.item_view_tx_effect_out);
    }

    // 배경색을 적용하고 색상 패턴을 백그라운드 스레드에서 생성
    public final void applyColorPattern(View view, View previewView, CanvasSettings canvas) {
        // The background colour is set at once. The preview pattern is built on a single-thread
        // executor. shutdown() right after submission lets the queued task finish and then ends
        // the thread; the done and fail handlers both get the view and the HUD.
        view.setBackgroundColor(canvas.getBackgroundColor());
        ProgressHud progressHud = ProgressHud.showHud(this.editorActivity, null, false, THUMB_SIZE, null);
        ExecutorService service = Executors.newSingleThreadExecutor();
        org.jdeferred.Promise promise = new org.jdeferred.android.AndroidDeferredManager(service).when(new PreviewLoadTask(this, previewView, canvas));
        service.shutdown();
        promise.done(new PrepareSuccessHandler(this, view, progressHud));
        promise.fail(new PrepareErrorHandler(this, view, progressHud));
    }

    /**
     * Writes mute, volume and fade-in and fade-out durations of the selected unit as one undoable
     * step. The parameter enabled is compared with isMute, and the previous four values go into
     * VolumeSettingAction.
     */
    public void updateUnitAudio(boolean enabled, float volume, long duration, long delay) {
        // 현재 선택된 유닛 가져옴
        TrackClip target = this.getSelectedUnit();
        if (target == null) {
            return;
        }

        // 변경사항이 없는 경우 처리 종료
        if (target.isMute() == enabled
                && target.getVolume() == volume
                && target.getFadeInDurationUs() == duration
                && target.getFadeOutDurationUs() == delay) {
            // When all four values are unchanged nothing reaches the history.
            return;
        }

        // 변경 전 상태 저장
        boolean preEnabledValue = target.isMute();
        float preVolumeValue = target.getVolume();
        long preDurationValue = target.getFadeInDurationUs();
        long preDelayValue = target.getFadeOutDurationUs();

        // 명령 그룹 생성
        CommandGroup batch = new CommandGroup();
        batch.add(new VolumeSettingAction(this, target, enabled, volume, duration, delay, preEnabledValue, preVolumeValue, preDurationValue, preDelayValue));

        // 작업 커밋 및 이벤트 발송
        this.commitBatch(batch);
        // Posts the change event without recomposing the movie.
        EventBus.postEvent(EventType.TIMELINE_UNITS_CHANGED);
    }

    /**
     * Posts PendingAction to the main thread only when the selected clip sits on a PiP track.
     */
    public void commitTextPanel(View view, TextClip clip) {
        // PipTimelineController인지 확인
        if (!(this.findClipTrack() instanceof PipTimelineController)) {
            return;
        }

        App.runOnMainThread(new PendingAction(this));
    }

    /**
     * These four methods only post their runnable to the main thread with the given arguments.
     */
    public void disableUndo(View view, RoiSetting range) {
        App.runOnMainThread(new DisableUndoRunnable(this));
    }

    public void applyUnit(View view, int index, RoiSetting range, boolean flag) {
        App.runOnMainThread(new ApplyUnitRunnable(this, view, index, range, flag));
    }

    public void refreshView(View view, boolean flag) {
        // 메인 스레드에서 실행
        App.runOnMainThread(new RefreshRunnable(this, flag));
    }

    public void applyIndex(int index, RoiSetting range) {
        // 메인 스레드에서 실행
        App.runOnMainThread(new ApplyIndexRunnable(this, index, range));
    }

    /**
     * Null for a missing or invalid unit; otherwise the Future from renderQueue for one frame at
     * default quality.
     */
    public Future<Boolean> requestFrame(TrackClip unit, long time, int sessionId, FrameSnapshotter.SnapshotListener callback) {
        // 유닛이 null이거나 유효하지 않으면 null 반환
        if (unit != null && unit.isValid()) {
            // 프레임 요청
            return renderQueue.snapshot(unit.getTimelineClip(), time, sessionId, FrameSnapshotter.QualityLevel.DEFAULT, callback);
        }
        return null;
    }

    /**
     * Same as requestFrame for a start and end time.
     */
    public Future<Boolean> requestFrameRange(TrackClip unit, long startTime, long endTime, int sessionId, FrameSnapshotter.SnapshotListener callback) {
        // 유닛이 null이거나 유효하지 않으면 null 반환
        if (unit != null && unit.isValid()) {
            // 시간 범위의 프레임 요청
            return renderQueue.snapshot(unit.getTimelineClip(), startTime, endTime, sessionId, FrameSnapshotter.QualityLevel.DEFAULT, callback);
        }
        return null;
    }

    /**
     * Opens the purchase flow for PiP content with tag as its source; nothing happens without an
     * activity.
     */
    public final void showPresetWarning(String tag) {
        BaseActivity activity = this.editorActivity;
        if (activity == null) { // 에디터 액티비티가 없을 경우 처리 종료
            return;
        }
        activity.showPurchaseFlow(ContentTypeFragment.ContentType.PIP, new UpgradeListener(this), tag, null);
    }

    public void recordViewEdit(CommandGroup command, View view) {
        // 현재 뷰가 속한 트랙을 찾아 변경 사항 기록
        TimelineTrack clipTrack = this.findTrackByView(view);
        // The track's own edit is recorded before ScalableViewUpdater, so the group holds them in
        // that order. Nothing is added when the view belongs to no track.
        if (clipTrack != null) {
            clipTrack.recordEdit(command, view);
            command.add(new ScalableViewUpdater(this, view, clipTrack));
        }
    }

    /**
     * Only tracks whose requested volume differs from their current one enter the step. For
     * example, a request of 0.5 for a track now at 1.0 stores 1.0 as its previous value.
     * Float.compare treats 0.0 and -0.0 as different.
     */
    public void applyTrackVolumes(HashMap<Integer, Float> volumes) {
        HashMap<Integer, Float> volumeChanges = new HashMap<>();

        // 모든 트랙을 반복하면서 볼륨 변화 확인
        for (TimelineTrack track : this.tracks) {
            int trackIndex = getTrackIndex(track); // 트랙 인덱스 가져오기
            float trackVolume = this.timelineState.getTrackVolume(trackIndex); // 트랙의 볼륨 가져오기

            // volumes 맵에 현재 트랙 인덱스가 포함되어 있고, 볼륨이 다른 경우
            if (volumes.containsKey(trackIndex) && Float.compare(trackVolume, volumes.get(Integer.valueOf(trackIndex)).floatValue()) != 0) {
                // 현재 트랙 볼륨 저장
                volumeChanges.put(trackIndex, trackVolume);
            }
        }

        // 변화된 볼륨이 없을 경우 처리 종료
        if (volumeChanges.isEmpty()) {
            // Nothing to change leaves the history and the event untouched.
            return;
        }

        // 명령어 그룹 생성 및 Undo/Redo 작업 등록
        CommandGroup command = new CommandGroup();
        command.add(new KeyframeApplier(this, volumes, volumeChanges));

        // 작업 커밋 및 이벤트 발송
        this.commitBatch(command);
        EventBus.postEvent(EventType.TIMELINE_UNITS_CHANGED);
    }

    /**
     * updateScroll refreshes the video track and updateContent the PiP tracks; the track holding
     * the selected clip is refreshed last in every case.
     */
    public void seekAndRefresh(long position, boolean updateScroll, boolean updateContent) {
        View clipView = this.findClipView(); // 현재 클립 뷰 가져오기

        // 비디오 트랙 갱신
        if (updateScroll) {
            this.videoTrack.refreshAt(position, clipView);
        }

        // PIP 트랙 갱신
        if (updateContent) {
            for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) { // PIP 트랙 순회
                TimelineTrack pipTrack = this.pipTrackAt(i); // 현재 인덱스의 PIP 트랙 가져오기
                if (pipTrack != null) { // 유효한 트랙일 경우에만 실행
                    pipTrack.refreshAt(position, clipView);
                }
            }
        }

        // 클립 트랙 업데이트
        TimelineTrack clipTrack = this.findClipTrack();
        if (clipTrack != null) {
            clipTrack.refreshSelectedAt(this.findClipView(), position);
        }
    }

    public void updateTrackSelection(boolean hasUnit, boolean overlapping) {
        TimelineTrack clipTrack = this.findClipTrack(); // 현재 선택된 클립 트랙 가져오기
        if (clipTrack != null) {
            clipTrack.updateSelection(this.findClipView(), hasUnit, overlapping);
        }
    }

    public void updateTrackText(boolean hasText, String allTextUnit) {
        TimelineTrack clipTrack = this.findClipTrack(); // 현재 선택된 클립 트랙 가져오기
        if (clipTrack != null) {
            clipTrack.updateText(this.findClipView(), hasText, allTextUnit);
        }
    }

    /**
     * Falls back to audio slot 0; with no audio track at all getAudioTrackSlot throws.
     */
    public void setTrackRange(long startTime, long endTime) {
        // 선택된 오디오 트랙이 없을 경우 첫 오디오 트랙으로 설정
        if (this.selectedAudioTrack == null) {
            this.selectedAudioTrack = this.getAudioTrackSlot(0);
        }

        // 선택된 오디오 트랙에 시작 및 종료 시간 범위 설정
        this.selectedAudioTrack.setTimeRange(startTime, endTime);
    }

    /**
     * Gets the clip's sharpness effect, creating and storing a new one when absent. Clip and
     * non-sticker MediaClip2 are handled the same way; anything else gives null.
     */
    public final EffectWrapper getSharpnessSetting(MediaClip clip) {
        EffectWrapper sharpnessEffectWrapper;

        if (clip instanceof Clip) {
            Clip videoClip = (Clip) clip;
            sharpnessEffectWrapper = videoClip.getSharpness();
            if (sharpnessEffectWrapper == null) {
                sharpnessEffectWrapper = new EffectWrapper(EffectManager.getEffect("private_", "Sharpness"));
                videoClip.setSharpness(sharpnessEffectWrapper);
            }
        } else if (clip instanceof MediaClip2 && !((MediaClip2) clip).isSticker()) {
            MediaClip2 clip2 = (MediaClip2) clip;
            sharpnessEffectWrapper = clip2.getSharpness();
            if (sharpnessEffectWrapper == null) {
                sharpnessEffectWrapper = new EffectWrapper(EffectManager.getEffect("private_", "Sharpness"));
                clip2.setSharpness(sharpnessEffectWrapper);
            }
        } else {
            sharpnessEffectWrapper = null;
        }

        return sharpnessEffectWrapper;
    }

    /**
     * Same lazy pattern as getSharpnessSetting, for the colour adjust effect.
     */
    public final EffectWrapper getColorAdjSetting(MediaClip clip) {
        EffectWrapper colorAdjWrapper;

        if (clip instanceof Clip) {
            Clip videoClip = (Clip) clip;
            colorAdjWrapper = videoClip.getColorAdj();
            if (colorAdjWrapper == null) {
                colorAdjWrapper = new EffectWrapper(EffectManager.getEffect("private_", "ColorAdj"));
                videoClip.setColorAdj(colorAdjWrapper);
            }
        } else if (clip instanceof MediaClip2 && !((MediaClip2) clip).isSticker()) {
            MediaClip2 clip2 = (MediaClip2) clip;
            colorAdjWrapper = clip2.getColorAdj();
            if (colorAdjWrapper == null) {
                colorAdjWrapper = new EffectWrapper(EffectManager.getEffect("private_", "ColorAdj"));
                clip2.setColorAdj(colorAdjWrapper);
            }
        } else {
            colorAdjWrapper = null;
        }

        return colorAdjWrapper;
    }

    // 미디어 파일이 존재하면 true (미디어가 아닌 경우에도 true)
    public final boolean hasMissingFile(View view) {
        // True for no view, no valid unit, a non-media clip, an OTHER-type item or an item without
        // a path; false only for a media item whose path names no existing file.
        // updateSplitEnabled uses the result as the split permission.
        if (view != null) {
            TrackClip clipUnit = getUnitOfView(view);
            if (clipUnit != null && clipUnit.isValid() && (clipUnit.getTimelineClip() instanceof MediaItem)) {
                MediaItem mediaSource = (MediaItem) clipUnit.getTimelineClip();
                if (mediaSource.getType() == MediaItem.MediaType.OTHER || mediaSource.getPath() == null) {
                    return true;
                }
                return new File(mediaSource.getPath()).exists();
            }
        }
        return true;
    }

    /**
     * Same lazy pattern as getSharpnessSetting, for the colour temperature effect.
     */
    public final EffectWrapper getColorTempSetting(MediaClip clipMedia) {
        EffectWrapper whiteBalanceWrapper;

        if (clipMedia instanceof Clip) {
            Clip clip = (Clip) clipMedia;
            whiteBalanceWrapper = clip.getWhiteBalance();
            if (whiteBalanceWrapper == null) {
                whiteBalanceWrapper = new EffectWrapper(EffectManager.getEffect("private_", "ColorTemperature"));
                clip.setWhiteBalance(whiteBalanceWrapper);
            }
        } else if (clipMedia instanceof MediaClip2 && !((MediaClip2) clipMedia).isSticker()) {
            MediaClip2 clip2 = (MediaClip2) clipMedia;
            whiteBalanceWrapper = clip2.getWhiteBalance();
            if (whiteBalanceWrapper == null) {
                whiteBalanceWrapper = new EffectWrapper(EffectManager.getEffect("private_", "ColorTemperature"));
                clip2.setWhiteBalance(whiteBalanceWrapper);
            }
        } else {
            whiteBalanceWrapper = null;
        }

        return whiteBalanceWrapper;
    }

    /**
     * Only MediaClip2, stickers included, gets a chroma key; a newly created one starts with
     * setSkip(true), while an existing one is returned as it is.
     */
    public final EffectWrapper chromaKeyOf(MediaClip clipMedia) {
        EffectWrapper chromaKeyWrapper = null;

        if (clipMedia instanceof MediaClip2) {
            MediaClip2 clip2Media = (MediaClip2) clipMedia;
            chromaKeyWrapper = clip2Media.getChromaKeyEffect();
            if (chromaKeyWrapper == null) {
                Effect chromaKeyEffect = EffectManager.getEffect("private_", "ChromaKey");
                chromaKeyEffect.setSkip(true);
                chromaKeyWrapper = new EffectWrapper(chromaKeyEffect);
                clip2Media.setChromaKeyEffect(chromaKeyWrapper);
            }
        }
        return chromaKeyWrapper;
    }

    /**
     * Lazy like the others but with no sticker exclusion: any Clip or MediaClip2 gets a
     * skin-smooth effect.
     */
    public final EffectWrapper skinSmoothOf(MediaClip clipMedia) {
        EffectWrapper stfSmooth = null;

        if (clipMedia instanceof Clip) {
            Clip videoMedia = (Clip) clipMedia;
            stfSmooth = videoMedia.getSkinSmoothEffect();
            if (stfSmooth == null) {
                stfSmooth = new EffectWrapper(EffectManager.getEffect("private_", "SkinSmooth"));
                videoMedia.setSkinSmoothEffect(stfSmooth);
            }
        } else if (clipMedia instanceof MediaClip2) {
            MediaClip2 clip2Media = (MediaClip2) clipMedia;
            stfSmooth = clip2Media.getSkinSmoothEffect();
            if (stfSmooth == null) {
                stfSmooth = new EffectWrapper(EffectManager.getEffect("private_", "SkinSmooth"));
                clip2Media.setSkinSmoothEffect(stfSmooth);
            }
        }

        return stfSmooth;
    }

    /**
     * With a null view the selected clip's view and track are used; otherwise the track is found
     * from the view's parent.
     */
    public void bindTrackView(View view) {
        TimelineTrack track;
        if (view == null) {
            view = this.findClipView(); // 현재 클립 뷰를 찾기
            track = this.findClipTrack(); // 현재 클립 트랙 찾기
        } else {
            track = this.findTrackByView(view); // 주어진 뷰로 트랙 찾기
        }

        if (track != null) {
            track.selectView(view);
        }
    }

    public void applyLibraryUnit(LibraryUnit unit, long startTime, long endTime) {
        // 메인 스레드에서 실행
        App.runOnMainThread(new TrackViewUpdateTask(this, unit, startTime, endTime));
    }

    public void dispatchUnitWork(TrackClip unit, AsyncCallback<String, Void> callbackHandler) {
        this.undoManager.dispatchOverlayRequest(unit, callbackHandler);
    }

    /**
     * Makes the stabilizer data of the clip of view (the selected clip when view is null); when it
     * is done, VIDEO_STABILIZE_COMPLETE carries the view on.
     */
    public void stabilizeView(View view) {
        // With no view and no selection, or a view on no track, nothing is dispatched.
        View unitView = view == null ? findClipView() : view;
        TimelineTrack track = unitView == null ? null : findTrackByView(unitView);
        if (track != null) {
            dispatchUnitWork(TimelineTrack.getTrackClip(unitView), new TextureInitTask(track, unitView));
        }
    }

    public void dispatchUnitRequest(TrackClip unit, AsyncCallback<String, Void> callbackHandler) {
        this.undoManager.startReverseFrom(unit, callbackHandler);
    }

    /**
     * Switches the selected video clip out of the reversed state the dialog showed (reverse). A
     * file that already stands at path (the clip's other version) is switched to at once;
     * otherwise a reversed copy is made first. A clip no longer in that state is left as it is.
     */
    public void applyReverse(boolean reverse, String path) {
        // A missing track, unit or clip, or a clip of another type, ends at the return below.
        TimelineTrack track = findClipTrack();
        TrackClip unit = track != null ? TimelineTrack.getTrackClip(track.getSelectedView()) : null;
        MediaClip clip = unit != null ? unit.getTimelineClip() : null;
        boolean reversed;
        if (clip instanceof Clip) {
            reversed = ((Clip) clip).isReverse();
        } else if (clip instanceof MediaClip2) {
            reversed = ((MediaClip2) clip).isReverse();
        } else {
            return;
        }
        if (reversed != reverse) {
            return;
        }
        TextureLoadTask done = new TextureLoadTask(track, clip, reverse);
        // An existing file is switched to synchronously; otherwise the background handler makes
        // the copy and calls the same task when done.
        if (path != null && new File(path).exists()) {
            done.onComplete(path);
        } else {
            dispatchUnitRequest(unit, done);
        }
    }

    /** Sets the fade in and out of the selected PiP clip as one undoable edit. */
    public void applyFadeEffect(boolean fadeIn, boolean fadeOut) {
        TimelineTrack track = findClipTrack();
        TrackClip unit = track != null ? TimelineTrack.getTrackClip(track.getSelectedView()) : null;
        if (unit == null || !(unit.getTimelineClip() instanceof MediaClip2)) {
            return;
        }
        MediaClip2 clip = (MediaClip2) unit.getTimelineClip();
        CommandGroup batch = new CommandGroup();
        // The clip's current fade flags go in with the new ones as the values to restore.
        batch.add(new FadePipClipCommand(track, clip, fadeIn, fadeOut, clip.isNeedApplyFadeIn(), clip.isNeedApplyFadeOut()));
        commitBatch(batch);
    }

    /**
     * Gives photos the duration as one undoable edit, through the right trim of each: every photo
     * of the video track and of the PiP tracks when asked, otherwise the selected photo.
     */
    public void applyDefaultDuration(long duration, boolean allPhotos, boolean allPips) {
        // With both flags false only the selected clip is changed. An empty batch is dropped by
        // commitBatch, but the movie is recomposed either way.
        CommandGroup batch = new CommandGroup();
        if (allPhotos) {
            queuePhotoDurations(batch, this.videoTrack, duration);
        }
        if (allPips) {
            for (PipTimelineController track : this.pipTracks) {
                queuePhotoDurations(batch, track, duration);
            }
        }
        TimelineTrack track = findClipTrack();
        if (!allPhotos && !allPips && track != null) {
            queuePhotoDuration(batch, track, track.getSelectedView(), duration);
        }
        commitBatch(batch);
        composeMovie(EventType.TIMELINE_UNITS_CHANGED);
    }

    /**
     * Walks every child of the track's layout; queuePhotoDuration passes over anything that is not
     * a picture or already has the duration.
     */
    public final void queuePhotoDurations(CommandGroup batch, TimelineTrack track, long duration) {
        if (track == null) {
            return;
        }
        ViewGroup layout = track.getContentLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            queuePhotoDuration(batch, track, layout.getChildAt(i), duration);
        }
    }

    /**
     * Moves the right edge to clip.inTimeUs + duration; with inTimeUs 2000000 and duration 5000000
     * the bound is 7000000.
     */
    public final void queuePhotoDuration(CommandGroup batch, TimelineTrack track, View view, long duration) {
        TrackClip unit = TimelineTrack.getTrackClip(view);
        MediaClip clip = unit != null ? unit.getTimelineClip() : null;
        if (MediaTypeChecks.isPicture(clip) && unit.getDurationUs() != duration) {
            TimelineTrack.applyRightBound(track, batch, view, clip.inTimeUs + duration);
        }
    }

    /** The timeline id of the selected audio track, or -1 when none is selected. */
    public int getSelectedAudioId() {
        // Read from the selected track's trackId field.
        AudioClipUnit track = this.selectedAudioTrack;
        return track != null ? track.trackId : -1;
    }

    /**
     * Interrupting only signals the old thread, so it may still be running when the new one
     * starts.
     */
    public final void composeMovie(EventType eventTypeIdentityFlag) {
        Thread thread = this.composeThread;
        if (thread != null && !thread.isInterrupted() && this.composeThread.isAlive()) {
            this.composeThread.interrupt();
        }

        this.composeThread = new Thread(new TimelineUnitUpdater(this, eventTypeIdentityFlag), "Composing Movie");

        try {
            this.composeThread.start();
        } catch (OutOfMemoryError error) {
            this.composeThread = null;
            MemoryMonitor.logMemoryInfo();
            // When the thread cannot be started, the memory state, the timeline end and each
            // track's unit count are logged. The event is posted asynchronously with the playback
            // position, so listeners still receive it.
            String timelineInfo = " " + StringUtils.formatTime(this.timelineState.getLatestEndTime() / 1000L);
            for (TimelineTrack track : this.tracks) {
                timelineInfo += " [" + this.timelineState.getEffectCount(getTrackIndex(track)) + "]";
            }
            AppLogger.logException(new OutOfMemoryError(StringUtils.getMemoryInfo() + timelineInfo));

            if (eventTypeIdentityFlag != null) {
                EventBus.postAsync(eventTypeIdentityFlag, Long.valueOf(getPlaybackPosition()));
            }
        }
    }

    // 클립과 겹치는 구간의 카운트를 올리고 필요하면 구간을 분할
    public final void updateSpanList(ArrayList<Span> spans, long startTime, long endTime, TrackClip clip) {
        // Spans partition the checked window. Every span overlapped by the clip is split so that
        // only the overlapped part gains one. For a window [0,10], a clip [3,6] gives [0,3]:0
        // [3,6]:1 [6,10]:0, and a further clip [5,12] gives [0,3]:0 [3,5]:1 [5,6]:2 [6,10]:1.
        long start = clip.getBeginUs();
        long end = clip.getEndUs();

        // 범위가 겹치지 않으면 종료
        if (end < startTime || start > endTime) {
            // Quick reject for clips wholly outside the window; clips that only touch an end pass
            // but change no span.
            return;
        }

        // 기존 span 리스트를 탐색
        for (int i = 0; i < spans.size(); i++) {
            // 현재 span 가져오기
            Span currentSpan = spans.get(i);
            long currentSpanStart = currentSpan.getStart();
            long currentSpanEnd = currentSpan.getEnd();

            // 겹침 여부 확인
            if (end <= currentSpanStart || start >= currentSpanEnd) {
                // Touching at an edge is not an overlap.
                continue;
            }

            // Clip begins before the span: if it ends inside, the span splits into an incremented
            // head and an unchanged tail; if it covers the span, the whole span is incremented.
            if (start < currentSpanStart) {
                if (end < currentSpanEnd) {
                    try {
                        Span newSpan1 = currentSpan.clone();
                        currentSpan.setEnd(end);

                        if (currentSpan.getLength() > 0L) {
                            currentSpan.increment();
                        } else {
                            spans.remove(i);
                            i--;
                        }

                        newSpan1.setStart(end);
                        if (newSpan1.getLength() > 0L) {
                            // The tail is not skipped over; the next pass sees it begin where the
                            // clip ends and passes it by.
                            spans.add(i + 1, newSpan1);
                        }
                    } catch (CloneNotSupportedException e) {
                        // 복제 실패 시 무시
                    }
                } else {
                    currentSpan.increment();
                }
            } else {
                // Clip lies inside the span: up to three pieces, unchanged head, incremented
                // middle and unchanged tail, with i moved past each piece inserted.
                if (end < currentSpanEnd) {
                    try {
                        Span newSpan1 = currentSpan.clone();
                        Span newSpan2 = currentSpan.clone();
                        currentSpan.setStart(start);
                        currentSpan.setEnd(end);
                        currentSpan.increment();

                        newSpan1.setEnd(start);
                        if (newSpan1.getLength() > 0L) {
                            spans.add(i, newSpan1);
                            i++;
                        }

                        newSpan2.setStart(end);
                        if (newSpan2.getLength() > 0L) {
                            spans.add(i + 1, newSpan2);
                            i++;
                        }
                    } catch (CloneNotSupportedException e) {
                        // 복제 실패 시 무시
                    }
                } else {
                    // Clip begins inside and runs past the span end: an unchanged head is kept and
                    // the rest becomes a new incremented span.
                    try {
                        Span newSpan = currentSpan.clone();
                        currentSpan.setEnd(start);

                        if (currentSpan.getLength() <= 0L) {
                            spans.remove(i);
                            i--;
                        }

                        newSpan.setStart(start);
                        if (newSpan.getLength() > 0L) {
                            newSpan.increment();
                            spans.add(i + 1, newSpan);
                            i++;
                        }
                    } catch (CloneNotSupportedException e) {
                        // 복제 실패 시 무시
                    }
                }
            }
        }
    }

    // 시간 구간과 그 구간에 겹친 클립 수
    private class Span implements Cloneable {
        /**
         * start and end are in the units of the times passed to updateSpanList; count is how many
         * clips cover the whole span.
         */
        public long start;
        public long end;
        public int count;

        // 시작과 끝 시간 설정, 카운트는 0으로 시작
        public Span(long startTime, long endTime) {
            this.start = startTime;
            this.end = endTime;
            this.count = 0;
        }

        // 시작 시간 설정
        public void setStart(long startTime) {
            this.start = startTime;
        }

        // 시작 시간 반환
        public long getStart() {
            return this.start;
        }

        // 구간 길이 반환
        public long getLength() {
            return this.end - this.start;
        }

        // 끝 시간 반환
        public long getEnd() {
            return this.end;
        }

        // 카운트 반환
        public int getCount() {
            return this.count;
        }

        // 카운트 증가
        public void increment() {
            this.count++;
        }

        // 끝 시간 설정
        public void setEnd(long endTime) {
            this.end = endTime;
        }

        // 객체 복제
        @Override
        public Span clone() throws CloneNotSupportedException {
            // A shallow copy, so a split piece keeps the count of the span it came from; since
            // Span implements Cloneable, the catch blocks never run.
            return (Span) super.clone();
        }
    }

    /**
     * True when at least one UltraHD video Clip on the video track overlaps [startPosition,
     * startPosition + duration]. Only such clips raise counts, so any positive span count is
     * enough.
     */
    public boolean hasOverlappingClip(TrackClip unit, long startPosition, PipTimelineController noCheckPnL) {
        long endPosition = unit.getDurationUs() + startPosition; // 시작 + 재생시간 = 종료

        // video track 순회
        int unitCount = this.videoTrack.getUnitCount();

        if (unitCount > 0) {
            ArrayList<Span> unitList = new ArrayList<>();
            unitList.add(new Span(startPosition, endPosition));

            for (int i = 0; i < unitCount; i++) {
                TrackClip candidateUnit = this.videoTrack.getUnitAt(i);
                if (candidateUnit == null)
                    continue;
                MediaClip candidateMedia = candidateUnit.getTimelineClip();
                if (candidateMedia == null || !(candidateMedia instanceof Clip))
                    continue;
                Clip baseMedia = (Clip) candidateMedia;
                if (!baseMedia.isVideo())
                    continue;
                if (!baseMedia.isUltraHDVideo())
                    continue;

                updateSpanList(unitList, startPosition, endPosition, candidateUnit);
            }

            for (int i = 0; i < unitList.size(); i++) {
                int pipCount = unitList.get(i).getCount();
                if (pipCount <= 0)
                    continue;

                return true;
            }
        }
        return false;
    }

    /**
     * Same check as hasOverlappingClip, with the length taken from the library unit.
     */
    public boolean hasOverlappingSource(LibraryUnit unit, PipTimelineController noCheckPnL, long startTime) {
        long endTime = unit.getDuration() + startTime;

        // video track 순회
        int unitCount = this.videoTrack.getUnitCount();

        if (unitCount > 0) {
            ArrayList<Span> unitList = new ArrayList<>();
            unitList.add(new Span(startTime, endTime));

            for (int i = 0; i < unitCount; i++) {
                TrackClip candidateUnit = this.videoTrack.getUnitAt(i);
                if (candidateUnit == null)
                    continue;
                MediaClip candidateMedia = candidateUnit.getTimelineClip();
                if (candidateMedia == null || !(candidateMedia instanceof Clip))
                    continue;
                Clip baseMedia = (Clip) candidateMedia;
                if (!baseMedia.isVideo())
                    continue;
                if (!baseMedia.isUltraHDVideo())
                    continue;

                updateSpanList(unitList, startTime, endTime, candidateUnit);
            }

            for (int i = 0; i < unitList.size(); i++) {
                int pipCount = unitList.get(i).getCount();
                if (pipCount <= 0)
                    continue;

                return true;
            }
        }
        return false;
    }

    /**
     * Returns the largest number of video PiP clips overlapping at any point of the window,
     * leaving out the target track when it is a PiP track. PiP clips [0,5] and [3,8] in a window
     * [0,10] give spans [0,3]:1 [3,5]:2 [5,8]:1 [8,10]:0, so the result is 2. A target track that
     * is neither video nor PiP gives 0.
     */
    public int maxOverlapDepth(LibraryUnit unit, TimelineTrack noCheckTrack, long startTime) {
        ArrayList<Span> unitList = new ArrayList<>();

        long endTime;
        if (noCheckTrack instanceof VpTrack) {
            endTime = startTime + unit.getDuration();
        } else if (noCheckTrack instanceof PipTimelineController) {
            endTime = startTime + unit.getDuration();
        } else {
            return 0;
        }

        unitList.add(new Span(startTime, endTime));

        boolean ignoreTarget = noCheckTrack instanceof PipTimelineController;

        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            TimelineTrack candidateTrack = this.pipTrackAt(i);
            if (candidateTrack == null)
                continue;

            if (ignoreTarget && noCheckTrack.equals(candidateTrack))
                continue;

            int unitCount = candidateTrack.getUnitCount();
            if (unitCount <= 0)
                continue;

            for (int j = 0; j < unitCount; j++) {
                TrackClip candidateUnit = candidateTrack.getUnitAt(j);
                if (candidateUnit == null)
                    continue;
                MediaClip candidateMedia = candidateUnit.getTimelineClip();
                if (candidateMedia == null || !(candidateMedia instanceof MediaClip2)) {
                    continue;
                }

                // video only
                if (!((MediaClip2) candidateMedia).isVideo())
                    continue;

                updateSpanList(unitList, startTime, endTime, candidateUnit);
            }
        }
        int maxPip = 0;
        for (int i = 0; i < unitList.size(); i++) {
            if (maxPip < unitList.get(i).getCount())
                maxPip = unitList.get(i).getCount();
        }
        return maxPip;
    }

    /**
     * Like maxOverlapDepth for a unit already on the timeline: the unit itself is skipped, as is
     * its own track when that is a PiP track.
     */
    public int maxOverlapDepthFor(TrackClip noCheckUnit, TimelineTrack noCheckTrack, long startTime) {

        ArrayList<Span> unitList = new ArrayList<>();

        long endTime = startTime + noCheckUnit.getDurationUs();

        unitList.add(new Span(startTime, endTime));

        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            TimelineTrack candidateTrack = this.pipTrackAt(i);
            if (candidateTrack == null)
                continue;
            if (noCheckTrack instanceof PipTimelineController && noCheckTrack.equals(candidateTrack))
                continue;
            int unitCount = candidateTrack.getUnitCount();
            if (unitCount <= 0)
                continue;

            for (int j = 0; j < unitCount; j++) {
                // 트랙에서 유닛 가져오기
                TrackClip candidateUnit = candidateTrack.getUnitAt(j);

                // 유닛이 없거나 파라미터로 들어온 유닛과 동일한 경우 건너뜀
                if (candidateUnit == null || candidateUnit.equals(noCheckUnit))
                    continue;

                // 현재 트랙의 미디어 클립 가져오기
                MediaClip candidateMedia = candidateUnit.getTimelineClip();

                // PiP 클립이 아닌 경우 건너뜀
                if (candidateMedia == null || !(candidateMedia instanceof MediaClip2)) {
                    continue;
                }

                // video only
                if (!((MediaClip2) candidateMedia).isVideo())
                    continue;
                updateSpanList(unitList, startTime, endTime, candidateUnit);
            }
        }
        int maxPip = 0;
        for (int i = 0; i < unitList.size(); i++) {
            if (maxPip < unitList.get(i).getCount())
                maxPip = unitList.get(i).getCount();
        }
        return maxPip;
    }

    public boolean handlePointTouch(MediaClip2 mediaControlled, Point point) {
        return this.transitionEditor.containsPoint(mediaControlled, point);
    }

    /**
     * Swaps the model and rebuilds every track from it under trackLock. Units are added in order,
     * and a gap before a unit becomes a blank of its length: with the previous unit ending at
     * 4000000 and the next beginning at 6000000, a blank of 2000000 goes in first.
     */
    public void setTimelineStateFrom(TimelineEditor editor) {
        this.trackLock.lock();
        try {
            this.timelineState = editor;
            for (TimelineTrack track : this.tracks) {
                track.clearUnits();

                int key = getTrackIndex(track);
                int effectCount = this.timelineState.getEffectCount(key);

                // Starting at 0 means a first unit that begins later also gets a leading blank.
                long end = 0;
                for (int j = 0; j < effectCount; j++) {
                    // A unit saved behind a gap gets a blank up to its begin, as a drop there adds one.
                    TrackClip unit = this.timelineState.getEffect(key, j);
                    if (unit.getBeginUs() > end) {
                        CommandGroup blank = new CommandGroup();
                        TimelineTrack.addBlankCommand(track, blank, TimelineTrack.Action.ACTION_ADD, unit.getBeginUs() - end, track.getContentLayout().getChildCount());
                        blank.apply();
                    }
                    track.addUnit(track.getContentLayout().getChildCount(), unit);
                    end = unit.getEndUs();
                }
                // Called once per track after all its units and blanks are in.
                track.finishLoading();
            }
            // 스크롤 범위 갱신
            if (this.scrollView != null && this.timelineState.hasClips()) {
                this.scrollView.updateTrackWidths();
            }
        } finally {
            this.trackLock.unlock();
        }

        if (editor.hasClips()) {
            // Done only for a model with clips; loading an empty one keeps the history and skips
            // recomposing.
            this.projectSession.clear();
            this.composeMovie(EventType.TIMELINE_UNITS_CHANGED);
        }
    }

    public final void commitBatch(CommandGroup batch) {
        // An empty batch is dropped so that no empty undo step is pushed. A batch is pushed onto
        // the history before it is applied. Every non-empty commit refreshes the undo and redo
        // buttons and requests a silent save. The save is queued once the caller's compose (composeMovie
        // after the commit) has started, as undo queues it, so that the save waits for the edit's times.
        if (batch.isEmpty()) {
            return;
        }
        this.projectSession.push(batch);
        batch.apply();
        this.updateUndoRedo();
        App.post(new Runnable() {
            @Override
            public void run() {
                EventBus.postEvent(EventType.ACTION_SAVE_PROJECT_SILENTLY);
            }
        });
    }

    /**
     * A single change needs a focused transition that is not the default one and a duration the
     * track allows there; either failure shows a toast and returns before any event is posted.
     */
    public void setTransitionDuration(boolean applyToAll, long duration) {
        boolean modified;

        if (!applyToAll) {
            int focusedIndex = this.findTransitionIndex();
            if (focusedIndex < 0 || this.videoTrack.hasDefaultTransition(focusedIndex)) {
                App.showShortToast(this.editorActivity.getString(R.string.select_target_with_transition_to_add));
                return;
            }
            if (!this.videoTrack.isTrimAllowedAt(focusedIndex, duration)) {
                App.showShortToast(this.editorActivity.getString(R.string.cannot_set_duration_too_short));
                return;
            }
            modified = this.videoTrack.trimTransitionsAt(focusedIndex, duration);
        } else {
            int childCount = ((LinearLayout) this.videoTrack.getContentLayout()).getChildCount();
            boolean hasDistort = false;
            modified = false;
            // Each pair of neighbouring children is a possible boundary, so the last child has
            // none after it.
            for (int focusedIndex = 0; focusedIndex < childCount - 1; focusedIndex++) {
                modified |= this.videoTrack.trimTransitionsAt(focusedIndex, duration);
                hasDistort |= this.videoTrack.fixWhipDistortion(focusedIndex);
            }
            // One toast covers all boundaries whose whip distortion was fixed.
            if (hasDistort) {
                App.showShortToast(R.string.fix_whip_distortion_transition_duration_msg);
            }
        }
        if (modified) {
            EventBus.postEvent(EventType.TIMELINE_UNITS_CHANGED);
        }
        // Posted after every call that reaches this point, changed or not.
        EventBus.postEvent(EventType.UNIT_UN_SELECTED);
    }

    /**
     * Sets up the colour preset. A given script location always replaces the preset with a new
     * ColorPreset1 pointing at it; without one the existing preset is kept, or Default is created.
     * A preset whose script file is missing under TemplateParser.getTempDir() is replaced by
     * Default, and the path is shown in a toast.
     */
    public final EffectWrapper appendEffectOf(MediaClip clipMedia, String scriptLocation) {
        EffectWrapper candidateEffect;

        if (clipMedia instanceof Clip) {
            Clip clip = (Clip) clipMedia;

            if (scriptLocation != null) { // 스크립트 위치가 주어진 경우
                Effect newEffect = EffectManager.getEffect("private_", "ColorPreset1");
                newEffect.setScriptLocation(scriptLocation);
                candidateEffect = new EffectWrapper(newEffect);
                clip.setColorPreset(candidateEffect);
            } else {
                // 스크립트 위치 없는 경우 처리
                candidateEffect = clip.getColorPreset();
                if (candidateEffect == null) {
                    candidateEffect = new EffectWrapper(EffectManager.getEffect("private_", "Default"));
                    clip.setColorPreset(candidateEffect);
                }
            }

            // 스크립트 파일 존재 여부 확인
            String mediaScriptLocation = candidateEffect.effect.getScriptLocation();
            if (mediaScriptLocation != null) {
                // For a location "a/b" the file checked is the temp dir, the separator and "a/b"
                // joined.
                String scriptFilePath = TemplateParser.getTempDir() + File.separator + mediaScriptLocation;

                if (!new File(scriptFilePath).exists()) {
                    candidateEffect = new EffectWrapper(EffectManager.getEffect("private_", "Default"));
                    clip.setColorPreset(candidateEffect);

                    // 기본 프리셋 사용 경고 메시지 표시
                    App.showLongToast(App.getInstance()
                            .getString(R.string.color_preset_warning_use_default_preset, scriptFilePath));
                }
            }
        } else if (clipMedia instanceof MediaClip2 && !((MediaClip2) clipMedia).isSticker()) {
            MediaClip2 videoClipMedia = (MediaClip2) clipMedia;

            if (scriptLocation != null) { // 스크립트 위치가 주어진 경우
                Effect newEffect = EffectManager.getEffect("private_", "ColorPreset1");
                newEffect.setScriptLocation(scriptLocation);
                candidateEffect = new EffectWrapper(newEffect);
                videoClipMedia.setColorPreset(candidateEffect);
            } else {
                // 스크립트 위치 없는 경우 처리
                candidateEffect = videoClipMedia.getColorPreset();
                if (candidateEffect == null) {
                    candidateEffect = new EffectWrapper(EffectManager.getEffect("private_", "Default"));
                    videoClipMedia.setColorPreset(candidateEffect);
                }
            }

            // 스크립트 파일 존재 여부 확인
            String mediaScriptLocation = candidateEffect.effect.getScriptLocation();
            if (mediaScriptLocation != null) {
                String scriptFilePath = TemplateParser.getTempDir() + File.separator + mediaScriptLocation;

                if (!new File(scriptFilePath).exists()) {
                    candidateEffect = new EffectWrapper(EffectManager.getEffect("private_", "Default"));
                    videoClipMedia.setColorPreset(candidateEffect);

                    // 기본 프리셋 사용 경고 메시지 표시
                    App.showLongToast(App.getInstance()
                            .getString(R.string.color_preset_warning_use_default_preset, scriptFilePath));
                }
            }
        } else {
            candidateEffect = null;
        }

        return candidateEffect;
    }

    /**
     * Returns the first wrapper whose effect is an fx, from the Clip effects or the MediaClip2 fx
     * array; null for other clip types or when none is an fx. Unlike the lazy getters it never
     * creates one.
     */
    public final EffectWrapper fxOf(MediaClip clipMedia) {
        EffectWrapper[] videoFilterList;
        EffectWrapper effectWrapper = null;

        if (clipMedia instanceof Clip) {
            videoFilterList = ((Clip) clipMedia).getEffects();
        } else if (clipMedia instanceof MediaClip2) {
            videoFilterList = ((MediaClip2) clipMedia).getFxArray();
        } else {
            return effectWrapper;
        }

        for (EffectWrapper currentEffect : videoFilterList) {
            if (currentEffect.effect.isFx()) {
                effectWrapper = currentEffect;
                break;
            }
        }

        return effectWrapper;
    }

    /**
     * Opens the effect adjust panel for view, or for the selected clip when view is null. Each
     * effect type picks or creates its wrapper; a null wrapper or a busy activity stops here. Undo
     * is turned off and playback paused before the panel opens.
     */
    public void showEffectAdjust(View view, EffectAdjustPanel.EffectType effectType, String scriptLocation) {
        EffectWrapper effectWrapper = null;
        TrackClip unit;
        MediaClip mediaClip;
        boolean needUnapply;

        if (this.editorActivity.isBusy()) {
            return;
        }

        // 파라미터로 들어온 뷰 사용 또는 선택된 클립 뷰 사용
        View effectView = view == null ? this.findClipView() : view;
        if (effectView == null) {
            return;
        }

        unit = (TrackClip) effectView.getTag(R.id.timeline_unit);
        if (unit == null) {
            return;
        }

        // 미디어 클립이 없을 경우 처리 종료
        mediaClip = unit.getTimelineClip();
        if (mediaClip == null) {
            return;
        }

        // 이펙트 타입에 따라 Effect Wrapper 설정
        if (effectType == EffectAdjustPanel.EffectType.SkinSmooth) {
            // needUnapply is true only when the skin-smooth effect is being created now rather
            // than edited.
            needUnapply = !hasSource(mediaClip);
            effectWrapper = skinSmoothOf(mediaClip);
        } else {
            if (effectType == EffectAdjustPanel.EffectType.ChromaKey) {
                effectWrapper = chromaKeyOf(mediaClip);
            } else if (effectType == EffectAdjustPanel.EffectType.Fx) {
                effectWrapper = fxOf(mediaClip);
            } else if (effectType == EffectAdjustPanel.EffectType.ColorAdj) {
                effectWrapper = getColorAdjSetting(mediaClip);
            } else if (effectType == EffectAdjustPanel.EffectType.Sharpness) {
                effectWrapper = getSharpnessSetting(mediaClip);
            }
            needUnapply = false;
        }

        if (effectWrapper == null) {
            return;
        }

        // 색상 효과인 경우 컬러 프리셋, 색온도, 색조 설정 준비
        if (effectWrapper.isPrivateColorAdj()) {
            EffectWrapper presetWrapper = this.appendEffectOf(mediaClip, scriptLocation);
            this.getColorTempSetting(mediaClip);
            this.getHueSetting(mediaClip);

            if (scriptLocation == null && presetWrapper != null) {
                scriptLocation = presetWrapper.effect.getScriptLocation();
            }
        }

        // Undo 버튼을 비활성화
        EventBus.dispatch(EventType.ACTION_ENABLE_UNDO, Boolean.valueOf(false));

        EditorActivity.pausePlayback(this.editorActivity);
        // Kept until releaseTouchedView, so the panel's view can be reselected afterwards.
        this.pendingView = effectView; // 현재 적용 중인 이펙트 뷰 참조 설정

        // 효과 조정 패널 표시
        this.effectTools.show(unit, effectType, scriptLocation, new EffectTaskFactory(this, effectType, mediaClip, needUnapply, effectView));
    }

    /**
     * view must carry a unit tag for ClipEffectListener; dragSourceView stays set until
     * finishDrag.
     */
    public void startBlendingFor(View view, PipTimelineController pip) {

        if (this.editorActivity.isBusy()) {
            return;
        }
        this.dragSourceView = view;
        TrackClip unit = (TrackClip) view.getTag(R.id.timeline_unit);

        EventBus.dispatch(EventType.ACTION_ENABLE_UNDO, Boolean.valueOf(false));
        EditorActivity.pausePlayback(this.editorActivity);
        this.videoTools.startBlending(view, pip, new ClipEffectListener(this, unit));
    }

    /**
     * Only MediaClip2 clips open the PiP editor.
     */
    public void openPipEditor(TrackClip unit) {
        MediaClip clip = unit.getTimelineClip();
        if (!(clip instanceof MediaClip2)) {
            return;
        }

        boolean isFlipped = unit.getUserRotate() % 360 == 2;
        this.showPipEditor(unit, (MediaClip2) clip, isFlipped);
    }

    public final void showPipEditor(TrackClip unit, MediaClip2 pip, boolean direction) {
        this.editorActivity.dismissToolbarIfShown();
        this.transitionEditor.bind(unit, pip, direction, new PipStateListener(this, pip, unit));
    }

    /**
     * Lazy like the other getters; for Clip the existing effect is read through getTint and a new
     * one stored through setHue.
     */
    public final EffectWrapper getHueSetting(MediaClip clipMedia) {
        EffectWrapper hueWrapper;

        if (clipMedia instanceof Clip) {
            Clip clip = (Clip) clipMedia;
            hueWrapper = clip.getTint();
            if (hueWrapper == null) {
                hueWrapper = new EffectWrapper(EffectManager.getEffect("private_", "Hue"));
                clip.setHue(hueWrapper);
            }
        } else if (clipMedia instanceof MediaClip2 && !((MediaClip2) clipMedia).isSticker()) {
            MediaClip2 mediaClip2 = (MediaClip2) clipMedia;
            hueWrapper = mediaClip2.getHue();
            if (hueWrapper == null) {
                hueWrapper = new EffectWrapper(EffectManager.getEffect("private_", "Hue"));
                mediaClip2.setHue(hueWrapper);
            }
        } else {
            hueWrapper = null;
        }

        return hueWrapper;
    }

    public void applyTextClip(View view, TextClip clip) {
        App.runOnMainThread(new UpdateClipRunnable(this, clip, view));
    }

    public void dispatchDrop(ColorPresetItem item) {
        this.effectTools.setColorPreset(item);
    }

    public void setReadyCallback(Availability cb) {
        this.readyCallback = cb;
    }

    /**
     * Matches by identity of the view's parent with a track's content layout; view must not be
     * null.
     */
    public final TimelineTrack findTrackByView(View view) {
        for (TimelineTrack track : this.tracks) {
            // 현재 트랙의 컨텐츠 레이아웃이 주어진 뷰의 부모인지 확인
            if (track.getContentLayout() == view.getParent()) {
                return track; // 부모가 일치하면 해당 트랙 반환
            }
        }
        return null; // 일치하는 트랙이 없으면 null 반환
    }

    /**
     * The first track with a split view at the playhead decides, through hasMissingFile. At pixel
     * 0 no track can decide, so the loop runs out and split is disabled.
     */
    public final void updateSplitEnabled(boolean enabled) {
        Iterator<TimelineTrack> iterator = this.tracks.iterator();
        boolean canSplit;
        while (true) {
            if (!iterator.hasNext()) {
                canSplit = false;
                break;
            }
            View splitView = iterator.next().findSplitView(this.playbackClock.getPlayheadPixels(), enabled);
            if (splitView != null && this.playbackClock.getPlayheadPixels() != 0L) {
                canSplit = this.hasMissingFile(splitView);
                break;
            }
        }
        EventBus.dispatch(EventType.ACTION_ENABLE_SPLIT, Boolean.valueOf(canSplit));
    }

    public void selectTrack(int index) {
        VpTrack track = this.videoTrack;
        if (track != null) {
            track.selectItem(index);
        }
    }

    /**
     * index is a position in tracks, not an audio slot; an index out of range throws, and a
     * non-audio track clears the selection.
     */
    public void selectAudioTrack(int index) {
        // 지정된 인덱스의 트랙 가져오기
        TimelineTrack track = this.tracks.get(index);

        // 유효한 오디오 트랙인 경우 선택
        if (track != null && track instanceof AudioClipUnit) {
            this.selectedAudioTrack = (AudioClipUnit) track; // 선택된 오디오 트랙 설정
        } else {
            // 오디오 트랙이 아닌 경우 선택 해제
            this.selectedAudioTrack = null;
        }
    }

    /**
     * Each track scrolls to keep view at position, in list order.
     */
    public final void seekAllTracks(View view, long position) {
        for (TimelineTrack track : tracks) {
            track.scrollToView(view, position);
        }
    }

    /**
     * Unlike pipTrackAt, a missing slot rethrows the list's exception instead of returning null; a
     * null list throws NullPointerException in both.
     */
    public final AudioClipUnit getAudioTrackSlot(int index) {
        ArrayList<AudioClipUnit> slots = this.audioTracks;
        if (slots == null) {
            throw new NullPointerException();
        }
        try {
            return slots.get(index); // 지정된 오디오 트랙 반환
        } catch (Exception exception) {
            throw exception; // 예외 발생 시 다시 던짐
        }
    }

    public final PipTimelineController pipTrackAt(int index) {
        ArrayList<PipTimelineController> slots = this.pipTracks;
        if (slots == null) {
            throw new NullPointerException();
        }
        try {
            return slots.get(index); // 지정된 PIP 트랙 반환
        } catch (Exception exception) {
            return null; // 예외 발생 시 null 반환
        }
    }

    /**
     * Only reaches the PiP editor while it is active.
     */
    public void updateTextCheck(boolean isChecked) {
        if (this.transitionEditor.isActive()) {
            transitionEditor.setViewVisible(isChecked); // PiP 편집기의 뷰 가시성 설정
        }
    }

    public void showTextPanelFor(View view, TextClip unit) {
        TimelineTrack track = this.findClipTrack(); // 현재 클립 트랙 가져오기
        if (!(track instanceof PipTimelineController)) { // PIP 트랙 여부 확인
            return;
        }
        App.runOnMainThread(new ApplyEffectRunnable2(this, track, view, unit));
    }

    /**
     * True when some part of view is visible, as reported by getLocalVisibleRect.
     */
    public boolean isViewVisible(View view) {
        Rect rectangle = new Rect();
        scrollView.getHitRect(rectangle);
        return view.getLocalVisibleRect(rectangle);
    }

    /**
     * The lock covers only the model change; the activity refresh runs after unlocking.
     */
    public void insertUnit(TimelineTrack track, int position, TrackClip newUnit) {
        this.trackLock.lock();
        this.timelineState.insertEffect(this.getTrackIndex(track), position, newUnit);
        this.trackLock.unlock();
        EditorActivity activity = this.editorActivity;
        if (activity != null) {
            activity.refreshTimelineItem(this.timelineState);
        }
    }

    /**
     * Adds newUnit to the track's entry in the model under the lock, then refreshes the activity.
     */
    public void replaceUnit(TimelineTrack track, TrackClip newUnit) {
        this.trackLock.lock();
        this.timelineState.addEffectToTrack(this.getTrackIndex(track), newUnit);
        this.trackLock.unlock();
        EditorActivity activity = this.editorActivity;
        if (activity != null) {
            activity.refreshTimelineItem(this.timelineState);
        }
    }

    /**
     * The first track for which timelineState.appendEffect returns true is used; all tracks are
     * aligned on its view at time, if it has one there.
     */
    public void seekUnitView(TrackClip unit, long time) {
        // 유닛 또는 해당 클립이 유효하지 않은 경우 종료
        if (unit == null || !unit.isValid()) {
            return;
        }

        // 트랙을 순회하며 해당 유닛이 어느 트랙에 속하는지 확인
        for (TimelineTrack track : this.tracks) {
            if (this.timelineState.appendEffect(this.getTrackIndex(track), unit)) {
                View trackView = track.findViewAt(time);
                // 유닛 뷰가 있는 경우, 모든 트랙을 해당 위치로 이동
                if (trackView != null) {
                    this.seekAllTracks(trackView, time);
                }
                break;
            }
        }
    }

    /**
     * The track's own id, used as the key into timelineState; -1 for null.
     */
    public final int getTrackIndex(TimelineTrack track) {
        return track != null ? track.getTrackId() : -1;
    }

    /**
     * One entry per track in list order, null where a track has nothing at time.
     */
    public ArrayList<TrackClip> getUnitsAt(long time) {
        ArrayList<TrackClip> list = new ArrayList<>(this.tracks.size());
        // 모든 트랙을 순회하며 각 트랙에서 현재 시간에 해당하는 유닛 추출
        for (int i = 0; i < this.tracks.size(); i++) {
            list.add(i, this.tracks.get(i).getUnitAtTime(time));
        }
        return list;
    }

    // Static accessors the panel's helper classes call.
    public static String getTag() { return TAG; }
    public static long getDefaultDuration() { return DEFAULT_DURATION_MS; }
    /** Video clips that play at a time on the tracks other than the given one. */
    public int countPipsAt(LibraryUnit unit, TimelineTrack track, long timeUs) {
        // Tracks are compared by identity, so a null track counts across all tracks; unit is not
        // read.
        int count = 0;
        for (TimelineTrack other : this.tracks) {
            TrackClip playing = other != track ? other.getUnitAtTime(timeUs) : null;
            if (playing != null && (MediaTypeChecks.isVideo(playing.getTimelineClip())
                    || MediaTypeChecks.isCompositeVideo(playing.getTimelineClip()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The clip is not read; the count is the same as countPipsAt for the track and time.
     */
    public int countPipsOfClip(TrackClip clip, TimelineTrack track, long timeUs) {
        return countPipsAt(null, track, timeUs);
    }

    /** Whether the PiP track has room at the time for a new clip. */
    public boolean fitsPipTrack(LibraryUnit unit, PipTimelineController track, long timeUs) {
        // A track is free when nothing plays on it at the time.
        return track.getUnitAtTime(timeUs) == null;
    }

    /**
     * Also true when the clip found is the given one, compared by identity, so a clip moved within
     * its own span fits.
     */
    public boolean canAddPipOnTrack(TrackClip clip, long timeUs, PipTimelineController track) {
        TrackClip playing = track.getUnitAtTime(timeUs);
        return playing == null || playing == clip;
    }

    public static VpTrack videoTrackFieldOf(EditorPanel panel) { return panel.videoTrack; }
    /**
     * Returns the track of the selected clip, not the videoTrack field.
     */
    public static TimelineTrack videoTrackOf(EditorPanel panel) { return panel.findClipTrack(); }
    public static TimelinePlayhead playbackClockOf(EditorPanel panel) { return panel.playbackClock; }
    public static TimelineHorizontalScrollView scrollViewOf(EditorPanel panel) { return panel.scrollView; }
    public static List<TimelineTrack> tracksOf(EditorPanel panel) { return panel.tracks; }
    public static TimelineEditor timelineStateOf(EditorPanel panel) { return panel.timelineState; }
    public static TimelineTrack.Listener trackListenerOf(EditorPanel panel) { return panel.trackListener; }
    public static UnitHandler undoManagerOf(EditorPanel panel) { return panel.undoManager; }
    public static CommandHistory projectSessionOf(EditorPanel panel) { return panel.projectSession; }
    public static Availability readyCallbackOf(EditorPanel panel) { return panel.readyCallback; }
    public static boolean scrollEnabledOf(EditorPanel panel) { return panel.scrollEnabled; }
    /**
     * Stores the flag without calling updateScrollMode, so the scroll view changes only on the
     * next such call.
     */
    public static boolean setScrollEnabled(EditorPanel panel, boolean enabled) { return panel.scrollEnabled = enabled; }
    public static ZoomController timeScaleOf(EditorPanel panel) { return panel.scaler; }
    /**
     * Returns the given panel itself.
     */
    public static EditorPanel playerOf(EditorPanel panel) { return panel; }
    /**
     * Returns the PiP editor held in transitionEditor.
     */
    public static PipController findTrack(EditorPanel panel) { return panel.transitionEditor; }
    public static void updateUndoRedoOf(EditorPanel panel) { panel.updateUndoRedo(); }
    public static void applyEditBatch(EditorPanel panel, CommandGroup batch) { panel.commitBatch(batch); }
    public static void fireEvent(EditorPanel panel, EventType type) { panel.composeMovie(type); }
    public static PipTimelineController pipTrackOf(EditorPanel panel, int index) { return panel.pipTrackAt(index); }
    public static AudioClipUnit audioTrackOf(EditorPanel panel) { return panel.selectedAudioTrack; }
    public static AudioClipUnit audioTrackOf(EditorPanel panel, int index) { return panel.getAudioTrackSlot(index); }
    public static AudioClipUnit getAudioTrackAt(EditorPanel panel, int index) { return panel.getAudioTrackSlot(index); }
    /**
     * Replaces the selection directly, with no check that the track belongs to this panel.
     */
    public static AudioClipUnit setSelectedAudioTrack(EditorPanel panel, AudioClipUnit track) { return panel.selectedAudioTrack = track; }
    public static void seekView(EditorPanel panel, View view, long position) { panel.seekAllTracks(view, position); }
    public static void applyUnitEffect(EditorPanel panel, View view, CanvasSettings canvas) { panel.applyCanvas(view, canvas); }
    /**
     * Note the argument order: view and previewView are swapped when passed to applyColorPattern.
     */
    public static void applyTransition(EditorPanel panel, View previewView, View view, CanvasSettings canvas) { panel.applyColorPattern(view, previewView, canvas); }
    public static int transitionSlotOf(EditorPanel panel) { return panel.findTransitionIndex(); }
    public static TLTxEffectView transitionViewOf(EditorPanel panel, int index) { return panel.getTxOutView(index); }
    /**
     * Returns the track holding the view, found through the view's parent.
     */
    public static TimelineTrack getUnitOf(EditorPanel panel, View view) { return panel.findTrackByView(view); }
    public static TrackClip trackClipOf(View view) { return getUnitOfView(view); }
    public static TrackClip findUnit(View view) { return getUnitOfView(view); }
    public static EffectWrapper colorAdjustmentOf(EditorPanel panel, MediaClip clip) { return panel.getColorAdjSetting(clip); }
    public static EffectWrapper colorTemperatureOf(EditorPanel panel, MediaClip clip) { return panel.getColorTempSetting(clip); }
    public static EffectWrapper hueOf(EditorPanel panel, MediaClip clip) { return panel.getHueSetting(clip); }
    public static EffectWrapper sharpnessOf(EditorPanel panel, MediaClip clip) { return panel.getSharpnessSetting(clip); }
    public static EffectWrapper skinSmoothOf(EditorPanel panel, MediaClip clip) { return panel.skinSmoothOf(clip); }
    public static EffectWrapper chromaKeyOf(EditorPanel panel, MediaClip clip) { return panel.chromaKeyOf(clip); }
    public static EffectWrapper fxOf(EditorPanel panel, MediaClip clip) { return panel.fxOf(clip); }
    public static EffectWrapper getColorPresetOf(EditorPanel panel, MediaClip clip, String scriptLocation) { return panel.appendEffectOf(clip, scriptLocation); }
}
