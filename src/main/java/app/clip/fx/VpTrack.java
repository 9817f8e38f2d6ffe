/*
 * Runs the main video track of the timeline editor. Each child of contentLayout is a clip view
 * tagged with a TrackClip, and its model Clip holds transitions, effects, speed, stabilization and
 * ROI. Binding a clip view requests thumbnails from the session's render queue and adds small
 * marker views for Fx, skin smooth, speed and stabilize effects, plus half-thumbnail transition
 * views at each cut whose out and in halves are linked as twins. Edits go through queue methods
 * that add commands to a CommandGroup, which is then committed; these methods take copies of the
 * old transitions and neighbour views when the command is queued. Selection state (selectedView
 * plus the activeEffect holder) is shared by the click listeners, the get*View accessors and
 * onAfterSelect, and release() must be called to unregister the four bus subscribers registered in
 * the constructor.
 */
package app.clip.fx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import glfx.param.Effect;
import app.effects.loader.EffectManager;
import app.converter.stabilize.model.ConverterFiles;
import app.editor.EventBus;
import app.editor.items.ColorItem;
import app.editor.items.EffectItem;
import app.editor.items.LibraryUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.TransitionItem;
import app.editor.items.VideoItem;
import app.util.SettingsStore;
import app.editor.preview2.EditorPanel;
import app.timeline.command.CommandGroup;
import app.editor.preview2.FrameSnapshotter.QualityLevel;
import app.iap.FlurryAnalytics;
import app.iap.BitmapUtil;
import app.iap.ItemBase;
import app.iap.TextFitUtil;
import app.ui.dialog.ZoomController;
import app.timeline.CanvasSettings;
import app.timeline.Clip;
import app.timeline.CloneUtil;
import app.timeline.CutConfig;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.SpeedConfig;
import app.timeline.TrackClip;
import app.timeline.Transition;
import app.diagnostics.Size;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.TLClipThumbnailHostView;
import com.torletro.powerdirector.widget.TLClipView;
import com.torletro.powerdirector.widget.TLFxEffectView;
import com.torletro.powerdirector.widget.TLScalableView;
import com.torletro.powerdirector.widget.TLSkinSmoothEffectView;
import com.torletro.powerdirector.widget.TLSpeedEffectView;
import com.torletro.powerdirector.widget.TLStabilizeEffectView;
import com.torletro.powerdirector.widget.TLTxEffectView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class VpTrack extends TimelineTrack {
    public static final String TAG = "eb";
    public final boolean enabled;
    /**
     * Thumbnail height in pixels. While it is 0 or less, the photo, video and posted loaders
     * return before asking the render queue for anything, so no thumbnail appears until
     * setThumbHeight stores a positive value.
     */
    public int thumbHeight;
    /**
     * When positive, this height takes precedence over thumbHeight in both loaders. It is volatile
     * so that a value written through setPendingHeight from another thread is seen by the next
     * load.
     */
    public volatile int pendingHeight;
    /**
     * The four subscribers are built in the constructor and registered by registerListeners.
     * unregisterListeners removes these same instances, so the fields must keep pointing at what
     * was registered.
     */
    public final EventBus.Subscriber rotateListener;
    public final EventBus.Subscriber selectedListener;
    public final EventBus.Subscriber unselectedListener;
    public final EventBus.Subscriber stabilizeListener;
    /**
     * Selection holder. The type of its data decides which of getFxView, getSkinSmoothView,
     * getSpeedEffectView, getStabilizeView and getTxEffectView can return the selected marker, and
     * getState returns this holder instead of the parent's state while its data is non-null.
     */
    public final ItemBase activeEffect;
    /**
     * The selected marker view, or null. The click listener sets it through setSelectedViewOf;
     * onAfterSelect clears its selected flag and sets it back to null; restoreState replaces it.
     */
    public View selectedView;
    /**
     * Click listeners for markers that are inflated here: addEffectView picks one by effect id,
     * createEffectView uses the skin smooth and Fx listeners, and applyTransition gives new out
     * and in transition views their own listeners.
     */
    public final View.OnClickListener skinSmoothClickListener;
    public final View.OnClickListener fxClickListener;
    public final View.OnClickListener txOutClickListener;
    public final View.OnClickListener txInClickListener;
    public final View.OnClickListener speedClickListener;
    public final View.OnClickListener stabilizeClickListener;

    /**
     * registerListeners has to run after the four subscriber fields are assigned, because it
     * registers whatever those fields hold at that moment. The layout listener is attached last,
     * once every listener field exists.
     */
    public VpTrack(EditorActivity act, EditorPanel panel, int index, ZoomController zoomer) {
        super(act, panel, "vp track", index, zoomer, R.id.track_of_vp, R.drawable.icon_btn_trim_vp);
        enabled = true;
        thumbHeight = 0;
        pendingHeight = 0;
        rotateListener = new ClipPickerCallback(this, EventBus.EventType.ACTION_ROTATE);
        selectedListener = new ClipEventCallback(this, EventBus.EventType.UNIT_SELECTED);
        unselectedListener = new DeleteCheckCallback(this, EventBus.EventType.UNIT_UN_SELECTED);
        stabilizeListener = new ViewSelectCallback(this, EventBus.EventType.ATTACH_STABILIZE_EFFECT_VIEW);
        activeEffect = new AdjustableSelectionPolicy(this);
        selectedView = null;
        skinSmoothClickListener = new VideoClipSelectListener(this);
        fxClickListener = new FxItemClickHandler(this);
        txOutClickListener = new TransitionClickHandler(this);
        txInClickListener = new TransitionPropertyClickHandler(this);
        speedClickListener = new ClipClickListener(this);
        stabilizeClickListener = new ClipTrackListener(this);
        registerListeners();

        // 版面高度改變時重新產生 thumbnail
        contentLayout.addOnLayoutChangeListener(new ThumbnailLayoutListener(this));
    }

    public static Clip getClipFrom(View clipView) {
        return getClipFromView(clipView);
    }

    private void unregisterListeners() {
        EventBus.unregister(rotateListener);
        EventBus.unregister(selectedListener);
        EventBus.unregister(unselectedListener);
        EventBus.unregister(stabilizeListener);
    }

    /**
     * Gives back the model only when the TrackClip tag exists, is valid, and holds a clip that
     * passes isVideoClip. A null view, an untagged view or a clip of another kind gives null, and
     * most callers here return without doing anything in that case.
     */
    public static Clip getClipFromView(View clipView) {
        if (clipView == null) {
            return null;
        }
        TrackClip trackClip = (TrackClip) clipView.getTag(R.id.timeline_unit);
        if (trackClip != null && trackClip.isValid()) {
            MediaClip clip = trackClip.getTimelineClip();
            if (clip != null && MediaTypeChecks.isVideoClip(clip)) {
                return (Clip) clip;
            }
        }
        return null;
    }

    /**
     * This static setter also returns the height, so a caller can assign the value and use it in
     * one expression.
     */
    public static int setThumbHeight(VpTrack track, int height) {
        track.thumbHeight = height;
        return height;
    }

    public static int setPendingHeight(VpTrack track, int height) {
        track.pendingHeight = height;
        return height;
    }

    /**
     * EffectClickListener reads and writes track state through static accessors such as this one,
     * getSelectedViewOf, setSelectedViewOf and matchesSelectionOf, not through the fields
     * directly.
     */
    public static ItemBase getEffectHolderOf(VpTrack track) {
        return track.activeEffect;
    }

    public static boolean matchesSelectionOf(VpTrack track, View view) {
        return track.matchesSelection(view);
    }

    @Override
    public void bindView(View clipView) {
        MediaClip clip = TimelineTrack.getUnit(clipView);
        if (clip != null) {
            if (MediaTypeChecks.isPicture(clip)) {
                loadPhotoThumbnail(clipView);
            } else if (MediaTypeChecks.isVideo(clip)) {
                postThumbnailLoad(clipView);
            } else if (MediaTypeChecks.isPipEnabled(clip)) {
                loadColorThumbnail(clipView);
            }
            bindTxEffectTimes(clipView);
        }
    }

    public int getStartX(View clipView) {
        return getScreenLeft(clipView);
    }

    /**
     * Returns the left edge of the Fx marker's parent clip view, measured in that clip view's own
     * parent. A view that is not a TLFxEffectView, or one without a parent, gives -1.
     */
    public long getFxStart(View fxView) {
        long start = -1L;
        if (fxView != null && fxView instanceof TLFxEffectView) {
            View parent = (View) fxView.getParent();
            if (parent == null) {
                return -1L;
            }
            start = parent.getLeft();
        }
        return start;
    }

    public int getUnitX(View clipView) {
        return getScreenLeft(clipView);
    }

    /**
     * The out half reports its clip's right edge and the in half its clip's left edge, so the two
     * halves of a pair both meet at the cut between two clips. A view that is not a transition
     * view, or is detached, gives -1.
     */
    public long getTxEffectPosition(View txEffectView) {
        if (txEffectView != null && txEffectView instanceof TLTxEffectView) {
            View clipView = (View) txEffectView.getParent();
            if (clipView == null) {
                return -1L;
            }
            return txEffectView == clipView.findViewById(R.id.item_view_tx_effect_out)
                    ? clipView.getRight() : clipView.getLeft();
        }
        return -1L;
    }

    /**
     * Unlike getFxStart and getTxEffectPosition, which use edges relative to the parent, this uses
     * the absolute position from getLocationOnScreen. A null view gives 0.
     */
    public final int getScreenLeft(View view) {
        if (view == null) {
            return 0;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return Math.round(location[0]);
    }

    public final boolean matchesSelection(View view) {
        // 選到的是目前的View, 或是與它配對的TxEffectView
        if (view instanceof TLTxEffectView) {
            return view == selectedView || ((TLTxEffectView) view).getTwin() == selectedView;
        }
        return view == selectedView;
    }

    public View.OnClickListener getSkinSmoothClickListener() {
        return skinSmoothClickListener;
    }

    /**
     * A photo is a single frame, so the snapshot asks for the span 0 to 0. A non-null host
     * background marks a load that has started or finished. That is why EMPTY_DRAWABLE is set
     * before the file checks: a second bind of the same view returns early instead of queuing
     * another snapshot.
     */
    public final void loadPhotoThumbnail(View clipView) {
        cancelThumbnailTask(clipView, false);

        TrackClip trackClip = (TrackClip) clipView.getTag(R.id.timeline_unit);
        if (trackClip != null && trackClip.isValid()) {
            Clip mediaClip = (Clip) trackClip.getTimelineClip();
            if (mediaClip == null) {
                return;
            }

            TLClipThumbnailHostView host = (TLClipThumbnailHostView) clipView.findViewById(
                    R.id.item_view_thumbnail_host);

            String path = mediaClip.getPath();
            // The file name is used only in the accessibility content description. An empty path
            // gives no name and never builds a File.
            String name = StringUtils.isEmpty(path) ? "" : new File(path).getName();

            host.setContentDescription("[AID]TimeLinePhoto_" + name);

            // This check comes after the description is set, so a view that is not yet sized still
            // gets its description.
            if (thumbHeight <= 0) {
                return;
            }

            if (host.getBackground() != null) {
                return;
            }

            host.setBackground(EMPTY_DRAWABLE);

            // null 就直接算沒檔案
            if (mediaClip.getPath() == null) {
                return;
            }

            // 檔案不存在時改用缺檔的背景
            if (!new File(mediaClip.getPath()).exists()) {
                Drawable background = host.getBackground();
                Drawable missingDrawable = HIGHLIGHT_DRAWABLE;
                // Comparing against the current background first avoids setting the same
                // missing-file drawable again on every rebind.
                if (background != missingDrawable) {
                    host.setBackground(missingDrawable);
                }
                return;
            }

            // sessionRef can yield null. With no session there is no render queue, and the
            // EMPTY_DRAWABLE marker set above stays in place.
            EditorPanel session = this.sessionRef.get();
            if (session == null) {
                return;
            }

            // A pending height wins over the current one. With pendingHeight 120 and thumbHeight
            // 90, the snapshot is requested at 120.
            int thumbnailHeight = pendingHeight > 0 ? pendingHeight : thumbHeight;

            // The handle is stored on the host under timeline_unit_visualizer_task.
            // releaseThumbnail and cancelThumbnailTask later read that tag as a Future and cancel
            // it.
            host.setTag(R.id.timeline_unit_visualizer_task, session.
                    getRenderQueue().
                    snapshotWithRange(mediaClip,
                            0L,
                            0L,
                            0L,
                            thumbnailHeight,
                            QualityLevel.LOW,
                            true,
                            new ThumbnailDrawCallback(this, thumbnailHeight, host)));
        }
    }

    /**
     * Passes the in transition view the clip's in transition and the out transition view its out
     * transition. The tag is cast to Clip without checking the media type.
     */
    public final void bindTxEffectTimes(View clipView) {
        TrackClip trackClip = (TrackClip) clipView.getTag(R.id.timeline_unit);
        if (trackClip != null && trackClip.isValid()) {
            Clip clip = (Clip) trackClip.getTimelineClip();
            bindTxEffectTimesOf(clipView.findViewById(R.id.item_view_tx_effect_in), clip.getInTransition());
            bindTxEffectTimesOf(clipView.findViewById(R.id.item_view_tx_effect_out), clip.getOutTransition());
        }
    }

    /**
     * Always releases any earlier task and child views first, so a reload never has two
     * extractions writing into one host. The request covers the clip's trimmed length (outTimeUs
     * minus inTimeUs) at a tile size from fitToSize. The host status becomes EXTRACTING, which
     * lets refreshThumbnails tell a running load from an EMPTY host.
     */
    public final void loadVideoThumbnail(View clipView) {
        releaseThumbnail(clipView);

        TrackClip trackUnit = (TrackClip) clipView.getTag(R.id.timeline_unit);
        if (trackUnit != null && trackUnit.isValid()) {
            if (thumbHeight <= 0) {
                return;
            }

            EditorPanel session = this.sessionRef.get();
            if (session == null) {
                return;
            }

            TLClipThumbnailHostView host = (TLClipThumbnailHostView) clipView.findViewById(
                    R.id.item_view_thumbnail_host);

            int thumbnailHeight;
            if (pendingHeight > 0) {
                thumbnailHeight = pendingHeight;
            } else {
                thumbnailHeight = thumbHeight;
            }

            Clip clip = (Clip) trackUnit.getTimelineClip();
            String path = clip.getPath();
            String name = StringUtils.isEmpty(path) ? "" : new File(clip.getPath()).getName();

            host.setContentDescription("[AID]TimeLineVideo_" + name);

            long inUs = clip.inTimeUs;
            long outUs = clip.outTimeUs;
            Size srcSize; // 圖片原本的大小
            Size dstSize;

            if (Math.min(clip.getWidth(), clip.getHeight()) <= 0) {
                // 因為用整數，所以是先乘後除
                srcSize = new Size((thumbnailHeight * 16) / 9, thumbnailHeight);
            } else {
                // Rotations of 90 and 270 degrees swap width and height. A 1920x1080 clip at
                // height 90 gives a width of 1080 * 90 / 1920 = 50; unrotated it gives 1920 * 90 /
                // 1080 = 160.
                switch (clip.getOrientation()) {
                    case 90:
                    case 270:
                        srcSize = new Size((clip.getHeight() * thumbnailHeight) / (clip.getWidth()), thumbnailHeight);
                        break;
                    default:
                        srcSize = new Size((clip.getWidth() * thumbnailHeight) / (clip.getHeight()), thumbnailHeight);
                        break;
                }
            }

            // rSize is the longer side of the fitted tile. A 160x90 source stays 160x90 because
            // 160 already lies within 128..192, so 160 is requested. A 50x90 source becomes 128
            // wide and 230 tall, which is swapped to 230x128, so 230 is requested.
            dstSize = fitToSize(srcSize);
            int rSize = Math.max(dstSize.width, dstSize.height);
            double width = srcSize.width;
            // The fourth snapshot argument is the tile width multiplied by scaler.getScale(). A
            // 160-pixel tile at a scale of 10000 passes 1600000.
            double usPerPixel = scaler.getScale();

            // The status is set before the request is queued, so a refreshThumbnails pass that
            // runs meanwhile treats this host as busy and does not load it a second time.
            host.setStatus(TLClipThumbnailHostView.ThumbnailStatus.EXTRACTING);
            host.setTag(R.id.timeline_unit_visualizer_task, session.
                    getRenderQueue().
                    snapshotWithRange(clip,
                            0L,
                            outUs - inUs,
                            (long) (width * usPerPixel),
                            rSize,
                            QualityLevel.LOW,
                            true,
                            new ThumbnailExtractCallback(this, host, thumbnailHeight)));
        }
    }

    /**
     * Makes the same size, session and host checks as loadVideoThumbnail, but does not load
     * anything now. It posts a HideTrackRunnable for the clip view onto the host's message queue,
     * so that runnable runs on the UI thread after the current pass.
     */
    public final void postThumbnailLoad(View clipView) {
        TrackClip trackClip = (TrackClip) clipView.getTag(R.id.timeline_unit);
        if (trackClip != null && trackClip.isValid()) {
            if (thumbHeight <= 0) {
                return;
            }

            if (sessionRef.get() == null) {
                return;
            }

            LinearLayout host = (TLClipThumbnailHostView) clipView.findViewById(
                    R.id.item_view_thumbnail_host);
            if (host == null) {
                return;
            }

            host.post(new HideTrackRunnable(this, clipView));
        }
    }

    /**
     * Sets the host to EMPTY even when there is no task. Any running task is cancelled with
     * interruption, and its tag is cleared so a later cancel does not reach a finished Future.
     * Removing every child view throws away whatever thumbnail views the host held.
     */
    public final void releaseThumbnail(View clipView) {
        Clip clip = (Clip) TimelineTrack.getUnit(clipView);
        if (clip == null) {
            return;
        }

        TLClipThumbnailHostView host = (TLClipThumbnailHostView) clipView.findViewById(
                R.id.item_view_thumbnail_host);
        if (host == null) {
            return;
        }

        Future task = (Future) host.getTag(R.id.timeline_unit_visualizer_task);
        host.setStatus(TLClipThumbnailHostView.ThumbnailStatus.EMPTY);
        if (task != null) {
            task.cancel(true);
            host.setTag(R.id.timeline_unit_visualizer_task, null);
        }

        host.removeAllViews();
    }

    /**
     * The marker follows the model. It is present only while the clip has a skin smooth effect,
     * and a view that does not resolve to a video clip loses its marker.
     */
    public final void updateSkinSmoothEffect(View clipView) {
        Clip clip = getClipFromView(clipView);
        if (clip == null || clip.getSkinSmoothEffect() == null) {
            removeSkinSmoothEffect(clipView);
        } else {
            addSkinSmoothEffect(clipView);
        }
    }

    public final void addSkinSmoothEffect(View clipView) {
        addEffectView(clipView, R.id.skin_smooth_effect, null);
    }

    public final void removeSkinSmoothEffect(View clipView) {
        removeEffectView(clipView, R.id.skin_smooth_effect);
    }

    /**
     * Local selection is reset first, through onAfterSelect, before listeners are told with a null
     * selection and the UNIT_UN_SELECTED event.
     */
    public void clearSelection() {
        onAfterSelect();
        notifySelected(null);
        EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
    }

    public final void addSpeedEffect(View clipView) {
        addEffectView(clipView, R.id.speed_effect, null);
    }

    public final void removeSpeedEffect(View clipView) {
        removeEffectView(clipView, R.id.speed_effect);
    }

    public final void addStabilizeEffect(View clipView) {
        addEffectView(clipView, R.id.stabilize_effect, null);
    }

    public final void removeStabilizeEffect(View clipView) {
        removeEffectView(clipView, R.id.stabilize_effect);
    }

    /**
     * Clears both parts of the selection: the view's selected flag, and the holder's target and
     * data. After this every get*View method returns null until a new click selects something.
     */
    @Override
    public void onAfterSelect() {
        View view = selectedView;
        if (view != null) {
            view.setSelected(false);
            selectedView = null;
        }
        ItemBase holder = activeEffect;
        if (holder != null) {
            holder.setTarget(null);
            activeEffect.setData(null);
        }
    }

    /**
     * Measures the cut after clip index using the next child's in transition. It returns that
     * transition's duration when there is one, the stored default (2000000 microseconds if nothing
     * is saved) when there is none, and 0 when there is no next child or the child is not a video
     * clip.
     */
    public long getGapDuration(int index) {
        View tlView = contentLayout.getChildAt(index + 1);
        long dUs = SettingsStore.getTransitionDuration(App.getAppContext(), 2000000L);
        if (tlView == null) {
            return 0L;
        }
        Clip clip = getClipFromView(tlView);
        if (clip == null) {
            return 0L;
        }
        Transition itx = clip.getInTransition();
        if (itx == null) {
            return dUs;
        }
        return itx.getDurationUs();
    }

    /**
     * True when either side of the cut after index carries a whip, distortion or glitch
     * transition. When both clips share one Transition object, it is tested only once, through the
     * in side. Both children are cast to clip views that carry a TrackClip tag.
     */
    public boolean hasOverlap(int index) {
        View outView = contentLayout.getChildAt(index);
        View inView = contentLayout.getChildAt(index + 1);
        boolean toReturn = false;
        if (outView != null && inView != null) {
            Transition outTx = ((Clip) ((TrackClip) outView.getTag(R.id.timeline_unit))
                    .getTimelineClip()).getOutTransition();
            Transition inTx = ((Clip) ((TrackClip) inView.getTag(R.id.timeline_unit))
                    .getTimelineClip()).getInTransition();
            if (outTx != null && outTx != inTx && outTx.isDistortedOrWhipOrGlitch()) {
                toReturn = true;
            }
            if (inTx != null && inTx.isDistortedOrWhipOrGlitch()) {
                toReturn = true;
            }
        }
        return toReturn;
    }

    /**
     * True only when the next clip exists and its in transition is the NoTransition effect. A
     * missing next clip or a missing in transition gives false here, even though isNoTransition
     * treats a null transition as no transition.
     */
    public boolean hasDefaultTransition(int index) {
        View tlView = contentLayout.getChildAt(index + 1);
        if (tlView == null) {
            return false;
        }
        Clip clip = getClipFromView(tlView);
        if (clip == null) {
            return false;
        }
        Transition itx = clip.getInTransition();
        if (itx == null) {
            return false;
        }
        return isNoTransition(itx);
    }

    @Override
    public boolean isTrackUnit(View view) {
        if (view == null) {
            return false;
        }
        if (!(view.getTag(R.id.timeline_unit) instanceof TrackClip)) {
            return false;
        }
        return MediaTypeChecks.isVideoClip(((TrackClip) view.getTag(R.id.timeline_unit)).getTimelineClip());
    }

    @Override
    public ItemBase getEffectHolder() {
        return activeEffect;
    }

    /**
     * While the holder carries data, a marker is what is selected, so the holder is the state.
     * Otherwise the parent's state is returned.
     */
    @Override
    public ItemBase getState() {
        return activeEffect.getData() != null ? activeEffect : super.getState();
    }

    /**
     * Rebuilds a clip view's decoration from its model. It adds one marker per Fx effect, then the
     * in transition against the previous sibling, using a fresh default when the clip's own
     * transition has no thumbnail. Last come the speed, skin smooth and stabilize markers, with
     * clearIfDisabled true, so a no-cut stabilization is removed from the model here.
     */
    @Override
    public void applyEffects(View clipView) {
        Clip clip = (Clip) TimelineTrack.getUnit(clipView);
        if (clip == null) {
            return;
        }

        EffectWrapper[] clipEffects = clip.getEffects();
        if (clipEffects.length > 0) {
            for (EffectWrapper clipEffect : clipEffects) {
                // 只加入Fx效果
                if (clipEffect.effect.isFx()) {
                    addEffectToGroup(clipEffect.effect, (ViewGroup) clipView);
                }
            }
        }

        Transition inTransition = clip.getInTransition();
        if (inTransition != null && inTransition.hasThumbnail()) {
            applyTransitionBefore(clipView, inTransition);
        } else {
            applyTransitionBefore(clipView, createDefaultTransition());
        }

        refreshEffectViews(clipView, true);
    }

    /**
     * For photos this clears the pending snapshot and the background marker, so the next
     * loadPhotoThumbnail sees no background and requests again. For videos the thumbnails, task
     * and status are fully released.
     */
    @Override
    public void refreshEffectView(View clipView) {
        MediaClip clip = TimelineTrack.getUnit(clipView);
        if (MediaTypeChecks.isPicture(clip)) {
            cancelThumbnailTask(clipView, true);
        } else if (MediaTypeChecks.isVideo(clip)) {
            releaseThumbnail(clipView);
        }
    }

    public static void loadVideoThumbnailOf(VpTrack track, View clipView) {
        track.loadVideoThumbnail(clipView);
    }

    public static View getSelectedViewOf(VpTrack track) {
        return track.selectedView;
    }

    public static void addStabilizeEffectOf(VpTrack track, View clipView) {
        track.addStabilizeEffect(clipView);
    }

    /**
     * The parent's cleanup runs first. Then the same four subscriber instances registered in the
     * constructor are removed from the bus.
     */
    @Override
    public void release() {
        super.release();
        unregisterListeners();
    }

    @Override
    public void refreshTrackEnds() {
        int childCount = contentLayout.getChildCount();
        View first = contentLayout.getChildAt(0);
        View last = contentLayout.getChildAt(childCount - 1);
        if (first != null) {
            setTransitionBetween(null, null, (TLClipView) first);
            setTxInVisible((ViewGroup) first, false);
        }
        if (last != null && last.getId() != R.id.track_dummy_item_view) {
            setTransitionBetween(null, (TLClipView) last, null);
            setTxOutVisible((ViewGroup) last, false);
        }
    }

    /**
     * With no canvas the host gets the highlight drawable and no description. Otherwise it gets
     * the canvas color, and the description carries that color as unsigned hex, so 0xFF336699
     * gives "ff336699".
     */
    public final void loadColorThumbnail(View clipView) {
        Clip clip = (Clip) TimelineTrack.getUnit(clipView);
        if (clip == null) {
            return;
        }

        View host = clipView.findViewById(R.id.item_view_thumbnail_host);
        CanvasSettings settings = clip.getCanvas();

        if (settings == null) {
            host.setBackground(HIGHLIGHT_DRAWABLE);
        } else {
            host.setBackgroundColor(settings.getBackgroundColor());
            host.setContentDescription("[AID]TimeLineColor_" + Integer.toHexString(settings.getBackgroundColor()));
        }
    }

    /**
     * Walks count + 1 positions so that position i pairs child i-1 with child i. This gives a
     * leading pair (null, first) and a trailing pair (last, null). The first clip must carry no in
     * transition length, the last no out transition length, and every inner cut must fit its in
     * transition length by isDurationFit. An empty track has only the pair (null, null), which
     * isDurationFit rejects, so it returns false.
     */
    public final boolean isTimelineContinuous() {
        int count = this.contentLayout.getChildCount();
        for (int i = 0; i <= count; ++i) {
            View first = (i - 1) >= 0 ? this.contentLayout.getChildAt(i - 1) : null;
            View second = i < count ? this.contentLayout.getChildAt(i) : null;

            long timeBetween = 0L;
            if (second != null) {
                Transition inTx = getClipFromView(second).getInTransition();
                if (inTx != null) {
                    timeBetween = inTx.getDurationUs();
                }
            }

            if (first == null && second != null) {
                if (timeBetween > 0L) {
                    return false;
                }
            } else if (first != null && second == null) {
                Transition outTx = getClipFromView(first).getOutTransition();
                if (outTx != null) {
                    timeBetween = outTx.getDurationUs();
                }

                if (timeBetween > 0L) {
                    return false;
                }
            } else if (!isDurationFit(first, second, timeBetween)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps extraction work limited to what is on screen. Video clips scrolled out of view while
     * extracting or extracted are released, and visible clips whose host is EMPTY start a load.
     * Photos and color clips are left alone.
     */
    public void refreshThumbnails() {
        EditorPanel session = this.sessionRef.get();
        if (session == null) {
            return;
        }
        for (int i = 0; i < this.contentLayout.getChildCount(); i++) {
            View clipView = this.contentLayout.getChildAt(i);
            MediaClip clip = clipView == null ? null : TimelineTrack.getUnit(clipView);
            if (clip != null && MediaTypeChecks.isVideo(clip)) {
                boolean visible = session.isViewVisible(clipView);
                TLClipThumbnailHostView host = (TLClipThumbnailHostView) clipView.findViewById(
                        R.id.item_view_thumbnail_host);
                if (host != null) {
                    TLClipThumbnailHostView.ThumbnailStatus status = host.getStatus();
                    if (!visible && (status == TLClipThumbnailHostView.ThumbnailStatus.EXTRACTING
                            || status == TLClipThumbnailHostView.ThumbnailStatus.EXTRACTED)) {
                        releaseThumbnail(clipView);
                    } else if (visible && status == TLClipThumbnailHostView.ThumbnailStatus.EMPTY) {
                        loadVideoThumbnail(clipView);
                    }
                }
            }
        }
    }

    @Override
    public TimelineTrack.TrimState createState() {
        return new ClipSelectionState(this);
    }

    public static void addEffectToGroupOf(VpTrack track, Effect effect, ViewGroup viewGroup) {
        track.addEffectToGroup(effect, viewGroup);
    }

    public static View setSelectedViewOf(VpTrack track, View view) {
        track.selectedView = view;
        return view;
    }

    /**
     * If the removed marker was the selected view, the selection is cleared, so selectedView and
     * the holder never point at a detached marker.
     */
    public final void removeEffectView(View clipView, int effectId) {
        View view = clipView.findViewById(effectId);
        if (view != null) {
            ((ViewGroup) clipView).removeView(view);
            if (view == selectedView) {
                clearSelection();
            }
        }
    }

    /**
     * Puts back the plain border drawable on a clip view that has left the track.
     */
    @Override
    public void onViewRemoved(View clipView) {
        clipView.setBackgroundResource(R.drawable.icon_material_item_vp_border);
    }

    /**
     * Every call builds a new instance, so a caller can change its duration without touching
     * another clip's transition. 100000 microseconds is a tenth of a second.
     */
    public static Transition createDefaultTransition() {
        Transition transition = new Transition(EffectManager.getEffect("private_", "NoTransition"));
        transition.setDurationUs(100000L);
        return transition;
    }

    /**
     * Caps each cut's transitions at the room its two clips leave, after an edit changed them.
     */
    public static void checkValidDurationInTransitions(VpTrack track) {
        // The bound i + 1 < count visits each adjacent pair once: a track of n clips checks n - 1
        // cuts, and a single clip checks none. Each cut is clamped to its gap duration, which is
        // the next clip's in transition length or the stored default.
        for (int i = 0; i + 1 < track.contentLayout.getChildCount(); i++) {
            track.trimTransitionsAt(i, track.getGapDuration(i));
        }
    }

    public static boolean isTimelineContinuousOf(VpTrack track) {
        return track.isTimelineContinuous();
    }

    private void registerListeners() {
        EventBus.register(rotateListener);
        EventBus.register(selectedListener);
        EventBus.register(unselectedListener);
        EventBus.register(stabilizeListener);
    }

    /**
     * Releases the thumbnails of video clips that are off screen while extracting or extracted.
     * Unlike refreshThumbnails it never starts a load, and it does nothing when the session or
     * layout is gone.
     */
    public void clearSelectionAll() {
        EditorPanel session = sessionRef.get();
        if (session == null || contentLayout == null) {
            return;
        }
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            View clipView = contentLayout.getChildAt(i);
            MediaClip clip = clipView == null ? null : TimelineTrack.getUnit(clipView);
            if (clip == null || !MediaTypeChecks.isVideo(clip)) {
                continue;
            }

            boolean visible = session.isViewVisible(clipView);
            TLClipThumbnailHostView host = (TLClipThumbnailHostView) clipView.findViewById(
                    R.id.item_view_thumbnail_host);

            if (host == null) {
                continue;
            }

            TLClipThumbnailHostView.ThumbnailStatus status = host.getStatus();

            if (!visible && (status == TLClipThumbnailHostView.ThumbnailStatus.EXTRACTING
                    || status == TLClipThumbnailHostView.ThumbnailStatus.EXTRACTED)) {
                // 正在或者已經產生Thumbnail, 應該被清除
                releaseThumbnail(clipView);
            }
        }
    }

    /**
     * Same rule as updateSkinSmoothEffect, for speed: the speed marker exists only while the clip
     * has a speed setting.
     */
    public final void updateSpeedEffect(View clipView) {
        Clip clip = getClipFromView(clipView);
        if (clip == null || clip.getSpeedControl() == null) {
            removeSpeedEffect(clipView);
        } else {
            addSpeedEffect(clipView);
        }
    }

    /**
     * Appends a CheckDurationCommand for this track. Callers add it after their index or view
     * changes, so it comes after them in the group.
     */
    public final void addRefreshCommand(CommandGroup group) {
        group.add(new CheckDurationCommand(this));
    }

    /**
     * Only refreshes the speed, skin smooth and stabilize markers of the child at index, with
     * clearIfDisabled true. An index outside 0..count-1 does nothing.
     */
    public void scrollToItem(int index) {
        int count = ((LinearLayout) getContentLayout()).getChildCount();

        if (index >= 0 && index < count) {
            refreshEffectViews(((LinearLayout) getContentLayout()).getChildAt(index), true);
        }
    }

    public static void applyRoiOf(VpTrack track, Clip clip, RoiSetting roi) {
        track.applyRoi(clip, roi);
    }

    /**
     * Builds a one-off group holding the delete commands for this marker and commits it right
     * away.
     */
    public void removeEffect(View effectView) {
        CommandGroup cmds = new CommandGroup();
        queueEffectViewDelete(cmds, effectView);
        commit(cmds);
    }

    /**
     * Queues the transition update for one pair, then hides the unpaired half at a track end. A
     * null before means after is now first, so its in view is hidden; a null after means before is
     * now last, so its out view is hidden.
     */
    public final void queueBetweenViews(CommandGroup group, View before, View after) {
        queueTransitionChange(group, before, after);
        if (before == null && after != null) {
            queueTxInVisibility(group, (ViewGroup) after, false);
        }
        if (before != null && after == null) {
            queueTxOutVisibility(group, (ViewGroup) before, false);
        }
    }

    /**
     * Fx and skin smooth deletes collect a list indexed like the parent's children, holding the
     * matching markers and null everywhere else; children [host, fx, tx] give [null, fx, null].
     * Transition, speed and stabilize deletes clear the selection right after they are queued. The
     * speed delete passes a null speed and a null mute, so the speed setting goes but the clip's
     * mute state stays.
     */
    public final void queueEffectViewDelete(CommandGroup group, View effectView) {
        if (effectView instanceof TLFxEffectView) {
            ViewGroup parent = (ViewGroup) effectView.getParent();
            if (parent == null) {
                return;
            }
            ArrayList<View> removals = new ArrayList<>();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof TLFxEffectView) {
                    removals.add(i, parent.getChildAt(i));
                } else {
                    removals.add(i, null);
                }
            }
            queueFxRemoval(group, removals);
        } else if (effectView instanceof TLSkinSmoothEffectView) {
            ViewGroup parent = (ViewGroup) effectView.getParent();
            if (parent == null) {
                return;
            }
            ArrayList<View> removals = new ArrayList<>();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof TLSkinSmoothEffectView) {
                    removals.add(i, parent.getChildAt(i));
                } else {
                    removals.add(i, null);
                }
            }
            queueSkinSmoothRemoval(group, removals);
        } else if (effectView instanceof TLTxEffectView) {
            queueTxEffectRemoval(group, (TLTxEffectView) effectView);
            clearSelection();
        } else if (effectView instanceof TLSpeedEffectView && effectView.getParent() != null) {
            queueSpeedChange(group, (View) effectView.getParent(), null, null);
            clearSelection();
        } else if (effectView instanceof TLStabilizeEffectView && effectView.getParent() != null) {
            queueStabilizeChange(group, (View) effectView.getParent(), null);
            clearSelection();
        }
    }

    public static void queueRotationOf(VpTrack track, CommandGroup group, View clipView) {
        track.queueRotation(group, clipView);
    }

    /**
     * Returns the selected marker only when both the holder's data type and the view's class
     * match. getFxView uses the same EffectWrapper test, so the view's class is what separates Fx
     * from skin smooth.
     */
    public View getSkinSmoothView() {
        if (activeEffect.getData() instanceof EffectWrapper) {
            View view = selectedView;
            if (view != null && view instanceof TLSkinSmoothEffectView) {
                return view;
            }
        }
        return null;
    }

    /**
     * The clip view's current user rotation is passed to the command, or 0 when the view carries
     * no TrackClip.
     */
    public final void queueRotation(CommandGroup group, View clipView) {
        TrackClip unit = TimelineTrack.getTrackClip(clipView);
        group.add(new RotateClipCommand(this, clipView, unit != null ? unit.getUserRotate() : 0));
    }

    public static void refreshEffectViewsOf(VpTrack track, View clipView, boolean clearIfDisabled) {
        track.refreshEffectViews(clipView, clearIfDisabled);
    }

    public View getSpeedEffectView() {
        if (activeEffect.getData() instanceof SpeedConfig) {
            View view = selectedView;
            if (view != null && view instanceof TLSpeedEffectView) {
                return view;
            }
        }
        return null;
    }

    /**
     * Keeps the stabilize marker and the model in step with the stabilized file on disk. Callers
     * that pass clearIfDisabled false, such as the apply and queue paths, skip the no-cut branch
     * and go straight to the file check. Any path that clears the model also posts
     * ACTION_SAVE_PROJECT.
     */
    public final void resetStabilization(View clipView, boolean clearIfDisabled) {
        Clip clip = getClipFromView(clipView);
        if (clip != null && clip.getStabilization() != null) {
            CutConfig stabilization = clip.getStabilization();
            if (clearIfDisabled && stabilization.isNoCut()) {
                removeStabilizeEffect(clipView);
                clip.setStabilization(null);
                EventBus.postEvent(EventBus.EventType.ACTION_SAVE_PROJECT);
            } else {
                // 穩定後的檔案不存在時移除穩定效果
                File file = ConverterFiles.getStabilizedFile(new File(clip.getPath()));
                if (file != null && file.exists()) {
                    addStabilizeEffect(clipView);
                    // Its data is made (this session or an earlier one): the next analysis opens the panel.
                    EditorActivity.setStabilizeMode(activityRef.get(), true);
                } else {
                    removeStabilizeEffect(clipView);
                    clip.setStabilization(null);
                    EventBus.postEvent(EventBus.EventType.ACTION_SAVE_PROJECT);
                }
            }
        } else {
            removeStabilizeEffect(clipView);
        }
    }

    /**
     * Appends an UnselectedItemCommand for this track. onUnitInserted adds it first, ahead of the
     * index and transition commands.
     */
    public final void addResetCommand(CommandGroup group) {
        group.add(new UnselectedItemCommand(this));
    }

    public static void setTransitionBetweenOf(VpTrack track, Transition transition, TLClipView before, TLClipView after) {
        track.setTransitionBetween(transition, before, after);
    }

    public View getTxEffectView() {
        if (activeEffect.getData() instanceof Transition) {
            View view = selectedView;
            if (view != null && view instanceof TLTxEffectView) {
                return view;
            }
        }
        return null;
    }

    /**
     * The order is speed, then skin smooth, then stabilization. That matches the left margins
     * addEffectView stacks, where stabilize sits after the other two.
     */
    public final void refreshEffectViews(View clipView, boolean clearIfDisabled) {
        updateSpeedEffect(clipView);
        updateSkinSmoothEffect(clipView);
        resetStabilization(clipView, clearIfDisabled);
    }

    public static void setChildVisibility(ViewGroup view, int id, boolean isVisible) {
        setChildVisibilityById(view, id, isVisible);
    }

    /**
     * A null on either side never fits, so any transition at a track end is refused here. Fitting
     * means durationUs is at most maxDurationBetween of the two views.
     */
    public static boolean isDurationFit(View first, View second, long durationUs) {
        return first != null && second != null && durationUs <= maxDurationBetween(first, second);
    }

    public static long maxDurationBetween(View first, View second) {
        if (first != null && second != null) {
            return maxDurationBetweenUnits((TrackClip) first.getTag(R.id.timeline_unit),
                    (TrackClip) second.getTag(R.id.timeline_unit));
        }
        return 0L;
    }

    /**
     * The transition to put between two clips: a copy of the given one (a null one gives a new
     * default NoTransition), so that an added or restored transition stays what it was.
     */
    public static Transition defaultTransitionFor(Transition transition) {
        return copyTransition(transition);
    }

    public boolean trimTransitionsAt(int index, long durationUs) {
        View outView = contentLayout.getChildAt(index);
        View inView = contentLayout.getChildAt(index + 1);
        boolean trimmed = false;
        if (outView != null && inView != null) {
            TrackClip outUnit = (TrackClip) outView.getTag(R.id.timeline_unit);
            Transition outTx = ((Clip) outUnit.getTimelineClip()).getOutTransition();
            TrackClip inUnit = (TrackClip) inView.getTag(R.id.timeline_unit);
            Transition inTx = ((Clip) inUnit.getTimelineClip()).getInTransition();
            long maxUs = maxDurationBetweenUnits(outUnit, inUnit);
            if (maxUs == 0L) {
                return false;
            }
            long min = Math.min(maxUs, durationUs);
            if (outTx != null && outTx != inTx && !outTx.isDistortedOrWhipOrGlitch()) {
                outTx.setDurationUs(min);
                trimmed = true;
            }
            if (inTx != null && !inTx.isDistortedOrWhipOrGlitch()) {
                inTx.setDurationUs(min);
                trimmed = true;
            }
        }
        return trimmed;
    }

    /** Whether the cut after clip index keeps a whip, distortion or glitch transition at its own length. */
    public boolean fixWhipDistortion(int index) {
        Clip clip = getClipFromView(contentLayout.getChildAt(index));
        Transition outTx = clip != null ? clip.getOutTransition() : null;
        return outTx != null && outTx.isDistortedOrWhipOrGlitch();
    }

    /**
     * Uses the far ends of the pair: the first clip's in transition and the second clip's out
     * transition, each counted at half its length. First 3000000 with a 1000000 in transition
     * gives 2500000; second 2000000 with no out transition gives 2000000. The smaller value
     * doubled is 4000000. Either unit being null gives 0.
     */
    public static long maxDurationBetweenUnits(TrackClip first, TrackClip second) {
        if (first != null && second != null) {
            Clip firstClip = (Clip) first.getTimelineClip();
            Clip secondClip = (Clip) second.getTimelineClip();
            Transition inTx = firstClip.getInTransition();
            long inDurationUs = inTx == null ? 0L : inTx.getDurationUs();
            Transition outTx = secondClip.getOutTransition();
            long outDurationUs = outTx != null ? outTx.getDurationUs() : 0L;
            return Math.min(first.getDurationUs() - inDurationUs / 2L,
                    second.getDurationUs() - outDurationUs / 2L) * 2L;
        }
        return 0L;
    }

    public View getFxView() {
        if (activeEffect.getData() instanceof EffectWrapper) {
            View view = selectedView;
            if (view != null && view instanceof TLFxEffectView) {
                return view;
            }
        }
        return null;
    }

    /**
     * A null transition, or one without an effect, counts as no transition. Otherwise the effect
     * name is compared with the registered NoTransition effect's name, so a copy built from the
     * same effect still matches.
     */
    public static boolean isNoTransition(Transition transition) {
        if (transition != null && transition.effect != null) {
            return EffectManager.getEffect("private_", "NoTransition").getName().equals(transition.effect.getName());
        }
        return true;
    }

    /**
     * With no replacement, a fresh default is used. If that does not fit maxDurationBetween, its
     * length is cut to the shortest of the two clips and its own length: clips of 1500000 and
     * 3000000 with a 2000000 transition give 1500000. With either view null the replacement is
     * returned unchanged, including null.
     */
    public final Transition resolveTransition(View lhsClip, View rhsClip, Transition replacement) {
        if (lhsClip != null && rhsClip != null) {
            Transition resolved;
            if (replacement == null) {
                resolved = createDefaultTransition();
            } else {
                resolved = replacement;
            }

            if (isDurationFit(lhsClip, rhsClip, resolved.getDurationUs())) {
                return resolved;
            }

            TrackClip trackClip1 = (TrackClip) lhsClip.getTag(R.id.timeline_unit);
            TrackClip trackClip2 = (TrackClip) rhsClip.getTag(R.id.timeline_unit);

            if (trackClip1 != null && trackClip2 != null) {
                // 縮短到兩個 clip 都容得下的長度
                long minDurationUs = Math.min(Math.min(trackClip1.getDurationUs(), trackClip2.getDurationUs()),
                        resolved.getDurationUs());
                // The replacement is copied before its duration is cut, so the caller's instance
                // keeps its length. A default created above is new, so it is changed in place.
                if (replacement != null) {
                    resolved = copyTransition(replacement);
                }
                resolved.setDurationUs(minDurationUs);
            }
            return resolved;
        }
        return replacement;
    }

    public View getStabilizeView() {
        if (activeEffect.getData() instanceof CutConfig) {
            View view = selectedView;
            if (view != null && view instanceof TLStabilizeEffectView) {
                return view;
            }
        }
        return null;
    }

    /**
     * A duplicate gets markers for the clip's Fx and skin smooth effects, then a marker refresh with
     * clearIfDisabled false. When index > 0 it then gets a transition from the previous child,
     * carrying the clip's out transition.
     */
    public final void queueDuplicateEffects(CommandGroup group, View clipView, int index) {
        Clip clip = getClipFromView(clipView);
        if (clip == null) {
            return;
        }
        EffectWrapper[] clipEffects = clip.getEffects();
        for (EffectWrapper clipEffect : clipEffects) {
            // Unlike applyEffects, which adds only Fx markers, a duplicate also gets a marker for
            // each skin smooth effect here.
            if (clipEffect.effect.isFx() || clipEffect.effect.isSkinSmooth()) {
                addEffectToGroup(clipEffect.effect, (ViewGroup) clipView);
            }
        }
        refreshEffectViews(clipView, false);
        if (index > 0 && contentLayout.getChildCount() >= index) {
            queueTransitionInsert(group, contentLayout.getChildAt(index - 1), clipView, clip.getOutTransition());
        }
    }

    /**
     * Each transition half gets its own clip's TrackClip tag, so code that holds only the marker
     * can reach the clip. The twin links let matchesSelection and queueTxEffectRemoval find the
     * other half. If either half is missing, only a warning is logged, and any tag already set
     * stays.
     */
    public static void linkTxEffectViews(View clipView1, View clipView2) {
        TLTxEffectView inEffect = null;
        TLTxEffectView outEffect;

        // 把 clip 的 trackUnit 設到 transition view 上
        if (clipView1 != null) {
            outEffect = (TLTxEffectView) clipView1.findViewById(R.id.item_view_tx_effect_out);
            if (outEffect != null) {
                outEffect.setTag(R.id.timeline_unit, clipView1.getTag(R.id.timeline_unit));
            }
        } else {
            outEffect = null;
        }

        if (clipView2 != null) {
            inEffect = (TLTxEffectView) clipView2.findViewById(R.id.item_view_tx_effect_in);
            if (inEffect != null) {
                inEffect.setTag(R.id.timeline_unit, clipView2.getTag(R.id.timeline_unit));
            }
        }

        // 兩個都取到後互為twin
        if (outEffect != null && inEffect != null) {
            outEffect.setTwin(inEffect);
            inEffect.setTwin(outEffect);
            return;
        }
        Log.w(TAG, "The reference view is not available!");
    }

    /**
     * Reuses a marker that already exists, or inflates one and gives it the listener for its id.
     * The Fx case reads effects[0], so it needs a non-empty array; the speed, skin smooth and
     * stabilize cases ignore effects and are called with null. An id outside these four returns
     * before anything changes.
     */
    public final void addEffectView(View view, int effectId, EffectWrapper[] effects) {
        Activity activity = (EditorActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        if (view == null) {
            return;
        }
        ViewGroup clipView = (ViewGroup) view;
        TrackClip trackClip = TimelineTrack.getTrackClip(clipView);
        if (trackClip == null) {
            return;
        }
        // 效果標示依序排在 Fx、變速、美肌之後
        boolean afterFx = true;
        int layoutId;
        View.OnClickListener listener;
        boolean afterSpeed;
        boolean afterSkinSmooth;
        switch (effectId) {
            case R.id.fx_effect:
                layoutId = R.layout.material_item_fx_effect;
                listener = fxClickListener;
                afterFx = false;
                afterSpeed = false;
                afterSkinSmooth = false;
                break;
            case R.id.skin_smooth_effect:
                layoutId = R.layout.material_item_skin_smooth_effect;
                listener = skinSmoothClickListener;
                afterSpeed = true;
                afterSkinSmooth = false;
                break;
            case R.id.speed_effect:
                layoutId = R.layout.material_item_speed_effect;
                listener = speedClickListener;
                afterSpeed = false;
                afterSkinSmooth = false;
                break;
            case R.id.stabilize_effect:
                layoutId = R.layout.material_item_stabilize_effect;
                listener = stabilizeClickListener;
                afterSpeed = true;
                afterSkinSmooth = true;
                break;
            default:
                return;
        }
        ViewGroup effectView = (ViewGroup) clipView.findViewById(effectId);
        if (effectView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            effectView = (ViewGroup) inflater.inflate(layoutId, clipView, false);
            effectView.setOnClickListener(listener);
            effectView.setId(effectId);
            clipView.addView(effectView);
            if (R.id.fx_effect == effectId) {
                clipView.addOnLayoutChangeListener(((TLFxEffectView) effectView).attachLayoutListener(clipView, 0.8F));
                ImageView thumbnail = (ImageView) effectView.findViewById(R.id.fx_effect_thumbnail);
                if (thumbnail == null) {
                    thumbnail = (ImageView) inflater.inflate(R.layout.material_item_thumbnail, effectView, false);
                    effectView.addView(thumbnail);
                    thumbnail.setId(R.id.fx_effect_thumbnail);
                }
                thumbnail.setImageDrawable(effects[0].effect.getThumbnailDrawable());
            }
        }
        effectView.setTag(R.id.timeline_unit, trackClip);
        // The left margin stacks the widths of the markers placed before this one, and a marker
        // not yet measured counts as the dimen default. For example, with Fx measured at 60 and a
        // speed marker present but still 0 wide, a skin smooth marker gets 60 plus the default
        // width.
        int defaultWidth = activity.getResources().getDimensionPixelSize(R.dimen.timeline_clip_fx_width);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) effectView.getLayoutParams();
        layoutParams.leftMargin = 0;
        if (afterFx) {
            View fxView = clipView.findViewById(R.id.fx_effect);
            if (fxView != null) {
                int width = fxView.getWidth();
                if (width > 0) {
                    layoutParams.leftMargin += width;
                } else {
                    layoutParams.leftMargin += defaultWidth;
                }
            }
        }
        if (afterSpeed) {
            View speedView = clipView.findViewById(R.id.speed_effect);
            if (speedView != null) {
                int width = speedView.getWidth();
                if (width > 0) {
                    layoutParams.leftMargin += width;
                } else {
                    layoutParams.leftMargin += defaultWidth;
                }
            }
        }
        if (afterSkinSmooth) {
            View skinSmoothView = clipView.findViewById(R.id.skin_smooth_effect);
            if (skinSmoothView != null) {
                int width = skinSmoothView.getWidth();
                if (width > 0) {
                    layoutParams.leftMargin += width;
                } else {
                    layoutParams.leftMargin += defaultWidth;
                }
            }
        }
        // isInLayout keeps this from requesting another layout from inside the layout pass already
        // running.
        if (!view.isInLayout()) {
            view.requestLayout();
        }
    }

    /**
     * An existing marker is taken out of its parent so that addEffectToGroup can add it again at
     * the end of the children. Adding a view that still has a parent throws in Android. Only Fx
     * markers get or refresh the thumbnail image, and an effect that is neither Fx nor skin smooth
     * gives null.
     */
    public final ViewGroup createEffectView(Effect effect, ViewGroup viewGroup) {
        LayoutInflater inflater = App.getLayoutInflater();
        ViewGroup effectView;
        if (effect.isSkinSmooth()) {
            effectView = (ViewGroup) viewGroup.findViewById(R.id.skin_smooth_effect);
        } else {
            if (!effect.isFx()) {
                return null;
            }
            effectView = (ViewGroup) viewGroup.findViewById(R.id.fx_effect);
        }
        if (effectView != null) {
            viewGroup.removeView(effectView);
        } else if (effect.isSkinSmooth()) {
            effectView = (ViewGroup) inflater.inflate(R.layout.material_item_skin_smooth_effect, viewGroup, false);
            effectView.setTag(R.id.timeline_unit, (TrackClip) viewGroup.getTag(R.id.timeline_unit));
            effectView.setOnClickListener(skinSmoothClickListener);
            effectView.setId(R.id.skin_smooth_effect);
        } else {
            effectView = (ViewGroup) inflater.inflate(R.layout.material_item_fx_effect, viewGroup, false);
            effectView.setTag(R.id.timeline_unit, (TrackClip) viewGroup.getTag(R.id.timeline_unit));
            effectView.setOnClickListener(fxClickListener);
            effectView.setId(R.id.fx_effect);
        }
        if (!effect.isSkinSmooth()) {
            ImageView imageView = (ImageView) effectView.findViewById(R.id.fx_effect_thumbnail);
            if (imageView == null) {
                imageView = (ImageView) inflater.inflate(R.layout.material_item_thumbnail, effectView, false);
                effectView.addView(imageView);
                imageView.setId(R.id.fx_effect_thumbnail);
            }
            imageView.setImageDrawable(effect.getThumbnailDrawable());
        }

        return effectView;
    }

    /**
     * Decides what to queue for the cut between before and after. If after's in transition is
     * NoTransition, the cut is deleted. If before's out transition is NoTransition, after's in
     * transition is re-inserted as it is. Otherwise it is kept only if its length fits the new
     * neighbours. A null on either side always queues a delete.
     */
    public final void queueTransitionChange(CommandGroup group, View before, View after) {
        if (before != null && after != null) {
            Transition newTx = getClipFromView(after).getInTransition();
            if (isNoTransition(newTx)) {
                queueTransitionDelete(group, before, after);
                return;
            }

            if (isNoTransition(((Clip) ((TrackClip) before.getTag(R.id.timeline_unit))
                    .getTimelineClip()).getOutTransition())) {
                queueExistingTransition(group, before, after);
                return;
            }

            // 長度放得下就保留, 否則刪除
            if (isDurationFit(before, after, newTx.getDurationUs())) {
                queueExistingTransition(group, before, after);
            } else {
                queueTransitionDelete(group, before, after);
            }
            return;
        }
        queueTransitionDelete(group, before, after);
    }

    /**
     * The last non-null entry is used only to find the clip and its parent view. The whole list,
     * nulls included, goes to the command, so positions line up with the parent's children. An
     * empty or all-null list queues nothing.
     */
    public final void queueSkinSmoothRemoval(CommandGroup group, ArrayList<View> removals) {
        // 取得列表中最後一個不是null的元素
        int index = removals.size() - 1;
        while (index >= 0) {
            if (removals.get(index) != null) {
                break;
            }
            --index;
        }
        if (index == -1) {
            return;
        }
        TrackClip trackClip = (TrackClip) removals.get(index).getTag(R.id.timeline_unit);
        if (trackClip != null && trackClip.isValid()) {
            MediaClip clip = trackClip.getTimelineClip();
            if (clip == null) {
                return;
            }
            ViewGroup viewGroup = (ViewGroup) removals.get(index).getParent();
            if (viewGroup == null) {
                return;
            }
            group.add(new DeleteSkinSmoothCommand(this, clip, removals, viewGroup));
        }
    }

    /**
     * Takes copies at queue time of before's out transition and after's in transition, where
     * copyTransition turns null into a fresh default. Later model changes therefore do not alter
     * what the command receives. It also looks up, by index, the child after before and the child
     * before after; for an adjacent pair these are after and before again. A null or detached view
     * gives -1 from indexOfChild, and so a null neighbour.
     */
    public final void queueTransitionDelete(CommandGroup group, View before, View after) {
        TLClipView oldBeforeTxView = (TLClipView) before;

        Clip oldBeforeClipObj = before != null ? getClipFromView(before) : null;
        Transition oldBeforeTx = oldBeforeClipObj != null ? copyTransition(oldBeforeClipObj.getOutTransition()) : null;

        int oldBeforeIndex = this.contentLayout.indexOfChild(before);
        View oldAfterTxClip = oldBeforeIndex != -1 ? this.contentLayout.getChildAt(oldBeforeIndex + 1) : null;
        TLClipView oldAfterTxView = (TLClipView) oldAfterTxClip;
        TLClipView oldAfterClip = (TLClipView) after;

        Clip oldAfterClipObj = after != null ? getClipFromView(after) : null;
        Transition oldAfterTx = oldAfterClipObj != null ? copyTransition(oldAfterClipObj.getInTransition()) : null;

        int oldAfterIndex = this.contentLayout.indexOfChild(after);
        View oldBeforeTxClip = oldAfterIndex != -1 ? this.contentLayout.getChildAt(oldAfterIndex - 1) : null;
        TLClipView oldBeforeTxView2 = (TLClipView) oldBeforeTxClip;

        group.add(new DeleteTransitionCommand(this,
                oldAfterTx,
                oldBeforeTxView,
                oldAfterClip,
                oldBeforeTx,
                oldAfterTxView,
                oldBeforeTxView2));
    }

    /**
     * The current selection is dropped before the saved view is adopted, so the old view loses its
     * selected flag. The restored view's own flag and the holder's data are not set here.
     */
    @Override
    public void restoreState(TimelineTrack.TrimState state) {
        onAfterSelect();
        selectedView = state.getView();
    }

    /**
     * Clips with reverse playback, an ROI, any effect, or a speed setting can be trimmed at any
     * position, as can an audible clip with a fade. Otherwise only positions outside the span
     * covered by its transitions are accepted. Begin 0 with a 500000 in transition and end 5000000
     * with a 1000000 out transition allow up to 500000 and from 4000000 on, so 2000000 is refused.
     * A view with no video clip gives false.
     */
    @Override
    public boolean canTrimTo(View trimView, long positionUs) {
        TrackClip trackClip = TimelineTrack.getTrackClip(trimView);
        Clip clip = getClipFromView(trimView);

        if (trackClip != null && clip != null) {
            if (!clip.isReverse() && clip.getRoi() == null && clip.getEffects().length <= 0
                    && clip.getSpeedControl() == null) {
                float volume = trackClip.getVolume();
                if (volume > 0.0F && !trackClip.isMute()
                        && (trackClip.getFadeInDurationUs() > 0L || trackClip.getFadeOutDurationUs() > 0L)) {
                    return true;
                }
                long inTimeline = trackClip.getBeginUs()
                        + (clip.getInTransition() != null ? clip.getInTransition().getDurationUs() : 0L);
                long outTimeline = trackClip.getEndUs()
                        - (clip.getOutTransition() != null ? clip.getOutTransition().getDurationUs() : 0L);
                return positionUs <= inTimeline || outTimeline <= positionUs;
            }
            return true;
        }
        return false;
    }

    public static void queueTxInVisibility(CommandGroup group, ViewGroup parent, boolean isVisible) {
        queueChildVisibility(group, parent, R.id.item_view_tx_effect_in, isVisible);
    }

    public static void setTxInVisible(ViewGroup clipView, boolean isVisible) {
        setChildVisibilityById(clipView, R.id.item_view_tx_effect_in, isVisible);
    }

    /**
     * Hidden views use GONE rather than INVISIBLE, so a hidden transition half also takes no
     * layout space.
     */
    public static void setChildVisibilityById(ViewGroup parent, int id, boolean isVisible) {
        if (parent == null) {
            return;
        }

        View child = parent.findViewById(id);
        if (child == null) {
            return;
        }

        child.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A drop on the left half of a clip goes to the cut before it, and on the right half to the
     * cut after it. A drop just outside the clip counts only if it lands in the nearer half of the
     * neighbour. For a clip spanning 100..300, x 150 pairs it with prev and x 250 with next. If
     * prev spans 0..100, x 90 still pairs prev with the clip, while x 40 matches no branch and
     * queues nothing.
     */
    public final void queueTransitionDrop(CommandGroup group, LibraryUnit item, View clipView, int x) {
        int index = contentLayout.indexOfChild(clipView);
        View prev = contentLayout.getChildAt(index - 1);
        View next = contentLayout.getChildAt(index + 1);
        int left = clipView.getLeft();
        int right = clipView.getRight();
        int halfWidth = (right - left) / 2;
        // 依放下的位置決定加在前一個或後一個 clip 之間
        if (x >= clipView.getLeft() && isClipView(prev) && x <= right - halfWidth) {
            queueTransitionAdd(group, prev, clipView, item);
        } else if (x <= clipView.getRight() && isClipView(next) && x > right - halfWidth) {
            queueTransitionAdd(group, clipView, next, item);
        } else if (x < clipView.getLeft() && isClipView(prev)
                && x > prev.getRight() - (prev.getRight() - prev.getLeft()) / 2) {
            queueTransitionAdd(group, prev, clipView, item);
        } else if (x > clipView.getRight() && isClipView(next)
                && x < next.getRight() - (next.getRight() - next.getLeft()) / 2) {
            queueTransitionAdd(group, clipView, next, item);
        }
    }

    /**
     * A real transition is applied as a copy, and a missing after clip forces the default
     * NoTransition. A NoTransition passed with an after clip keeps its own duration.
     */
    public final void setTransitionBetween(Transition transition, TLClipView before, TLClipView after) {
        if (after != null) {
            if (!isNoTransition(transition)) {
                transition = defaultTransitionFor(transition);
            }
        } else {
            transition = null;
        }
        // A null transition here marks a track end. A default is still applied, so
        // applyTransitionPair sets the before clip's out transition to null.
        applyTransition(transition == null || transition.effect == null ? createDefaultTransition() : transition,
                before, after);
    }

    /**
     * Only ACTION_REMOVE is handled; its destination is -1, so only the old neighbours of the
     * removed clip are linked again.
     */
    @Override
    public void onUnitRemoveAt(CommandGroup group, TimelineTrack.Action action, View clipView, int index) {
        switch (action) {
            case ACTION_REMOVE:
                queueIndexChange(group, clipView, index, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Split and trim call queueIndexChange with src equal to dst. That skips both the removal pair
     * and the right-hand pair, so only the cut between the clip and its left neighbour is checked
     * again; index 0 has no left cut and is skipped. A trim also logs its media type to the
     * analytics logger.
     */
    @Override
    public void onUnitChanged(CommandGroup group, TimelineTrack.Action action, View clipView) {
        int index = contentLayout.indexOfChild(clipView);
        switch (action) {
            case ACTION_SPLIT:
                if (index > 0) {
                    queueIndexChange(group, clipView, index, index);
                }
                break;
            case ACTION_TRIM: {
                TrackClip trackClip = TimelineTrack.getTrackClip(clipView);
                if (trackClip != null && trackClip.getTimelineClip() instanceof Clip) {
                    Clip clip = (Clip) trackClip.getTimelineClip();
                    String mediaType = clip.isPicture() ? "photo" : clip.isVideo() ? "video"
                            : clip.isEnabled() ? "color_board" : "UNKNOWN";
                    Map<String, String> map = new HashMap<>();
                    map.put("media_type", mediaType);
                    FlurryAnalytics.logEventWithParams("edit_trim_media", map);
                }
                if (index > 0) {
                    queueIndexChange(group, clipView, index, index);
                    addRefreshCommand(group);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * NoTransition drops always get the 100000 default length. Replacing an existing NoTransition
     * uses the stored default, capped by the room between the clips rounded down to whole steps of
     * 100000. A room of 1234567 with a default of 2000000 gives 1200000. A room below 100000
     * rounds to 0, so the full default is used, and the fit check below then refuses it. Replacing
     * a real transition keeps that transition's length.
     */
    public final void queueTransitionAdd(CommandGroup group, View before, View after, LibraryUnit item) {
        Transition transition = new Transition(((TransitionItem) item).getSource());

        if (after != null) {
            Transition afterTx = getClipFromView(after).getInTransition();
            if (isNoTransition(transition)) {
                transition.setDurationUs(100000L);
            } else if (afterTx != null) {
                if (isNoTransition(afterTx)) {
                    long defDurationUs = SettingsStore.getTransitionDuration(App.getAppContext(), 2000000L);
                    long durationUs = Math.min(defDurationUs, maxDurationBetween(before, after) / 100000L * 100000L);
                    transition.setDurationUs(durationUs >= 100000L ? durationUs : defDurationUs);
                } else {
                    transition.setDurationUs(afterTx.getDurationUs());
                }
            } else {
                transition.setDurationUs(item.getDuration());
            }
        } else {
            transition.setDurationUs(item.getDuration());
        }

        // A null before or after never fits, so such a drop shows the toast and queues nothing.
        if (!isDurationFit(before, after, transition.getDurationUs())) {
            App.showShortToast(R.string.cannot_add_duration_too_short);
            return;
        }

        queueTransitionInsert(group, before, after, transition);
    }

    /**
     * Commits a group at once, holding a stabilize change only when the setting actually differs;
     * a view with no video clip does nothing.
     */
    public void setStabilization(View clipView, CutConfig stabilization) {
        if (getClipFromView(clipView) == null) {
            return;
        }

        CommandGroup group = new CommandGroup();
        queueStabilizeChange(group, clipView, stabilization);
        commit(group);
    }

    /**
     * The new transition is copied as well, so the command does not share an object the caller
     * might change later. The snapshots of the old transitions and neighbours follow the same
     * rules as in queueTransitionDelete.
     */
    public final void queueTransitionInsert(CommandGroup group, View before, View after, Transition newTx) {
        Transition newTx2 = copyTransition(newTx);
        TLClipView oldBeforeTxView = (TLClipView) before;

        Clip oldBeforeClipObj = before != null ? getClipFromView(before) : null;
        Transition oldBeforeTx = oldBeforeClipObj != null ? copyTransition(oldBeforeClipObj.getOutTransition()) : null;

        int oldBeforeIndex = this.contentLayout.indexOfChild(before);
        View oldAfterTxClip = oldBeforeIndex != -1 ? this.contentLayout.getChildAt(oldBeforeIndex + 1) : null;
        TLClipView oldAfterTxView = (TLClipView) oldAfterTxClip;
        TLClipView oldAfterClip = (TLClipView) after;

        Clip oldAfterClipObj = after != null ? getClipFromView(after) : null;
        Transition oldAfterTx = oldAfterClipObj != null ? copyTransition(oldAfterClipObj.getInTransition()) : null;

        int oldAfterIndex = this.contentLayout.indexOfChild(after);
        View oldBeforeTxClip = oldAfterIndex != -1 ? this.contentLayout.getChildAt(oldAfterIndex - 1) : null;
        TLClipView oldBeforeTxView2 = (TLClipView) oldBeforeTxClip;

        group.add(new AddTextEffectCommand(this, newTx2, oldBeforeTxView, oldAfterClip, oldBeforeTx,
                oldAfterTxView, oldAfterTx, oldBeforeTxView2));
    }

    /**
     * A null input gives a fresh default. Otherwise the copy shares the same effect reference and
     * duration in a new Transition object, so changing the copy's duration leaves the source
     * alone.
     */
    public static Transition copyTransition(Transition tx) {
        if (tx == null) {
            return createDefaultTransition();
        }
        Transition newTx = new Transition(tx.effect);
        newTx.setDurationUs(tx.getDurationUs());
        return newTx;
    }

    /**
     * Checks a proposed transition length against the cut after clipIndex. The last clip has no
     * next child, so it always gives false.
     */
    public boolean isTrimAllowedAt(int clipIndex, long newDuration) {
        return isDurationFit(contentLayout.getChildAt(clipIndex), contentLayout.getChildAt(clipIndex + 1), newDuration);
    }

    /**
     * The bitmap is made once and shared by both halves. Each half is inflated only the first
     * time, then brought to the front so it draws above its clip view's other children. The views
     * are linked as twins only when both clips exist, and applyTransitionPair then writes the
     * model.
     */
    public void applyTransition(Transition effect, TLClipView before, TLClipView after) {
        if (effect == null || effect.effect == null) {
            return;
        }

        Bitmap thumbnail = TextFitUtil.drawableToBitmap(effect.effect.getThumbnailDrawable());

        if (before != null) {
            ViewGroup inflated = (ViewGroup) before.findViewById(R.id.item_view_tx_effect_out);
            if (inflated == null) {
                inflated = inflateLayout((ViewGroup) before, R.layout.material_item_tx_effect_out);
                before.addView(inflated);

                inflated.setOnClickListener(txOutClickListener);
            }

            setTxThumbnail(thumbnail, inflated, false);
            inflated.bringToFront();
        }

        if (after != null) {
            ViewGroup inView = (ViewGroup) after.findViewById(R.id.item_view_tx_effect_in);
            if (inView == null) {
                inView = inflateLayout((ViewGroup) after, R.layout.material_item_tx_effect_in);
                after.addView(inView);

                inView.setOnClickListener(txInClickListener);
            }

            setTxThumbnail(thumbnail, inView, true);
            inView.bringToFront();
        }

        if (before != null && after != null) {
            linkTxEffectViews(before, after);
        }

        applyTransitionPair(effect, before, after);
    }

    /**
     * The transition thumbnail is split between the two halves. For a 200x100 bitmap, the in view
     * takes source rect (100,0,200,100), the out view takes (0,0,100,100), and both draw into a
     * destination of (0,0,100,100).
     */
    public static void setTxThumbnail(Bitmap bitmap, ViewGroup parent, boolean isForIn) {
        ImageView view = (ImageView) parent.findViewById(R.id.item_view_thumbnail);
        if (view == null) {
            view = (ImageView) App.getLayoutInflater().inflate(
                    R.layout.material_item_thumbnail,
                    parent,
                    false);
            parent.addView(view);
        }

        // 轉場縮圖左半給出場, 右半給入場
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        view.setImageBitmap(BitmapUtil.cropBitmap(bitmap,
                isForIn ? new Rect(width / 2, 0, width, height) : new Rect(0, 0, width / 2, height),
                new Rect(0, 0, width / 2, height)));
    }

    /**
     * Writes the resolved transition into both models and moves the after clip to start where the
     * before clip ends. A before clip ending at 5000000 and an after clip lasting 3000000 place
     * after at 5000000..8000000. A side with no partner has its transition set to null. When
     * before or its TrackClip is missing, the after clip starts at 0, and a negative end is
     * clamped to 0.
     */
    public final void applyTransitionPair(Transition effect, View before, View after) {
        Transition transition = resolveTransition(before, after, effect);

        long outLimit = 0L;
        if (before != null) {
            TrackClip trackClip = (TrackClip) before.getTag(R.id.timeline_unit);
            if (trackClip != null) {
                Clip clip = (Clip) trackClip.getTimelineClip();
                if (clip != null) {
                    if (after != null) {
                        clip.setOutTransition(transition);
                    } else {
                        clip.setOutTransition(null);
                    }
                }

                outLimit = trackClip.getEndUs();
            }

            outLimit = outLimit < 0L ? 0L : outLimit;
        }

        if (after != null) {
            TrackClip trackClip = (TrackClip) after.getTag(R.id.timeline_unit);
            if (trackClip != null) {
                Clip clip = (Clip) trackClip.getTimelineClip();
                if (clip != null) {
                    if (before != null) {
                        clip.setInTransition(transition);
                    } else {
                        clip.setInTransition(null);
                    }
                }

                // 後一個 clip 緊接在前一個 clip 結束處
                long originDurationUs = trackClip.getDurationUs();
                trackClip.setBeginUs(outLimit);
                trackClip.setEndUs(outLimit + originDurationUs);
            }
        }
    }

    /**
     * A null effect adds nothing. The marker comes from createEffectView, which may reuse an
     * existing marker after detaching it.
     */
    public final void addEffectToGroup(Effect fx, ViewGroup viewGroup) {
        if (fx == null) {
            return;
        }
        viewGroup.addView(createEffectView(fx, viewGroup));
    }

    /**
     * The child index is read when the command is queued, before later commands in the same group
     * move views.
     */
    public final void queueViewDelete(CommandGroup group, TLScalableView child) {
        int index = contentLayout.indexOfChild(child);
        group.add(new DeleteViewCommand(this, child, index));
    }

    /**
     * Finds the clip and parent through the last non-null entry, as queueSkinSmoothRemoval does.
     * It also passes a clone of the clip, taken when the command is queued, next to the live clip.
     */
    public final void queueFxRemoval(CommandGroup group, ArrayList<View> removals) {
        // 取得列表中最後一個不是null的元素
        int index = removals.size() - 1;
        while (index >= 0) {
            if (removals.get(index) != null) {
                break;
            }
            --index;
        }
        if (index == -1) {
            return;
        }

        TrackClip trackClip = (TrackClip) removals.get(index).getTag(R.id.timeline_unit);
        if (trackClip != null && trackClip.isValid()) {
            Clip clip = (Clip) trackClip.getTimelineClip();
            if (clip == null) {
                return;
            }

            ViewGroup viewGroup = (ViewGroup) removals.get(index).getParent();
            if (viewGroup == null) {
                return;
            }

            Clip fxClip = (Clip) CloneUtil.cloneClip(trackClip.getTimelineClip());

            group.add(new DeleteFxViewCommand2(this,
                    clip,
                    removals,
                    viewGroup,
                    fxClip));
        }
    }

    /**
     * The other clip is found through the twin's parent, so both halves must have been linked by
     * linkTxEffectViews. A view whose id is neither half queues a delete for a null pair.
     */
    public final void queueTxEffectRemoval(CommandGroup group, TLTxEffectView effectView) {
        TLClipView lhsClip;
        TLClipView rhsClip;

        if (effectView.getId() == R.id.item_view_tx_effect_out) {
            lhsClip = (TLClipView) effectView.getParent();
            rhsClip = (TLClipView) effectView.getTwin().getParent();
        } else if (effectView.getId() == R.id.item_view_tx_effect_in) {
            rhsClip = (TLClipView) effectView.getParent();
            lhsClip = (TLClipView) effectView.getTwin().getParent();
        } else {
            lhsClip = null;
            rhsClip = null;
        }
        queueTransitionDelete(group, lhsClip, rhsClip);
    }

    /**
     * If a whole unit is selected, its selection is cleared and its removal is queued. Otherwise,
     * if a marker is selected, its deletion is queued followed by a duration check. With nothing
     * selected, nothing is queued.
     */
    @Override
    public void onPrepareUndo(CommandGroup group) {
        TLScalableView source = (TLScalableView) getSelectedUnitView();
        if (source != null) {
            clearUnitSelection();
            queueRemove(group, (View) source);
            return;
        }

        View srcView = selectedView;
        if (srcView != null) {
            queueEffectViewDelete(group, srcView);
            addRefreshCommand(group);
        }
    }

    /**
     * The order matters: onUnitRemove reads the clip's index and links its neighbours again while
     * the view is still a child, and only then are the view delete, the track update with the old
     * index, and the duration check queued.
     */
    @Override
    public void queueRemove(CommandGroup transaction, View picked) {
        TLScalableView clip = (TLScalableView) picked;
        if (clip != null) {
            int oldIndex = contentLayout.indexOfChild(clip);
            onUnitRemove(transaction, Action.ACTION_REMOVE, clip);
            queueViewDelete(transaction, clip);
            queueTrackUpdate(transaction, oldIndex, -1);
            addRefreshCommand(transaction);
        }
    }

    public static void queueTxOutVisibility(CommandGroup group, ViewGroup parent, boolean isVisible) {
        queueChildVisibility(group, parent, R.id.item_view_tx_effect_out, isVisible);
    }

    /**
     * Unlike setChildVisibilityById, which changes visibility at once, this only queues a command,
     * so the change happens in order with the rest of the group.
     */
    public static void queueChildVisibility(CommandGroup group, ViewGroup parent, int id, boolean isVisible) {
        group.add(new SetHostVisibilityCommand(parent, id, isVisible));
    }

    public static void setTxOutVisible(ViewGroup view, boolean isVisible) {
        setChildVisibilityById(view, R.id.item_view_tx_effect_out, isVisible);
    }

    /**
     * With attachToRoot false, the parent supplies layout params but the view is not added, so
     * callers must call addView themselves, as applyTransition does.
     */
    public static ViewGroup inflateLayout(ViewGroup parent, int id) {
        return (ViewGroup) App.getLayoutInflater().inflate(id, parent, false);
    }

    /**
     * Clamps the width to 128..192, scales the height by the same factor, and returns the longer
     * side first. 320x180 becomes 192x108. A portrait 100x200 becomes 128 wide and 256 tall, which
     * is returned as 256x128.
     */
    public static Size fitToSize(Size size) {
        int width = size.width;
        int height = size.height;

        int targetSize = 192;
        int minSize = 128;

        int resizeX = Math.min(Math.max(minSize, width), targetSize);
        int resizeY = height * resizeX / width;

        if (resizeX < resizeY) {
            return new Size(resizeY, resizeX);
        } else {
            return new Size(resizeX, resizeY);
        }
    }

    /**
     * Acts only when isRemoval is true. It cancels the stored snapshot with interruption, clears
     * the tag, and clears the background that loadPhotoThumbnail tests, so the next photo bind
     * loads again.
     */
    public final void cancelThumbnailTask(View clipView, boolean isRemoval) {
        Clip clip = (Clip) TimelineTrack.getUnit(clipView);
        if (clip == null) {
            return;
        }

        LinearLayout host = (TLClipThumbnailHostView) clipView.findViewById(
                R.id.item_view_thumbnail_host);
        if (host == null) {
            return;
        }

        if (isRemoval) {
            Future task = (Future) host.getTag(R.id.timeline_unit_visualizer_task);
            if (task != null) {
                task.cancel(true);
                host.setTag(R.id.timeline_unit_visualizer_task, null);
            }
            host.setBackground(null);
        }
    }

    /**
     * Sets the title only for MediaItem units; a null text view or any other unit type leaves the
     * text untouched.
     */
    @Override
    public void bindTitleText(MediaClip unit, TextView text) {
        if (text != null && unit instanceof MediaItem) {
            text.setText(TimelineTrack.getMediaTitle((MediaItem) unit));
        }
    }

    /**
     * A bound clip whose in transition is missing or a NoTransition gets a fresh default
     * NoTransition; a real transition is kept.
     */
    @Override
    public void bindUnit(View clipView, MediaClip item) {
        super.bindUnit(clipView, item);
        Clip clip = (Clip) item;

        if (isNoTransition(clip.getInTransition())) {
            clip.setInTransition(createDefaultTransition());
        }
    }

    /**
     * New clips take the default transition (createDefaultTransition). Photos and color boards
     * get a default duration of -1. Photos get a default ROI at the 16:9 preview ratio when auto
     * pan/zoom is enabled, with true as the fallback. A color
     * item without color info gets no canvas.
     */
    @Override
    public MediaClip createUnit(LibraryUnit item, long inTime, long outTime) {
        Transition inTransition = createDefaultTransition();
        boolean isVideoItem = item instanceof VideoItem;
        CanvasSettings canvas = null;
        Clip clip = new Clip(null, inTransition);
        clip.setInTimeUs(inTime);
        clip.setOutTimeUs(outTime);
        if (isVideoItem) {
            VideoItem videoItem = (VideoItem) item;
            clip.setFilePath(videoItem.getThumbnailName());
            clip.setMimeType(videoItem.getSubtitle());
            clip.setOrientation(videoItem.getRotation());
            clip.setOriginalDuration(item.getDuration());
            clip.setWidth(videoItem.getWidth());
            clip.setHeight(videoItem.getHeight());
        } else if (item instanceof PhotoUnit) {
            PhotoUnit photoUnit = (PhotoUnit) item;
            clip.setFilePath(photoUnit.getThumbnailName());
            clip.setMimeType(photoUnit.getSubtitle());
            clip.setOrientation(photoUnit.getKind());
            clip.setOriginalDuration(-1L);
            if (SettingsStore.getDefaultImageEffect(App.getAppContext(), true)) {
                clip.setRoi(clip.buildRoi(getPreviewRatio()));
            }
            clip.setWidth(photoUnit.getWidth());
            clip.setHeight(photoUnit.getHeight());
        } else if (item instanceof ColorItem) {
            ColorItem colorItem = (ColorItem) item;
            clip.setCanvas(colorItem.getSettings() != null ? colorItem.getSettings().copy() : canvas);
            clip.setOriginalDuration(-1L);
        }
        return clip;
    }

    /**
     * Uses the previous sibling as the before clip. The first child has none, since getChildAt(-1)
     * returns null, so it only logs and applies nothing.
     */
    public final void applyTransitionBefore(View clipView, Transition effect) {
        int index = contentLayout.indexOfChild(clipView);

        View transitionClip = contentLayout.getChildAt(index - 1);
        if (transitionClip == null) {
            Log.d(TAG, "Cannot find the sibling view.");
            return;
        }

        applyTransition(effect, (TLClipView) transitionClip, (TLClipView) clipView);
    }

    public void addUnit(LibraryUnit item, View afterView, long duration) {
        CommandGroup transaction = new CommandGroup();
        queueAddUnit(transaction,
                Action.ACTION_ADD,
                item,
                afterView,
                (int) duration);
        commit(transaction);
    }

    /**
     * Transition items go to queueTransitionDrop, with the last argument used as the drop x.
     * Effect items go to queueEffectAdd. Any other library item queues nothing.
     */
    @Override
    public void queueAddUnit(CommandGroup transaction, TimelineTrack.Action action, LibraryUnit item, View clipView,
            int x) {
        if (item instanceof TransitionItem) {
            queueTransitionDrop(transaction, item, clipView, x);
        } else if (item instanceof EffectItem) {
            queueEffectAdd(transaction, clipView, ((EffectItem) item).getSource());
        }
    }

    /**
     * Passes the first existing Fx wrapper, skipping the private skin smooth one, so the command
     * gets the effect currently shown or null when there is none.
     */
    public final void queueEffectAdd(CommandGroup group, View clipView, Effect effect) {
        Clip clip = getClipFromView(clipView);
        if (clip == null) {
            return;
        }

        EffectWrapper existingWrapper = null;
        EffectWrapper[] wrappers = clip.getEffects();
        int wrapperLen = wrappers.length;

        // 找出已存在的Fx效果 (美肌除外)
        for (int i = 0; i < wrapperLen; ++i) {
            EffectWrapper wrapper = wrappers[i];
            if (!wrapper.isPrivateSkinSmooth() && wrapper.effect.isFx()) {
                existingWrapper = wrapper;
                break;
            }
        }

        group.add(new AddFxCommand(this, effect, clipView, clip, existingWrapper));
    }

    /**
     * A reset command is queued first in every case, so the selection is cleared before the index
     * commands run. Overwrite, split and duplicate also queue a delete for the cut between the
     * previous clip and the inserted one. A dummy view on the left counts as no neighbour.
     * Duplicate adds effect markers instead of the duration check.
     */
    @Override
    public void onUnitInserted(CommandGroup group, TimelineTrack.Action action, View clipView, int index) {
        int oldIndex = contentLayout.indexOfChild(clipView);
        View prev = contentLayout.getChildAt(index - 1);
        View next = contentLayout.getChildAt(index);
        if (isDummyView(prev)) {
            prev = null;
        }
        isDummyView(next);
        addResetCommand(group);
        switch (action) {
            case ACTION_OVERWRITE:
                queueIndexChange(group, clipView, -1, index);
                queueTransitionDelete(group, prev, clipView);
                addRefreshCommand(group);
                break;
            case ACTION_SPLIT:
                queueIndexChange(group, clipView, -1, index);
                queueTransitionDelete(group, prev, clipView);
                addRefreshCommand(group);
                break;
            case ACTION_MOVE: {
                Map<String, String> map = new HashMap<>();
                map.put("media_type", "media");
                FlurryAnalytics.logEventWithParams("edit_timeline_change_order", map);
                queueIndexChange(group, clipView, oldIndex, index);
                addRefreshCommand(group);
                break;
            }
            case ACTION_ADD:
                queueIndexChange(group, clipView, -1, index);
                addRefreshCommand(group);
                break;
            case ACTION_DUPLICATE:
                queueIndexChange(group, clipView, -1, index);
                queueTransitionDelete(group, prev, clipView);
                queueDuplicateEffects(group, clipView, index);
                break;
            default:
                break;
        }
    }

    /**
     * A view that is no longer a child gives index -1 and queues nothing. Only ACTION_REMOVE links
     * the old neighbours again, through a destination of -1.
     */
    @Override
    public void onUnitRemove(CommandGroup group, TimelineTrack.Action action, View clipView) {
        int index = contentLayout.indexOfChild(clipView);
        if (index == -1) {
            return;
        }
        switch (action) {
            case ACTION_REMOVE:
                queueIndexChange(group, clipView, index, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Links transitions again around both ends of a move. Removal pairs the old neighbours src-1
     * and src+1. Insertion pairs dst's left neighbour with dropItem and, when dst differs from
     * src, dropItem with its right neighbour. possibleMoveRight is 1 only when an item moves
     * rightward, which shifts the destination neighbours one slot: with 5 children, moving 1 to 3
     * queues (0,2), (3,item), (item,4). Inserting at 2 queues (1,item), (item,2), and an append
     * queues (last,item), (item,null).
     */
    public final void queueIndexChange(CommandGroup group, View dropItem, int src, int dst) {
        int count = contentLayout.getChildCount();
        int possibleMoveRight = src >= 0 && src < dst ? 1 : 0;

        if (count > 0) {
            // Any change touching index 0 shows the first child's in view again. queueBetweenViews
            // hides it later in the same group if that child ends up with no left neighbour.
            if (src == 0 || dst == 0) {
                queueTxInVisibility(group, (ViewGroup) contentLayout.getChildAt(0), true);
            }

            // if we are going to add or move an item to the end of this track,
            // we need to visualize its right end
            if (src >= 0 && src + 1 >= count && src != dst || dst + possibleMoveRight >= count || src < 0 && dst < 0) {
                queueTxOutVisibility(group, (ViewGroup) contentLayout.getChildAt(count - 1), true);
            }
        }

        List<View> befores = new ArrayList<>();
        List<View> afters = new ArrayList<>();

        // 移走的位置: 原本左右兩邊的 clip 要重新接上
        if (src >= 0 && src < count && src != dst) {
            int leftIndex = src - 1;
            View removalLeftView = leftIndex >= 0 ? contentLayout.getChildAt(leftIndex) : null;

            int rightIndex = src + 1;
            View removalRightView = rightIndex < count ? contentLayout.getChildAt(rightIndex) : null;

            if (removalLeftView != null || removalRightView != null) {
                befores.add(removalLeftView);
                afters.add(removalRightView);
            }
        }

        // 插入的位置: 與左右兩邊的 clip 接上
        if (dropItem != null) {
            if (dst >= 0 && dst < count) {
                int rightPos = possibleMoveRight + dst;
                int leftPos = rightPos - 1;
                befores.add(leftPos >= 0 ? contentLayout.getChildAt(leftPos) : null);
                afters.add(dropItem);

                if (dst != src) {
                    View insertRightCandidate = rightPos < count ? contentLayout.getChildAt(rightPos) : null;
                    befores.add(dropItem);
                    afters.add(insertRightCandidate);
                }
            } else if (src < 0 && dst < 0) {
                int leftPos = count - 1;
                befores.add(leftPos >= 0 ? contentLayout.getChildAt(leftPos) : null);
                afters.add(dropItem);
                befores.add(dropItem);
                afters.add(null);
            }
        }

        int size = befores.size();
        for (int i = 0; i < size; ++i) {
            queueBetweenViews(group, befores.get(i), afters.get(i));
        }
    }

    /**
     * Re-inserts after's current in transition between the pair. queueTransitionInsert copies it,
     * so the command gets its own object.
     */
    public final void queueExistingTransition(CommandGroup group, View before, View after) {
        if ((TrackClip) after.getTag(R.id.timeline_unit) == null) {
            return;
        }

        Clip clip = getClipFromView(after);
        if (clip == null) {
            return;
        }

        queueTransitionInsert(group, before, after, clip.getInTransition());
    }

    /**
     * The boolean mute is boxed so that queueSpeedChange treats it as an explicit choice; only a
     * null keeps the clip's current mute state.
     */
    public void setSpeedControl(View picked, SpeedConfig newSpeed, boolean mute) {
        if (getClipFromView(picked) == null) {
            return;
        }

        CommandGroup group = new CommandGroup();
        queueSpeedChange(group, picked, newSpeed, Boolean.valueOf(mute));
        commit(group);
    }

    /**
     * Applies the speed directly, without a command. The new speed changes the clip's duration, so
     * the view's duration is updated first, then that child's range is refreshed, then its layout
     * and markers.
     */
    public void applySpeedControl(View picked, SpeedConfig newSpeed) {
        Clip clip = getClipFromView(picked);
        if (clip == null) {
            return;
        }
        clip.setSpeedControl(newSpeed);
        updateUnitDuration(picked, clip.getDurationUs());

        int index = contentLayout.indexOfChild(picked);
        refreshRange(index, index);
        updateUnitLayout(picked);
        refreshEffectViews(picked, false);
    }

    /**
     * Same steps as applySpeedControl without the duration update, so the clip keeps its length.
     */
    public void applyStabilization(View clipView, CutConfig stabilization) {
        Clip clip = getClipFromView(clipView);
        if (clip == null) {
            return;
        }

        clip.setStabilization(stabilization);

        int index = contentLayout.indexOfChild(clipView);
        refreshRange(index, index);
        updateUnitLayout(clipView);
        refreshEffectViews(clipView, false);
    }

    /**
     * No speed command is queued when the speed is unchanged and mute is unchanged. A null or
     * normal new speed counts as unchanged when there was none before. For example, old null, new
     * normal speed and mute unchanged queue nothing beyond refreshing the markers; turning mute on
     * alone still queues a command with isSpeedChanged false.
     */
    public final void queueSpeedChange(CommandGroup group, View picked, SpeedConfig newSpeed, Boolean isMute) {
        TrackClip trackClip = TimelineTrack.getTrackClip(picked);
        Clip clip = getClipFromView(picked);

        if (trackClip != null && clip != null) {
            SpeedConfig oldSpeed = clip.getSpeedControl();

            // 判斷變速是否有更動
            boolean isSpeedChanged;
            if (oldSpeed == null && (newSpeed == null || newSpeed.isNormalSpeed())
                    || oldSpeed != null && oldSpeed.equals(newSpeed)) {
                refreshEffectViews(picked, false);
                isSpeedChanged = false;
            } else {
                isSpeedChanged = true;
            }

            boolean oldMute = trackClip.isMute();
            boolean newMute;
            if (isMute == null) {
                newMute = oldMute;
            } else {
                newMute = isMute;
            }

            if (!isSpeedChanged && oldMute == newMute) {
                return;
            }

            group.add(new SpeedClipCommand(this,
                    isSpeedChanged,
                    picked,
                    newSpeed,
                    trackClip,
                    newMute,
                    oldSpeed,
                    oldMute,
                    clip));
        }
    }

    /**
     * Works like queueSpeedChange without mute. A null or no-cut setting replacing none, or an
     * equal one, only refreshes the markers and queues nothing.
     */
    public final void queueStabilizeChange(CommandGroup group, View picked, CutConfig newStabilize) {
        TrackClip trackClip = TimelineTrack.getTrackClip(picked);
        Clip clip = getClipFromView(picked);

        if (trackClip != null && clip != null) {
            CutConfig oldStabilize = clip.getStabilization();
            // 當新舊設定都是null或是沒變, 就不變更
            boolean isStabilizeChanged;
            if (oldStabilize == null && (newStabilize == null || newStabilize.isNoCut())
                    || oldStabilize != null && oldStabilize.equals(newStabilize)) {
                refreshEffectViews(picked, false);
                isStabilizeChanged = false;
            } else {
                isStabilizeChanged = true;
            }

            if (!isStabilizeChanged) {
                return;
            }

            group.add(new StabilizeClipCommand(this,
                    isStabilizeChanged,
                    picked,
                    newStabilize,
                    oldStabilize));
        }
    }

    public static RoiSetting copyRoi(RoiSetting roi) {
        return roi != null ? roi.copy() : null;
    }

    public final void applyRoi(Clip clip, RoiSetting roiSetting) {
        if (clip == null) {
            return;
        }
        clip.setRoi(roiSetting);
    }

    /**
     * Only video and photo clips take an ROI. The new setting goes through copyRoi, and the clip's
     * current ROI is passed as it is, as the old value.
     */
    public final void queueRoiChange(CommandGroup group, View picked, RoiSetting roi) {
        TrackClip trackClip = TimelineTrack.getTrackClip(picked);
        if (trackClip == null) {
            return;
        }
        MediaClip unit = trackClip.getTimelineClip();
        if (!MediaTypeChecks.isVideo(unit) && !MediaTypeChecks.isPicture(unit)) {
            return;
        }
        Clip clip = (Clip) unit;
        RoiSetting oldRoi = clip.getRoi();
        RoiSetting newRoi = copyRoi(roi);
        group.add(new UpdateClipRoiCommand(this, clip, newRoi, oldRoi));
    }

    /**
     * roiState 1 uses the given ROI, or one built at the preview ratio when none is given. 2 uses
     * the given ROI. Any other value clears it. Nothing is queued, and false is returned, when
     * both old and new are null or the two compare equal.
     */
    public boolean applyRoiTo(CommandGroup group, View picked, int roiState, RoiSetting newRoi) {
        Clip clip = getClipFromView(picked);
        if (clip == null) {
            return false;
        }

        // 1: 使用預設設定, 2: 使用給定設定, 其他: 清除
        if (roiState != 1) {
            if (roiState != 2) {
                newRoi = null;
            }
        } else if (newRoi == null) {
            newRoi = clip.buildRoi(getPreviewRatio());
        }

        RoiSetting oldRoi = clip.getRoi();
        if (oldRoi == null && newRoi == null) {
            return false;
        }
        if (oldRoi != null && oldRoi.equals(newRoi)) {
            return false;
        }
        if (newRoi != null && newRoi.equals(oldRoi)) {
            return false;
        }
        queueRoiChange(group, picked, newRoi);
        return true;
    }

    /**
     * The call comes before || dirty so that applyRoiTo still runs for every clip after the first
     * change; written the other way, a true dirty would skip the remaining clips.
     */
    public boolean applyRoiToAll(CommandGroup group, int roiState, RoiSetting newRoi) {
        int count = contentLayout.getChildCount();
        boolean dirty = false;

        for (int i = 0; i < count; ++i) {
            View clipView = contentLayout.getChildAt(i);
            Clip target = getClipFromView(clipView);

            if (MediaTypeChecks.isPlayable(target)) {
                boolean isVideo = MediaTypeChecks.isVideo(target);
                // 套用預設設定時略過影片
                if (!isVideo || roiState != 1) {
                    dirty = applyRoiTo(group, clipView, roiState, newRoi) || dirty;
                }
            }
        }

        return dirty;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * 16 divided by 9, the aspect ratio used when a default ROI is built.
     */
    public final float getPreviewRatio() {
        return 1.7777778F;
    }

    public final void bindTxEffectTimesOf(View host, Transition txEffect) {
        if (txEffect == null) {
            return;
        }
    }

    @Override
    public void onViewBound(View clipView) {
    }

    /**
     * Base for marker click listeners. It handles selection bookkeeping and seeking, and leaves
     * filling the selection holder to onSelected in each subclass.
     */
    abstract class EffectClickListener implements View.OnClickListener {
        public EffectClickListener() {
        }

        /**
         * The bounds are strict, so a playhead exactly at the clip's begin or end still seeks to
         * the begin; a missing session or activity skips the seek.
         */
        public final void seekToUnit(TrackClip trackClip) {
            EditorPanel session = VpTrack.this.sessionRef.get();
            if (session == null) {
                return;
            }
            long beginUs = trackClip.getBeginUs();
            long endUs = trackClip.getEndUs();
            long positionUs = session.getPlaybackPosition();
            // 目前位置已在這個 clip 內就不移動
            if (beginUs < positionUs && positionUs < endUs) {
                return;
            }
            EditorActivity activity = VpTrack.this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.seekTo(trackClip.getBeginUs());
        }

        /**
         * First clears any selection in the pip track, then clears this track's selection if it
         * belongs to a different marker; a transition's twin counts as the same marker. A click on
         * a view that is already selected only notifies listeners of deselection and does not
         * reset selectedView. Otherwise the view becomes selectedView, onSelected fills the
         * holder, the playhead moves to the clip, and UNIT_SELECTED is dispatched with the holder.
         */
        @Override
        public void onClick(View view) {
            EditorPanel session = VpTrack.this.sessionRef.get();
            if (session != null) {
                TimelineTrack selectedTrack = session.findClipTrack();
                if (selectedTrack instanceof PipTimelineController) {
                    selectedTrack.onAfterSelect();
                }
            }
            if (VpTrack.getSelectedViewOf(VpTrack.this) != null && !VpTrack.matchesSelectionOf(VpTrack.this, view)) {
                VpTrack.this.onAfterSelect();
            }
            if (view.isSelected()) {
                VpTrack.this.notifySelected(null);
                EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
            } else {
                VpTrack.setSelectedViewOf(VpTrack.this, view);
                VpTrack.getSelectedViewOf(VpTrack.this).setSelected(true);
                onSelected(view);
                View parent = (ViewGroup) VpTrack.getSelectedViewOf(VpTrack.this).getParent();
                if (parent != null) {
                    TrackClip trackClip = (TrackClip) parent.getTag(R.id.timeline_unit);
                    if (trackClip != null && trackClip.isValid()) {
                        seekToUnit(trackClip);
                    }
                }
                VpTrack owner = VpTrack.this;
                owner.notifySelected(VpTrack.getSelectedViewOf(owner));
                EventBus.dispatch(EventBus.EventType.UNIT_SELECTED, VpTrack.getEffectHolderOf(VpTrack.this));
            }
        }

        public abstract void onSelected(View view);
    }

    /**
     * These return the same values as getEffectHolderOf and getSelectedViewOf.
     */
    public static ItemBase getActiveEffect(VpTrack track) { return track.activeEffect; }
    public static View getSelectedView(VpTrack track) { return track.selectedView; }
}
