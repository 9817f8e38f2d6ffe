package app.clip.fx;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.editor.EventBus;
import app.editor.preview.MediaMarkView;
import app.editor.preview2.EditorPanel;
import app.iap.ItemBase;
import app.iap.TextFitUtil;
import app.iap.TransitionEvent;
import app.editor.items.LibraryUnit;
import app.timeline.CanvasAware;
import app.timeline.CanvasSettings;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.MediaItem;
import app.timeline.TrackClip;
import app.timeline.command.Command;
import app.timeline.command.CommandGroup;
import app.timeline.dragdrop.TimelineDragListener;
import app.ui.dialog.ZoomController;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.TLBlankView;
import com.torletro.powerdirector.widget.TLClipView;
import com.torletro.powerdirector.widget.TLScalableView;
import com.torletro.powerdirector.widget.TrimView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the editor's three track kinds (VpTrack, PipTimelineController, AudioClipUnit). A track
 * is a row of unit views in its content layout: a TLClipView per clip, tagged with its TrackClip
 * under R.id.timeline_unit, and TLBlankView gaps on tracks that allow them. Widths follow the zoom
 * scale through the ScalableViewBroker. Edits are CommandGroups committed to the panel's undo
 * history; the subclasses add their own commands through the hooks below.
 */
public abstract class TimelineTrack implements TLScalableView.ScalableViewBroker {
    public static final String TAG = "TimelineTrack";
    /** Background of a unit whose media is missing or has no canvas. */
    public static final Drawable HIGHLIGHT_DRAWABLE = new ColorDrawable(0xFFE0A030);
    public static final Drawable EMPTY_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    /** The kind of edit a hook is told about. */
    public enum Action {
        ACTION_ADD, ACTION_REMOVE, ACTION_MOVE, ACTION_TRIM, ACTION_RESIZE, ACTION_SPLIT,
        ACTION_DUPLICATE, ACTION_OVERWRITE
    }

    /** What the panel is told about the track: selection, trims, commits and positions. */
    public interface Listener {
        void onIndexChanged(int index);
        void onCommandApplied(CommandGroup commands);
        void onClipDeselected(View view);
        void onPositionChanged(long pts);
        void onClipTrimmed(View view);
        void onTimeChanged(long pts, TransitionEvent source);
        void onClipLongPressed(View view);
        void onClipSelected(View view);
        void onUnitsChanged(CommandGroup commands);
    }

    /** Work run after an edit command has changed a unit. */
    public interface Task2 {
        void execute();
    }

    /** The selection of one unit of this track, with what may be done to it. */
    public abstract class TrimState extends ItemBase {
        public abstract boolean canTrimLeft();
        public abstract boolean canTrimRight();
        public abstract boolean canMove();

        public Object getDraggedItem() {
            return getData();
        }
    }

    public final WeakReference<EditorActivity> activityRef;
    public final WeakReference<EditorPanel> sessionRef;
    public final String name;
    public final int trackId;
    public final ZoomController scaler;
    public final View trackView;
    public final int trimDrawable;
    public final ViewGroup contentLayout;
    public final TrimState state;
    public Listener listener;
    public View selectedUnitView;
    public View anchorView;
    public boolean dropTarget;
    public boolean moveTarget;
    public final Map<View, Long> viewDurations = new WeakHashMap<>();
    /** The edge of the selected unit being trimmed, set by applyTrim. */
    public TrimView.Edge trimEdge;
    /** The view a drag was started on, until the edit is committed. */
    public View dragView;
    /** The in/out mark view that follows the anchor unit, if any. */
    public MediaMarkView referrerTarget;
    public final TrimView trimView;
    /** The drop and move handling of this track's units, set to insert mode while it is a drop target. */
    public TimelineDragListener dragListener;
    /** Lets the selected unit go when the editor unselects the timeline's unit (Back, undo, a tap on empty timeline). */
    public final EventBus.Subscriber unselectListener = new TrackLoadCallback(this, EventBus.EventType.TIMELINE_UNIT_UN_SELECTED);

    public TimelineTrack(EditorActivity activity, EditorPanel panel, String name, int trackId, ZoomController scaler, int trackViewId, int trimDrawable) {
        this(activity, panel, name, trackId, scaler, activity.findViewById(trackViewId), trimDrawable);
    }

    public TimelineTrack(EditorActivity activity, EditorPanel panel, String name, int trackId, ZoomController scaler, View trackView, int trimDrawable) {
        this.activityRef = new WeakReference<>(activity);
        this.sessionRef = new WeakReference<>(panel);
        this.name = name;
        this.trackId = trackId;
        this.scaler = scaler;
        this.trackView = trackView;
        this.trimDrawable = trimDrawable;
        // The track view holds the content the units go in, and shows a drag's drop previews over it.
        this.contentLayout = (ViewGroup) ((ViewGroup) trackView).getChildAt(0);
        this.listener = panel != null ? panel.trackListener : null;
        this.state = createState();
        // The trim handles of the selected unit, and the drag and drop of units on this track.
        this.trimView = new TrimView(trackView.getContext());
        trimView.setBackgroundResource(trimDrawable);
        // See-through, so that the selected unit's thumbnails stay visible under the handles.
        trimView.setAlpha(0.4f);
        trimView.setOnTrimListener(TrimView.Side.LEFT, new TrimLeftListener(this));
        trimView.setOnTrimListener(TrimView.Side.RIGHT, new TrimRightListener(this));
        if (panel != null) {
            dragListener = new TimelineDragListener(panel, panel.undoManager, panel.effectRegistry, this, new TimelineEditCallback(this));
            contentLayout.setOnDragListener(dragListener);
        }
        EventBus.register(unselectListener);
    }

    // ---- hooks of the track kinds ------------------------------------------------------------

    /** Fills a unit view from the TrackClip in its tag. */
    public abstract void bindView(View view);

    /** Makes the clip a library item becomes on this track, spanning inTime to outTime. */
    public abstract MediaClip createUnit(LibraryUnit item, long inTime, long outTime);

    public abstract TrimState createState();

    public void bindTitleText(MediaClip clip, android.widget.TextView text) {
    }

    public void bindUnit(View view, MediaClip clip) {
    }

    public void onViewBound(View view) {
    }

    /** Drops what a unit view holds (thumbnails, waveforms) so that binding rebuilds it. */
    public void refreshEffectView(View view) {
    }

    /** Rebuilds the effect markers of a bound unit. */
    public void applyEffects(View view) {
    }

    /** Restores the unselected look of a unit view. */
    public void onViewRemoved(View view) {
    }

    /** Releases a unit view that leaves the track. */
    public void recycle(View view) {
    }

    public boolean isTrackUnit(View view) {
        return isClipView(view);
    }

    public ItemBase getEffectHolder() {
        return null;
    }

    /** The selection state while the track holds a selected clip, null otherwise. */
    public ItemBase getState() {
        return state.getData() != null ? state : null;
    }

    public void onAfterSelect() {
    }

    public void restoreState(TrimState state) {
    }

    public boolean canTrimTo(View trimView, long positionUs) {
        return true;
    }

    public boolean isReadOnly() {
        return false;
    }

    public void refreshTrackEnds() {
    }

    /** Adds the commands that a library item dropped on a unit needs (effects, transitions). */
    public void queueAddUnit(CommandGroup group, Action action, LibraryUnit item, View view, int x) {
    }

    public void onUnitInserted(CommandGroup group, Action action, View view, int index) {
    }

    public void onUnitRemove(CommandGroup group, Action action, View view) {
    }

    public void onUnitRemoveAt(CommandGroup group, Action action, View view, int index) {
    }

    public void onUnitChanged(CommandGroup group, Action action, View view) {
    }

    /** Queues the removal of the selection (the delete that VpTrack and the PiP track extend). */
    public void onPrepareUndo(CommandGroup group) {
        View view = selectedUnitView;
        if (view != null) {
            deselect();
            queueRemove(group, view);
        }
    }

    public void queueRemove(CommandGroup group, View view) {
        onUnitRemove(group, Action.ACTION_REMOVE, view);
        addRemoveCommand(this, group, view);
    }

    /** Gaps are kept on the overlay tracks; the video track closes them. */
    public boolean allowsGap() {
        return !(this instanceof VpTrack);
    }

    public boolean isFlipAllowed() {
        return dropTarget || moveTarget;
    }

    public void release() {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            recycle(contentLayout.getChildAt(i));
        }
        EventBus.unregister(unselectListener);
    }

    // ---- units and views ---------------------------------------------------------------------

    public static boolean isClipView(View view) {
        return view instanceof TLClipView;
    }

    public static boolean isBlankView(View view) {
        return view instanceof TLBlankView;
    }

    public static boolean isDummyView(View view) {
        return view != null && !(view instanceof TLScalableView);
    }

    public static TrackClip getTrackClip(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.timeline_unit);
        return tag instanceof TrackClip ? (TrackClip) tag : null;
    }

    public static MediaClip getUnit(View view) {
        TrackClip unit = getTrackClip(view);
        return unit != null ? unit.getTimelineClip() : null;
    }

    public static String getMediaTitle(MediaItem item) {
        String path = item != null ? item.getPath() : null;
        return path != null ? new File(path).getName() : "";
    }

    public static String getLogTag() {
        return TAG;
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public View getTrackView() {
        return trackView;
    }

    public int getTrackId() {
        return trackId;
    }

    /** The track kind the unit handler checks: 0 video, 1 PiP, 2 audio. */
    public int getTrackType() {
        if (this instanceof VpTrack) {
            return 0;
        }
        return this instanceof AudioClipUnit ? 2 : 1;
    }

    public int getUnitCount() {
        int count = 0;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (getTrackClip(contentLayout.getChildAt(i)) != null) {
                count++;
            }
        }
        return count;
    }

    public TrackClip getUnitAt(int index) {
        int count = 0;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            TrackClip unit = getTrackClip(contentLayout.getChildAt(i));
            if (unit != null && count++ == index) {
                return unit;
            }
        }
        return null;
    }

    public int getUnitIndex(View view) {
        return contentLayout.indexOfChild(view);
    }

    /** The view under a time of the timeline, or null. */
    public View findViewAt(long timeUs) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            long[] range = getTimeRange(child);
            if (range != null && timeUs >= range[0] && timeUs < range[1]) {
                return child;
            }
        }
        return null;
    }

    public TrackClip getUnitAtTime(long timeUs) {
        return getTrackClip(findViewAt(timeUs));
    }

    public long getTrackLength() {
        long end = 0;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            long[] range = getTimeRange(contentLayout.getChildAt(i));
            if (range != null) {
                end = Math.max(end, range[1]);
            }
        }
        return end;
    }

    /**
     * Width in pixels of the track at the current scale: its content, then a screen's width of room
     * after it, so that the panel's scroll limit (width less a screen) never falls before 0.
     */
    public int getRemainingWidth() {
        return (int) Math.round(getTrackLength() * scaler.getInverseScale()) + TextFitUtil.getScreenWidth();
    }

    public void insertClip(View view, int index) {
        if (view instanceof TLScalableView) {
            ((TLScalableView) view).setScalableBroker(isClipView(view) ? new ScalableViewListener(this) : this);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentLayout.addView(view, index);
        // A unit that an edit adds joins the project's timeline at its place among the units; one
        // that the timeline already holds (a project being opened) is only shown.
        TrackClip unit = getTrackClip(view);
        EditorPanel panel = sessionRef.get();
        if (unit != null && panel != null && !panel.getTimelineState().appendEffect(trackId, unit)) {
            int position = 0;
            for (int i = 0; i < contentLayout.indexOfChild(view); i++) {
                position += getTrackClip(contentLayout.getChildAt(i)) != null ? 1 : 0;
            }
            panel.insertUnit(this, position, unit);
        }
        bindView(view);
        applyEffects(view);
        onViewBound(view);
        relayoutView(this, view);
    }

    public void removeClip(View view) {
        if (view == selectedUnitView) {
            deselect();
        }
        contentLayout.removeView(view);
        recycle(view);
        EditorPanel panel = sessionRef.get();
        if (getTrackClip(view) != null && panel != null) {
            panel.replaceUnit(this, getTrackClip(view));
        }
        if (contentLayout instanceof com.torletro.powerdirector.widget.TLContentTrackView) {
            ((com.torletro.powerdirector.widget.TLContentTrackView) contentLayout).layoutChildren();
        }
    }

    public void detachView(View view) {
        recycle(view);
        contentLayout.removeView(view);
    }

    public void clearUnits() {
        while (contentLayout.getChildCount() > 0) {
            detachView(contentLayout.getChildAt(0));
        }
    }

    /** Appends a loaded unit while the project opens. */
    public void addUnit(int index, TrackClip unit) {
        View view = createClipView(this);
        view.setTag(R.id.timeline_unit, unit);
        insertClip(view, Math.min(index, contentLayout.getChildCount()));
    }

    public void finishLoading() {
        refreshTrackEnds();
        relayout();
    }

    public void relayout() {
        if (contentLayout instanceof com.torletro.powerdirector.widget.TLContentTrackView) {
            ((com.torletro.powerdirector.widget.TLContentTrackView) contentLayout).layoutChildren();
        }
    }

    /** Sets a unit's length on the timeline from its begin and resizes its view. */
    public void updateUnitDuration(View view, long durationUs) {
        TrackClip unit = getTrackClip(view);
        if (unit != null) {
            unit.setEndUs(unit.getBeginUs() + durationUs);
        }
        resizeClipView(view, durationUs);
    }

    /** Rebinds the unit views from index from to index to. */
    public void refreshRange(int from, int to) {
        for (int i = Math.max(from, 0); i <= to && i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if (getTrackClip(child) != null) {
                bindView(child);
            }
        }
    }

    public void updateUnitLayout(View view) {
        relayoutView(this, view);
    }

    /** Points the mark view at the anchor unit again after that unit changed. */
    public void refreshTrimReferrer(View view) {
        if (referrerTarget != null && anchorView == view) {
            referrerTarget.setUnit(getTrackClip(view));
        }
    }

    /** Sets the rotation the user gave a unit and redraws it. */
    public void setRotation(View view, int degrees) {
        TrackClip unit = getTrackClip(view);
        if (unit != null) {
            unit.setUserRotate(degrees);
            bindView(view);
        }
    }

    public static TLClipView createClipView(TimelineTrack track) {
        TLClipView view = (TLClipView) LayoutInflater.from(track.contentLayout.getContext()).inflate(R.layout.material_item_view, track.contentLayout, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScalableBroker(new ScalableViewListener(track));
        view.setOnClickListener(new ClipSelectClickListener(track));
        view.setOnLongClickListener(new ItemLongClickListener(track));
        view.setOnTouchListener(new ItemDragTouchListener(track));
        return view;
    }

    public static void relayoutView(TimelineTrack track, View view) {
        track.relayout();
    }

    public static void reloadView(TimelineTrack track, View view) {
        track.refreshEffectView(view);
        track.bindView(view);
    }

    // ---- durations -----------------------------------------------------------------------------

    /** Blank views keep their duration here; clip views take theirs from the TrackClip. */
    public void setViewDuration(View view, long durationUs) {
        viewDurations.put(view, durationUs);
    }

    public static long getViewDuration(TimelineTrack track, View view) {
        TrackClip unit = getTrackClip(view);
        if (unit != null) {
            return unit.getDurationUs();
        }
        Long duration = track.viewDurations.get(view);
        return duration != null ? duration : 0L;
    }

    public static void onViewDurationChanged(TimelineTrack track, View view, long durationUs) {
        track.relayout();
    }

    public void resizeClipView(View view, long durationUs) {
        if (getTrackClip(view) == null) {
            setViewDuration(view, durationUs);
        }
        relayout();
    }

    public static void setClipViewDuration(TimelineTrack track, TLClipView view, long durationUs) {
        track.setViewDuration(view, durationUs);
    }

    public static void fadeDuration(TrackClip unit, long fadeInUs, long fadeOutUs) {
        unit.setFadeInDurationUs(fadeInUs);
        unit.setFadeOutDurationUs(fadeOutUs);
    }

    /** Start of a view on the timeline: the sum of the durations before it. */
    public static long getClipOffset(TimelineTrack track, View view) {
        long offset = 0;
        for (int i = 0; i < track.contentLayout.getChildCount(); i++) {
            View child = track.contentLayout.getChildAt(i);
            if (child == view) {
                break;
            }
            offset += getViewDuration(track, child);
        }
        return offset;
    }

    @Override
    public long[] getTimeRange(View v) {
        if (!(v instanceof TLScalableView)) {
            return null;
        }
        TrackClip unit = getTrackClip(v);
        if (unit != null) {
            return new long[]{unit.getBeginUs(), unit.getEndUs()};
        }
        long begin = getClipOffset(this, v);
        return new long[]{begin, begin + getViewDuration(this, v)};
    }

    @Override
    public long getScaledRight(View v) {
        long[] range = getTimeRange(v);
        return range != null ? Math.round(range[1] * scaler.getInverseScale()) : v.getRight();
    }

    @Override
    public void onViewReleased(View v) {
        refreshEffectView(v);
    }

    @Override
    public void onWidthUpdated(View v) {
    }

    public static int getDropWidth(TimelineTrack track, LibraryUnit item) {
        return (int) Math.round(item.getDuration() * track.scaler.getInverseScale());
    }

    /** Where the drop border goes for a drop at x pixels of the track: the border is placed in pixels. */
    public static long positionForDrop(TimelineTrack track, EditorPanel panel, float x) {
        return Math.round(x);
    }

    // ---- selection -----------------------------------------------------------------------------

    public View getSelectedView() {
        return selectedUnitView;
    }

    public static View getSelectedView(TimelineTrack track) {
        return track.selectedUnitView;
    }

    public View getSelectedUnitView() {
        return selectedUnitView;
    }

    public TrackClip getSelectedUnit() {
        return getTrackClip(selectedUnitView);
    }

    public ItemBase getSelectedEffectItem() {
        return getEffectHolder();
    }

    public void selectView(View view) {
        // One unit is selected in the whole timeline: the other tracks let theirs go.
        EditorPanel panel = sessionRef.get();
        for (int i = 0; panel != null && i < panel.getTrackList().size(); i++) {
            if (panel.getTrackList().get(i) != this) {
                panel.getTrackList().get(i).deselect();
            }
        }
        if (selectedUnitView != null && selectedUnitView != view) {
            selectedUnitView.setSelected(false);
            onViewRemoved(selectedUnitView);
        }
        selectedUnitView = view;
        state.setData(getTrackClip(view));
        state.setView(view);
        view.setSelected(true);
        showTrimView(view);
        notifySelected(view);
        EventBus.dispatch(EventBus.EventType.UNIT_SELECTED, state);
        onAfterSelect();
    }

    /** Puts the trim handles over a selected unit, over its source range; null takes them away. */
    public void showTrimView(View view) {
        if (trimView.getParent() != null) {
            ((ViewGroup) trimView.getParent()).removeView(trimView);
        }
        MediaClip clip = getUnit(view);
        if (clip != null && view instanceof ViewGroup) {
            trimView.setTimeRange(clip.inTimeUs, clip.outTimeUs);
            trimView.setTimePerPixel(scaler.getScale());
            ((ViewGroup) view).addView(trimView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static void selectClipView(TimelineTrack track, View view, long positionUs, boolean scroll) {
        track.selectView(view);
        if (scroll) {
            track.scrollToView(view, positionUs);
        }
    }

    public void reselectLast() {
        if (selectedUnitView != null && selectedUnitView.getParent() == contentLayout) {
            selectView(selectedUnitView);
        }
    }

    public void deselect() {
        View view = selectedUnitView;
        if (view == null) {
            return;
        }
        selectedUnitView = null;
        state.setData(null);
        view.setSelected(false);
        showTrimView(null);
        onViewRemoved(view);
        if (listener != null) {
            listener.onClipDeselected(view);
        }
        EventBus.dispatch(EventBus.EventType.UNIT_UN_SELECTED, this);
    }

    public void clearUnitSelection() {
        deselect();
    }

    /** Lets the selection go from outside (a seek, a scroll, undo): the listener hears no deselect, which takes the playhead to the clip's begin. */
    public static void resetSelection(TimelineTrack track) {
        Listener listener = track.listener;
        track.listener = null;
        track.deselect();
        track.onAfterSelect();
        track.listener = listener;
    }

    public static void notifyUnselectedOf(TimelineTrack track) {
        EventBus.dispatch(EventBus.EventType.UNIT_UN_SELECTED, track);
    }

    public void notifySelected(View view) {
        if (listener != null && view != null) {
            listener.onClipSelected(view);
        }
    }

    public void notifyClipClicked(View view) {
        selectView(view);
    }

    public void notifyClipLongPressed(View view) {
        if (listener != null) {
            listener.onClipLongPressed(view);
        }
    }

    public void notifyClipTrimmed(View view) {
        if (listener != null) {
            listener.onClipTrimmed(view);
        }
    }

    public void setDropTarget(boolean enabled) {
        dropTarget = enabled;
        trackView.setActivated(enabled);
        if (dragListener != null) {
            dragListener.setInsertMode(enabled);
        }
    }

    public void setMoveTarget(boolean enabled) {
        moveTarget = enabled;
        if (dragListener != null) {
            dragListener.setReorderMode(enabled);
        }
    }

    public void scrollToView(View view, long positionUs) {
        if (listener != null) {
            listener.onPositionChanged(positionUs);
        }
    }

    // ---- edits -----------------------------------------------------------------------------------

    /** Commits an edit once, through the panel's listener when there is one (a trim as a trim end). */
    public void commit(CommandGroup group) {
        boolean trim = trimEdge != null;
        dragView = null;
        trimEdge = null;
        EditorPanel panel = sessionRef.get();
        if (listener == null) {
            if (panel != null) {
                panel.commitBatch(group);
            }
        } else if (trim) {
            listener.onCommandApplied(group);
        } else {
            listener.onUnitsChanged(group);
        }
    }

    public static void commitCommands(TimelineTrack track, CommandGroup group) {
        track.commit(group);
    }

    public static void runCommandGroup(TimelineTrack track, CommandGroup group) {
        track.commit(group);
    }

    public static void addInsertCommand(TimelineTrack track, CommandGroup group, View view, int index) {
        group.add(new AddViewCommand(track, index, view));
    }

    public static void addRemoveCommand(TimelineTrack track, CommandGroup group, View view) {
        group.add(new RemoveViewCommand(track, view));
    }

    public static void addPickCommand(TimelineTrack track, CommandGroup group, View view) {
        group.add(new ItemMovedCommand(track, view));
    }

    public static void addResizeCommand(TimelineTrack track, CommandGroup group, Action action, View view, long deltaUs) {
        if (isBlankView(view)) {
            group.add(new ExtendViewByDurationCommand(track, view, deltaUs));
        }
        track.onUnitChanged(group, action, view);
    }

    public static void addOffsetResizeCommand(TimelineTrack track, CommandGroup group, Action action, View view, long offsetUs, long deltaUs) {
        addResizeCommand(track, group, action, view, deltaUs);
    }

    public static void addBlankCommand(TimelineTrack track, CommandGroup group, Action action, long durationUs, int index) {
        TLBlankView blank = new TLBlankView(track.contentLayout.getContext());
        blank.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        track.setViewDuration(blank, durationUs);
        group.add(new AddViewCommand(track, index, blank));
    }

    public static void addLibraryItemCommand(TimelineTrack track, CommandGroup group, LibraryUnit item, int index, long inTimeUs, long outTimeUs) {
        MediaClip clip = track.createUnit(item, inTimeUs, outTimeUs);
        if (clip == null) {
            return;
        }
        TrackClip unit = new TrackClip();
        unit.setTimelineClip(clip);
        // The unit spans its clip's length; the track lays out where it begins.
        unit.setEndUs(clip.getDurationUs());
        TLClipView view = createClipView(track);
        view.setTag(R.id.timeline_unit, unit);
        group.add(new AddViewCommand(track, index, view));
        track.onUnitInserted(group, Action.ACTION_ADD, view, index);
    }

    public void addTimelineUpdate(CommandGroup group, int from, int to) {
        group.add(new UpdateTimelineCommand(this, from, to));
    }

    public void queueTrackUpdate(CommandGroup group, int from, int to) {
        addTimelineUpdate(group, from, to);
    }

    /**
     * The units from index from on have moved (to is -1: one was added or removed). Their views and
     * times follow as views are added and removed, and the group's commit tells the panel; the
     * listener's onIndexChanged takes a pixel (the drop border's), not an index.
     */
    public void updateTimeline(int from, int to) {
    }

    public void removeSelected(CommandGroup group) {
        onPrepareUndo(group);
    }

    public void recordEdit(CommandGroup group, View view) {
        group.add(new UnselectCommand(this));
        onUnitChanged(group, Action.ACTION_RESIZE, view);
    }

    public void commitChanges() {
        CommandGroup group = new CommandGroup();
        group.add(new UnselectCommand(this));
        commit(group);
    }

    public void setTrackListener(Listener listener) {
        this.listener = listener;
    }

    /** Follows the panel's editable state and the new scale after a layout change. */
    public void updateEnabledState() {
        trackView.setEnabled(!isReadOnly());
        relayout();
    }

    /** Redraws the unit under a time of the timeline. */
    public void refreshAt(long positionUs, View clipView) {
        View view = findViewAt(positionUs);
        if (getTrackClip(view) != null) {
            reloadView(this, view);
        }
    }

    /** Selects a unit view of this track again, as at the given time. */
    public void refreshSelectedAt(View view, long positionUs) {
        if (view != null && view.getParent() == contentLayout) {
            selectClipView(this, view, positionUs, false);
        }
    }

    public void updateSelection(View view, boolean selected, boolean activated) {
        if (view != null && view.getParent() == contentLayout) {
            view.setSelected(selected);
            view.setActivated(activated);
        }
    }

    /** Shows a text on the title of a unit view. */
    public void updateText(View view, boolean hasText, String text) {
        android.widget.TextView title = view != null ? (android.widget.TextView) view.findViewById(R.id.item_view_title) : null;
        if (title != null && hasText) {
            title.setText(text);
        }
    }

    /** Selects the unit that spans the given range of the timeline. */
    public void setTimeRange(long startUs, long endUs) {
        View view = findViewAt(startUs);
        TrackClip unit = getTrackClip(view);
        if (unit != null && unit.getEndUs() >= endUs) {
            selectView(view);
        }
    }

    /** Selects the view at a child index of the track, if it is a unit. */
    public void selectItem(int index) {
        View view = contentLayout.getChildAt(index);
        if (getTrackClip(view) != null) {
            selectView(view);
        }
    }

    /**
     * The unit that the playhead (pixels) cuts with at least a pixel on each side, the selected one
     * only when selectedOnly; null when there is none.
     */
    public View findSplitView(long positionPx, boolean selectedOnly) {
        long timeUs = Math.round(positionPx * scaler.getScale());
        View view = selectedOnly ? selectedUnitView : findViewAt(timeUs);
        TrackClip unit = getTrackClip(view);
        if (unit == null || unit.getTimelineClip() == null) {
            return null;
        }
        long minUs = Math.max(1L, Math.round(scaler.getScale()));
        return timeUs - unit.getBeginUs() >= minUs && unit.getEndUs() - timeUs >= minUs ? view : null;
    }

    /** Queues the split of a unit at the playhead: the unit ends there and a copy starts there. */
    public boolean splitAt(CommandGroup group, long positionPx, boolean selectedOnly) {
        View view = findSplitView(positionPx, selectedOnly);
        if (view == null) {
            return false;
        }
        TrackClip unit = getTrackClip(view);
        long timeUs = Math.round(positionPx * scaler.getScale());
        long splitUs = unit.getTimelineClip().inTimeUs + timeUs - unit.getBeginUs();
        TrackClip tail = unit.copy();
        tail.getTimelineClip().setInTimeUs(splitUs);
        tail.setBeginUs(timeUs);
        TLClipView tailView = createClipView(this);
        tailView.setTag(R.id.timeline_unit, tail);
        int index = contentLayout.indexOfChild(view) + 1;
        group.add(new SplitClipCommand(this, view));
        // The head ends at the cut without a trim's report (onClipTrimmed takes the playhead to the head's begin).
        group.add(new ExtendItemViewCommand(this, unit.getTimelineClip(), unit, unit.getFadeInDurationUs(), unit.getFadeOutDurationUs(),
                view, null, splitUs, timeUs, unit.getTimelineClip().outTimeUs, unit.getEndUs()));
        group.add(new AddViewCommand(this, index, tailView));
        group.add(new SplitClipCommand(this, tailView));
        onUnitInserted(group, Action.ACTION_SPLIT, tailView, index);
        return true;
    }

    /** Adds a copy of the selected unit right after it. */
    public void duplicateSelected() {
        TrackClip unit = getTrackClip(selectedUnitView);
        if (unit == null) {
            return;
        }
        TrackClip copy = unit.copy();
        copy.setBeginUs(unit.getEndUs());
        copy.setEndUs(unit.getEndUs() + unit.getDurationUs());
        TLClipView view = createClipView(this);
        view.setTag(R.id.timeline_unit, copy);
        int index = contentLayout.indexOfChild(selectedUnitView) + 1;
        CommandGroup group = new CommandGroup();
        group.add(new UnselectCommand(this));
        group.add(new AddViewCommand(this, index, view));
        onUnitInserted(group, Action.ACTION_DUPLICATE, view, index);
        commit(group);
    }

    /** Flips the selected unit (FlipClipCommand), as one undoable edit. */
    public void rotateSelected() {
        TrackClip unit = getTrackClip(selectedUnitView);
        if (unit == null) {
            return;
        }
        CommandGroup group = new CommandGroup();
        group.add(new FlipClipCommand(this, selectedUnitView, unit.getUserRotate()));
        commit(group);
    }

    /**
     * Adds a library item as a new unit at x pixels of the timeline (the playhead's), as one undoable
     * edit: before the clip under x; over a blank, at x, as the drop path places a unit let go there;
     * past the views, after them, behind a blank up to x where the track allows gaps.
     */
    public void insertUnit(LibraryUnit item, int x) {
        long timeUs = Math.round(x * scaler.getScale());
        View view = findViewAt(timeUs);
        if (isBlankView(view) && dragListener != null) {
            dragListener.dropUnit(view, item, x, getDropWidth(this, item));
            return;
        }
        int index = view != null ? contentLayout.indexOfChild(view) : contentLayout.getChildCount();
        CommandGroup group = new CommandGroup();
        group.add(new UnselectCommand(this));
        if (view == null && allowsGap() && timeUs > getTrackLength()) {
            addBlankCommand(this, group, Action.ACTION_ADD, timeUs - getTrackLength(), index++);
        }
        addLibraryItemCommand(this, group, item, index, 0L, item.getDuration());
        commit(group);
    }

    /** Adds a library item after the last unit of the track: x -1 lies under no view and before its end. */
    public void appendUnit(LibraryUnit item, int x) {
        insertUnit(item, -1);
    }

    /**
     * Hands a drag event to the track's content, as the scroll view received it: to its drag listener, as the platform
     * cascaded it before SDK 24, so that the window's drag focus stays on the view under the finger (an auto-scroll strip).
     */
    public boolean dispatchDragEvent(View host, android.view.DragEvent event) {
        return dragListener != null && dragListener.onDrag(contentLayout, event);
    }

    // ---- trims, drags and loads ------------------------------------------------------------------

    /**
     * Clamps a pending trim of the selected unit (microseconds of source time) so that the edge
     * stays inside the source and the unit keeps at least one pixel of length; 0 when this edge
     * may not be trimmed. Remembers the edge for the calls that follow.
     */
    public static long applyTrim(TimelineTrack track, long pendingOffset, TrimView.Edge edge, TrimView trimView) {
        track.trimEdge = edge;
        TrackClip unit = getTrackClip(track.selectedUnitView);
        MediaClip clip = unit != null ? unit.getTimelineClip() : null;
        boolean left = edge.side == TrimView.Side.LEFT;
        if (clip == null || !(left ? track.state.canTrimLeft() : track.state.canTrimRight())) {
            return 0L;
        }
        long minUs = Math.max(1L, Math.round(track.scaler.getScale()));
        if (left) {
            long lowest = -clip.inTimeUs;
            if (track.allowsGap()) {
                lowest = Math.max(lowest, -unit.getBeginUs());
            }
            return Math.max(lowest, Math.min(pendingOffset, clip.getDurationUs() - minUs));
        }
        long offset = Math.max(pendingOffset, minUs - clip.getDurationUs());
        if (clip.getOriginalDuration() > 0) {
            offset = Math.min(offset, clip.getOriginalDuration() - clip.outTimeUs);
        }
        return offset;
    }

    /** Source time of the trimmed edge: the in point moved by the offset, or the out point. */
    public static long timestampFor(TimelineTrack track, long trimOffset, View view) {
        MediaClip clip = getUnit(view);
        if (clip == null) {
            return 0L;
        }
        boolean left = track.trimEdge == null || track.trimEdge.side == TrimView.Side.LEFT;
        return (left ? clip.inTimeUs : clip.outTimeUs) + trimOffset;
    }

    /** Tells the panel where on the timeline the trimmed edge now is, with the mark event. */
    public static void postTransitionEvent(TimelineTrack track, long trimOffset, TransitionEvent event) {
        TrackClip unit = getTrackClip(track.selectedUnitView);
        if (unit == null || track.listener == null) {
            return;
        }
        long pts = event.direction == TransitionEvent.Direction.In
                ? unit.getBeginUs() + (track.allowsGap() ? trimOffset : 0L)
                : unit.getEndUs() + trimOffset;
        track.listener.onTimeChanged(pts, event);
    }

    /** Shows the selected unit at its trimmed length while the edge is dragged. */
    public static void updateTrimPosition(TimelineTrack track, long trimOffset) {
        View view = track.selectedUnitView;
        TrackClip unit = getTrackClip(view);
        if (unit == null || track.trimEdge == null) {
            return;
        }
        boolean left = track.trimEdge.side == TrimView.Side.LEFT;
        long durationUs = unit.getDurationUs() + (left ? -trimOffset : trimOffset);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) Math.round(durationUs * track.scaler.getInverseScale());
        view.setLayoutParams(params);
    }

    /** A trim lands on a whole pixel of the timeline. */
    public static double scaleToTimeline(TimelineTrack track, EditorPanel panel, double viewOffset) {
        return Math.round(viewOffset);
    }

    /** Queues the new in point of a unit; false when the view holds no clip or the point is past its out point. */
    public static boolean applyLeftBound(TimelineTrack track, CommandGroup group, View view, long inTimeUs) {
        TrackClip unit = getTrackClip(view);
        MediaClip clip = unit != null ? unit.getTimelineClip() : null;
        if (clip == null || inTimeUs < 0 || inTimeUs >= clip.outTimeUs) {
            return false;
        }
        group.add(new UpdateUnitInfoCommand(track, unit, clip, inTimeUs, false, 0L, view));
        return true;
    }

    /** Queues the new out point of a unit and the end that follows from it. */
    public static boolean applyRightBound(TimelineTrack track, CommandGroup group, View view, long outTimeUs) {
        TrackClip unit = getTrackClip(view);
        MediaClip clip = unit != null ? unit.getTimelineClip() : null;
        if (clip == null || outTimeUs <= clip.inTimeUs) {
            return false;
        }
        long endUs = unit.getBeginUs() + outTimeUs - clip.inTimeUs;
        group.add(new ExtendItemViewCommand(track, clip, unit, unit.getFadeInDurationUs(), unit.getFadeOutDurationUs(),
                view, new ItemExecuteTask(track, view), outTimeUs, endUs, clip.outTimeUs, unit.getEndUs()));
        return true;
    }

    public static void queueLeftTrim(TimelineTrack track, CommandGroup group, View view) {
        group.add(new TrimLeftCommand(track, view));
    }

    public static void queueRightTrim(TimelineTrack track, CommandGroup group, View view) {
        group.add(new TrimRightCommand(track, view));
    }

    /** Reports a unit whose end was moved, once its view is rebound. */
    public static void onItemExtended(TimelineTrack track, View view) {
        track.notifyClipTrimmed(view);
    }

    /** Starts dragging a selected unit that may move; later calls during the same drag do nothing. */
    public static void startDrag(TimelineTrack track, View view) {
        if (track.dragView == view || view != track.selectedUnitView || !track.state.canMove()) {
            return;
        }
        track.dragView = view;
        // The tracks the clip may move to take the drag (DropTargetHandler.highlightForClip).
        EventBus.dispatch(EventBus.EventType.TIMELINE_ENABLE_TRACK, getTrackClip(view));
        view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
    }

    /** Queues the switch of a clip to its reversed (or original) file. */
    public static void applyReverse(TimelineTrack track, CommandGroup group, MediaClip clip, boolean reverse, String path) {
        group.add(new ApplyReverseClipCommand(track, clip instanceof MediaClip2, clip, path));
    }

    public static void queueMissingPath(TimelineTrack track, ArrayList<String> paths) {
        EditorActivity activity = track.activityRef.get();
        if (activity != null) {
            activity.showMissingClipsDialog(paths, activity.getTimelineEditor(), false);
        }
    }

    /** Rebinds every unit once the project's clips are loaded. */
    public static void onClipLoaded(TimelineTrack track) {
        for (int i = 0; i < track.contentLayout.getChildCount(); i++) {
            View child = track.contentLayout.getChildAt(i);
            if (getTrackClip(child) != null) {
                reloadView(track, child);
            }
        }
        track.relayout();
    }

    /** Marks the units whose file is gone with the highlight background. */
    public static void refreshBackground(TimelineTrack track) {
        for (int i = 0; i < track.contentLayout.getChildCount(); i++) {
            View child = track.contentLayout.getChildAt(i);
            MediaClip clip = getUnit(child);
            if (clip instanceof MediaItem) {
                String path = ((MediaItem) clip).getPath();
                child.setBackground(path != null && !new File(path).exists() ? HIGHLIGHT_DRAWABLE : EMPTY_DRAWABLE);
            }
        }
    }

    public static MediaMarkView getReferrerTarget(TimelineTrack track) {
        return track.referrerTarget;
    }

    /** The undoable change of a unit's canvas (colour board) to the given settings; empty for other clips. */
    public CommandGroup buildCommandGroup(View view, CanvasSettings canvas) {
        CommandGroup group = new CommandGroup();
        MediaClip clip = getUnit(view);
        if (clip instanceof CanvasAware) {
            group.add(new CanvasCommand(this, view, (CanvasAware) clip, canvas));
        }
        return group;
    }

    /** Sets a clip's canvas and rebinds its view; revert puts the former canvas back. */
    public static class CanvasCommand implements Command {
        public final TimelineTrack track;
        public final View view;
        public final CanvasAware clip;
        public final CanvasSettings canvas;
        public final CanvasSettings previous;

        public CanvasCommand(TimelineTrack track, View view, CanvasAware clip, CanvasSettings canvas) {
            this.track = track;
            this.view = view;
            this.clip = clip;
            this.canvas = canvas;
            this.previous = clip.getCanvas();
        }

        @Override
        public void apply() {
            clip.setCanvas(canvas);
            reloadView(track, view);
        }

        @Override
        public void revert() {
            clip.setCanvas(previous);
            reloadView(track, view);
        }
    }

    /** An undo step that clears the selection both ways, so no removed view stays selected. */
    public static class UnselectCommand implements Command {
        public final TimelineTrack track;

        public UnselectCommand(TimelineTrack track) {
            this.track = track;
        }

        @Override
        public void apply() {
            track.deselect();
        }

        @Override
        public void revert() {
            track.deselect();
        }
    }
}
