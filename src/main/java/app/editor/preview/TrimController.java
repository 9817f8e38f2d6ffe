/*
 * Coordinates preview playback, the title editor, the preview overlay and split marks around the
 * current timeline selection. The constructor registers two trim event subscribers, then attach
 * builds a MovieController, TitleEditor, PreviewController and MediaMarkView from the activity and
 * stores the selection controller; several methods use these without null checks, so they need
 * attach to have run and releaseViews not yet. Trimming state lives in two atomics, each locked on
 * itself: startTrim sets busy and runIfNotBusy clears it, while selectUnitIndex sets selectedIndex
 * and clearPendingIndex resets it to -1. releaseAll unregisters the subscribers and drops every
 * component.
 */
package app.editor.preview;

import android.graphics.Point;
import android.view.View;

import app.editor.EventBus;
import app.clip.fx.TimelineTrack;
import app.iap.DeviceCapabilityManager;
import app.iap.ItemBase;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TextClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.timeline.source.TimelineSelectionController;
import app.timeline.source.TimelineSource;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TrimController {
    /**
     * Index from the last selectUnitIndex, or -1 when none is pending; every read and write holds
     * this object's own monitor.
     */
    public final AtomicInteger selectedIndex = new AtomicInteger(-1);
    /**
     * True from the first startTrim on a video clip until the next runIfNotBusy; every access
     * holds this object's own monitor.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public TimelineSelectionController editorState = null;
    public TitleEditor tooltip = null;
    public PreviewController overlay = null;
    public MovieController timeline = null;
    public MediaMarkView splitHelper = null;
    /**
     * Both subscribers are built during field initialization, so they exist before the constructor
     * registers them.
     */
    public EventBus.Subscriber trimStartHandler = new TimelineItemSelectListener(this, EventBus.EventType.UNIT_TRIMMING);
    public EventBus.Subscriber trimEndHandler = new SeekHandler(this, EventBus.EventType.UNIT_TRIM_END);

    public TrimController(EditorActivity activity, TimelineSelectionController selectionController) {
        // Registration comes before attach, so the subscribers are on the bus while the components
        // are still null.
        registerHandlers();
        attach(activity, selectionController);
    }

    public static MediaMarkView getSplitHelper(final TrimController controller) {
        return controller.splitHelper;
    }

    public static MovieController getTimeline(final TrimController controller) {
        return controller.timeline;
    }

    public static TimelineSelectionController getEditorState(final TrimController controller) {
        return controller.editorState;
    }

    public void hideTimelinePanel() {
        final MovieController timeline = this.timeline;
        // Stops playback only when a controller exists and reports it is not paused; otherwise
        // nothing happens.
        if (timeline != null && !timeline.isPaused()) {
            this.timeline.stopPlayback();
        }
    }

    public void showTimelinePanel() {
        final MovieController timeline = this.timeline;
        if (timeline == null) {
            return;
        }
        timeline.updatePlayState();
    }

    public void playTimeline() {
        this.timeline.refreshPlayheadState();
    }

    public void pauseTimeline() {
        this.timeline.stopPlayback();
    }

    public void stopTimeline() {
        this.timeline.restartPlayback();
    }

    public void stopMovie() {
        this.timeline.onStop();
    }

    public void finishSeek() {
        this.timeline.onStop();
    }

    public void refreshTimeline() {
        // Reloads the movie at its current position, so the playhead stays where it is.
        this.timeline.refreshMovie(this.timeline.getPosition());
    }

    public void toggleTimeline() {
        // Same ROOM_LIBRARY test as onSelectionChanged and seekByCurrent: a library source, either
        // now or just before, skips the preview and only refreshes the playhead state.
        if (this.editorState.getPreviousType() != TimelineSource.SourceType.ROOM_LIBRARY && this.editorState.getType() != TimelineSource.SourceType.ROOM_LIBRARY) {
            this.timeline.beginPreview();
        }
        else {
            this.timeline.refreshPlayheadState();
        }
    }

    public void refreshPlayhead() {
        this.timeline.refreshPlayheadState();
    }

    public void scheduleTitleUpdate() {
        if (this.tooltip == null) {
            return;
        }
        this.tooltip.scheduleUpdate();
    }

    public void reseekCurrentPosition() {
        // Goes through seekAdjustedForMode, so non-timeline sources are ignored and a position
        // equal to the selected clip's end is backed off by 40,000.
        this.seekAdjustedForMode(this.timeline.getPosition(), MovieController.PlayMode.NORMAL);
    }

    public void setPlayMode(final MovieController.PlayMode playMode) {
        final MovieController timeline = this.timeline;
        if (timeline != null) {
            // Keeps the current position and passes only the new play mode.
            timeline.seekIfModeChanged(timeline.getPosition(), playMode);
        }
    }

    public void refreshSelection(final ItemBase item, final boolean force) {
        if (this.tooltip == null || item == null) {
            return;
        }
        // Only track clips reach the title editor; any other selection data is ignored.
        if (!(item.getData() instanceof TrackClip)) {
            return;
        }
        // Routes through hideTrimPopup, which posts the title apply, rather than through
        // showTrimPopup's async apply.
        this.hideTrimPopup(item.getView(), (TrackClip) item.getData(), force);
    }

    public boolean isDifferentSelection(final Object candidate) {
        // Any non-null object that is not an ItemBase counts as different.
        if (candidate != null && !(candidate instanceof ItemBase)) {
            return true;
        }
        final ItemBase item = (ItemBase)candidate;
        final ItemBase selection = this.editorState.getSelection();
        // A null candidate or no current selection also counts as different; otherwise view and
        // data are compared by reference, and both must match to count as the same.
        return candidate == null || selection == null || item.getView() != selection.getView() || item.getData() != selection.getData();
    }

    public void onSelectionChanged(Object e) {
        // The selection controller is updated first, so every type check below reads the new
        // current and previous source types.
        this.editorState.updateSelection(e);
        if (this.editorState.getPreviousType() != TimelineSource.SourceType.ROOM_LIBRARY && this.editorState.getType() != TimelineSource.SourceType.ROOM_LIBRARY) {
            // A TrimState with a timeline item toggles the split action, doing nothing if it
            // carries no data; under any other source type it only starts the preview.
            if (e instanceof TimelineTrack.TrimState) {
                if (this.editorState.getType() == TimelineSource.SourceType.TIMELINE_ITEM) {
                    final TimelineTrack.TrimState trimState = (TimelineTrack.TrimState)e;
                    if (trimState.getData() != null) {
                        final TrackClip trackClip = (TrackClip)trimState.getData();
                        // A selection carries no position of its own, so the playhead is used.
                        // With begin 1,000,000 and end 3,000,000, position 1,000,000 disables
                        // split at the start and 2,000,000 enables split.
                        final long position = this.timeline.getPosition();
                        final long beginUs = trackClip.getBeginUs();
                        // Splitting is only possible strictly inside the clip
                        boolean canSplit = false;
                        if (position <= beginUs || position >= trackClip.getEndUs()) {
                            // Outside the clip's interior the preview restarts and split is
                            // reported as disabled.
                            this.timeline.beginPreview();
                        }
                        else {
                            canSplit = true;
                        }
                        EventBus.dispatch(EventBus.EventType.ACTION_ENABLE_SPLIT, Boolean.valueOf(canSplit));
                    }
                }
                else {
                    this.timeline.beginPreview();
                }
            }
            else if ((e instanceof ItemBase) && this.editorState.getType() == TimelineSource.SourceType.TIMELINE_ITEM) {
                final ItemBase item = (ItemBase)e;
                if (item.getData() instanceof EffectWrapper && item.getView() != null) {
                    final TrackClip trackClip = (TrackClip)item.getView().getTag(R.id.timeline_unit);
                    if (trackClip != null) {
                        this.timeline.seekHandler(trackClip.getBeginUs());
                    }
                }
            }
        }
        // Runs for every event, including the library cases, so the split marks follow the
        // selection.
        notifyTimelineChanged(e);
    }

    public boolean isTooltipShowing() {
        return this.tooltip != null && this.tooltip.hasPendingTitle();
    }

    public boolean isTimelineItemTrimmable() {
        boolean trimmable = false;
        if (TimelineSource.SourceType.TIMELINE_ITEM == this.editorState.getType()) {
            final ItemBase selection = this.editorState.getSelection();
            if (selection != null && selection.getData() instanceof TrackClip) {
                final TrackClip trackClip = (TrackClip)selection.getData();
                // Either video flag check makes the clip trimmable; any source type other than a
                // timeline item returns false.
                if (trackClip != null && (MediaTypeChecks.isVideoFlagL(trackClip.getTimelineClip()) || MediaTypeChecks.hasVideoFlag(trackClip.getTimelineClip()))) {
                    trimmable = true;
                }
            }
        }
        return trimmable;
    }

    public boolean isBusy() {
        boolean busyState;
        // The busy flag is reported only for a trimmable video selection; otherwise false is
        // returned even while busy is set.
        if (this.isTimelineItemTrimmable()) {
            synchronized (this.busy) {
                busyState = this.busy.get();
            }
        }
        else {
            busyState = false;
        }
        return busyState;
    }

    public boolean isTrimmingActive() {
        // Uses isTrimmableUnit, the special-item test, rather than the video test isBusy relies
        // on.
        final boolean trimmable = this.isTrimmableUnit();
        boolean active = false;
        if (trimmable) {
            synchronized (this.selectedIndex) {
                if (this.selectedIndex.get() != -1) {
                    active = true;
                }
            }
        }
        return active;
    }

    /**
     * Null units and clips without a video flag are ignored and leave busy unchanged. The first
     * call while idle forces a preview refresh and sets busy. Later calls pass force through.
     */
    public void startTrim(final View view, final TrackClip timelineUnit, final PreviewController.PreviewLoader snapshotSource, final PreviewController.PreviewListener previewLoadedListener, final boolean force) {
        if (timelineUnit == null) {
            return;
        }
        final MediaClip timelineItem = timelineUnit.getTimelineClip();
        if (!MediaTypeChecks.isVideoFlagL(timelineItem) && !MediaTypeChecks.hasVideoFlag(timelineItem)) {
            return;
        }
        // The check and the set happen under one lock, so two concurrent first calls cannot both
        // see busy as false.
        synchronized (this.busy) {
            if (this.busy.get()) {
                this.applyTrim(view, timelineUnit, snapshotSource, previewLoadedListener, force);
            }
            else {
                this.applyTrim(view, timelineUnit, snapshotSource, previewLoadedListener, true);
                this.busy.set(true);
            }
        }
    }

    /**
     * Acts only on a timeline-item selection whose clip is a special item. A new index seeks in
     * the PiP mode for that index and forces a refresh. The same index refreshes with force. The seek
     * runs while selectedIndex is locked.
     */
    public void selectUnitIndex(final int index, final boolean force) {
        if (TimelineSource.SourceType.TIMELINE_ITEM != this.editorState.getType()) {
            return;
        }
        final ItemBase selection = this.editorState.getSelection();
        if (selection == null) {
            return;
        }
        if (!(selection.getData() instanceof TrackClip)) {
            return;
        }
        final TrackClip timelineUnit = (TrackClip)selection.getData();
        final MediaClip timelineItem = timelineUnit.getTimelineClip();
        if (!MediaTypeChecks.isSpecialItem(timelineItem)) {
            return;
        }
        synchronized (this.selectedIndex) {
            if (this.selectedIndex.get() != index) {
                // Stored before seeking, so a waiting isTrimmingActive sees the new index once the
                // lock is released.
                this.selectedIndex.set(index);
                this.seekToUnit(this.timeline.getPosition(), index);
                this.refreshSelection(selection, true);
            }
            else {
                this.refreshSelection(selection, force);
            }
        }
    }

    public void clearPendingIndex(final Runnable runnable) {
        synchronized (this.selectedIndex) {
            if (this.selectedIndex.get() != -1) {
                // The runnable is posted only when an index was pending; when the index is already
                // -1 it is dropped without running.
                this.postOnTooltip(runnable);
                this.selectedIndex.set(-1);
            }
        }
    }

    public final void postOnTooltip(final Runnable runnable) {
        // Needs a title editor, so this must be called between attach and releaseViews.
        this.tooltip.postRunnable(runnable);
    }

    public void runIfNotBusy(final Runnable runnable) {
        synchronized (this.busy) {
            // When busy, the runnable goes to runOnTrimEnd and busy is cleared, which ends the
            // trim; when idle, the runnable runs at once on the calling thread.
            if (this.busy.get()) {
                this.runOnTrimEnd(runnable);
                this.busy.set(false);
            }
            else if (runnable != null) {
                runnable.run();
            }
        }
    }

    public final void applyTrim(final View view, final TrackClip timelineUnit, final PreviewController.PreviewLoader snapshotSource, final PreviewController.PreviewListener previewLoadedListener, final boolean force) {
        if (this.overlay == null || view == null) {
            return;
        }
        if (timelineUnit == null) {
            return;
        }
        // Offset of the playhead inside the clip, clamped to the clip bounds
        long offsetUs = Math.min(Math.max(this.getCurrentPosition(), timelineUnit.getBeginUs()), timelineUnit.getEndUs()) - timelineUnit.getBeginUs();
        if (timelineUnit.getTimelineClip() instanceof Clip) {
            final Clip clip = (Clip)timelineUnit.getTimelineClip();
            // For speed-controlled clips, the timeline offset is remapped through the speed
            // control using the clip's duration and start time before the preview loads.
            if (clip.hasSpeedControl()) {
                offsetUs = clip.getSpeedControl().remapTimeAt(clip.getDuration(), clip.getStartTime(), offsetUs);
            }
        }
        // The load is forced when the view or clip differs from the current selection, or when
        // force is set.
        this.overlay.loadPreview(view, timelineUnit, offsetUs, snapshotSource, previewLoadedListener, !this.isSameClip(view, timelineUnit) || force);
    }

    public boolean isSameClip(final View view, final TrackClip trackClip) {
        final ItemBase selection = this.editorState.getSelection();
        if (selection == null) {
            // With no selection, only a null view paired with a null clip counts as the same.
            return view == null && trackClip == null;
        }
        // Compares by reference, not by equals.
        return view == selection.getView() && trackClip == selection.getData();
    }

    public final void runOnTrimEnd(final Runnable runnable) {
        if (this.overlay == null) {
            // With no preview controller, the runnable runs immediately on the calling thread;
            // otherwise it goes to the controller's postRunnable.
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        this.overlay.postRunnable(runnable);
    }

    public void seekToUnit(final long positionUs, final int pipId) {
        MovieController.PlayMode playMode = MovieController.PlayMode.NORMAL;
        // Entry i pairs with TimelineEditor.getPipId(i), and only the first getMaxPipTrackCount
        // entries are searched. For example, a pipId equal to getPipId(2) selects
        // VIDEO_WITHOUT_PIP3_EFFECT, and an id that matches none keeps NORMAL.
        final MovieController.PlayMode[] pipEffectPlayModes = {
                MovieController.PlayMode.VIDEO_WITHOUT_PIP1_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP2_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP3_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP4_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP5_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP6_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP7_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP8_EFFECT,
                MovieController.PlayMode.VIDEO_WITHOUT_PIP9_EFFECT };
        final int maxPipTrackCount = DeviceCapabilityManager.getMaxPipTrackCount();
        for (int i = 0; i < maxPipTrackCount; ++i) {
            if (pipId == TimelineEditor.getPipId(i)) {
                playMode = pipEffectPlayModes[i];
                break;
            }
        }
        this.seekAdjustedForMode(positionUs, playMode);
    }

    public void seekWithMode(final long positionUs, final MovieController.PlayMode playMode) {
        // Captured before the reset, so the playhead refresh afterwards follows the state from
        // before the seek; seekTo and seekTimelineTo use the same pattern.
        final boolean playingState = this.isPlayingState();
        this.timeline.resetMovie(positionUs, playMode);
        if (playingState) {
            this.timeline.refreshPlayheadState();
        }
    }

    public void seekTo(final long positionUs) {
        final boolean playingState = this.isPlayingState();
        this.timeline.seekTo(positionUs);
        if (playingState) {
            this.timeline.refreshPlayheadState();
        }
    }

    /**
     * Ignored unless the source is the whole timeline or a single item. The back-off applies only
     * when positionUs equals the clip end exactly. An end of 5,000,000 seeks to 4,960,000, and an end of
     * 30,000 clamps to 0.
     */
    public void seekAdjustedForMode(final long positionUs, final MovieController.PlayMode playMode) {
        final TimelineSource.SourceType type = this.editorState.getType();
        if (TimelineSource.SourceType.WHOLE_TIMELINE_ITEMS != type && TimelineSource.SourceType.TIMELINE_ITEM != type) {
            return;
        }
        long targetUs = positionUs;
        if (TimelineSource.SourceType.TIMELINE_ITEM == type) {
            final ItemBase selection = this.editorState.getSelection();
            targetUs = positionUs;
            if (selection != null) {
                targetUs = positionUs;
                if (selection.getData() instanceof TrackClip) {
                    targetUs = positionUs;
                    // Stay just inside the selected clip when seeking to its end
                    if (((TrackClip)selection.getData()).getEndUs() == positionUs) {
                        targetUs = Math.max(positionUs - 40000L, 0L);
                    }
                }
            }
        }
        // Resets the movie in the requested play mode through seekWithMode.
        this.seekWithMode(targetUs, playMode);
    }

    public void seekTimelineTo(final long positionUs) {
        final boolean playingState = this.isPlayingState();
        this.timeline.refreshMovie(positionUs);
        if (playingState) {
            this.timeline.refreshPlayheadState();
        }
    }

    public void seekAndStop(final long positionUs, final MovieController.PlayMode playMode) {
        // Clears any pending index and the busy flag first, passing no runnable to either.
        this.clearPendingIndex(null);
        this.runIfNotBusy(null);
        // Read before clearSelection, so the reset decision below uses the source type from before
        // clearing.
        final TimelineSource.SourceType type = this.editorState.getType();
        this.editorState.clearSelection();
        this.splitHelper.clearUnit();
        this.splitHelper.hideMarks();
        // The movie is reset unless the source was the whole timeline or a single item and the
        // play mode is already the requested one.
        if (TimelineSource.SourceType.WHOLE_TIMELINE_ITEMS != type && TimelineSource.SourceType.TIMELINE_ITEM != type || playMode != this.timeline.playMode) {
            this.timeline.resetMovie(positionUs, playMode);
        }
    }

    public void seekIfTimelineItem(final long positionUs, final MovieController.PlayMode playMode) {
        if (this.editorState.getType() == TimelineSource.SourceType.TIMELINE_ITEM) {
            this.seekAndStop(positionUs, playMode);
        }
    }

    public void seekByCurrent(final long positionUs) {
        // Outside the library the seek goes through the seek handler; with ROOM_LIBRARY as the
        // current or previous type it is a plain seek.
        if (this.editorState.getPreviousType() != TimelineSource.SourceType.ROOM_LIBRARY && this.editorState.getType() != TimelineSource.SourceType.ROOM_LIBRARY) {
            this.timeline.seekHandler(positionUs);
        }
        else {
            this.timeline.seekTo(positionUs);
        }
    }

    public void seekTimelineBy(final long positionUs) {
        final TimelineSource.SourceType type = this.editorState.getType();
        if (TimelineSource.SourceType.WHOLE_TIMELINE_ITEMS != type && TimelineSource.SourceType.TIMELINE_ITEM != type) {
            return;
        }
        // Applies the same end-of-clip back-off as seekAdjustedForMode, but without a play mode;
        // the movie reloads through seekTimelineTo.
        long targetUs = positionUs;
        if (TimelineSource.SourceType.TIMELINE_ITEM == type) {
            final ItemBase selection = this.editorState.getSelection();
            targetUs = positionUs;
            if (selection != null) {
                targetUs = positionUs;
                if (selection.getData() instanceof TrackClip) {
                    targetUs = positionUs;
                    // Stay just inside the selected clip when seeking to its end
                    if (((TrackClip)selection.getData()).getEndUs() == positionUs) {
                        targetUs = Math.max(positionUs - 40000L, 0L);
                    }
                }
            }
        }
        this.seekTimelineTo(targetUs);
    }

    /**
     * The title is null unless the clip is a special item. The refresh is forced for a different
     * clip or when force is set.
     */
    public void showTrimPopup(final View view, final TrackClip timelineUnit, final boolean force) {
        if (this.tooltip == null) {
            return;
        }
        final TextClip title = this.toTrimmingUnit(timelineUnit);
        // Applies the title through applyTitleAsync; hideTrimPopup differs only in using
        // postApplyTitle.
        this.tooltip.applyTitleAsync(view, title, !this.isSameClip(view, timelineUnit) || force);
    }

    public void hideTrimPopup(final View view, final TrackClip timelineUnit, final boolean force) {
        if (this.tooltip == null) {
            return;
        }
        final TextClip title = this.toTrimmingUnit(timelineUnit);

        this.tooltip.postApplyTitle(view, title, !this.isSameClip(view, timelineUnit) || force);
    }

    public TextClip toTrimmingUnit(final TrackClip trackClip) {
        if (trackClip == null) {
            return null;
        }
        final MediaClip clip = trackClip.getTimelineClip();
        // Returns null for a null track clip or a clip that is not special, and callers pass that
        // null on to the title editor.
        if (!MediaTypeChecks.isSpecialItem(clip)) {
            return null;
        }
        return (TextClip)clip;
    }

    public final void notifyTimelineChanged(final Object selected) {
        if (this.editorState.getType() == TimelineSource.SourceType.TIMELINE_ITEM) {
            final ItemBase selection = this.editorState.getSelection();
            // Only a splittable timeline-item selection updates the split mark view; otherwise the
            // view keeps its previous unit.
            if (selection != null && selection.canSplit()) {
                final TrackClip timelineUnit = (TrackClip)selection.getData();
                this.splitHelper.setUnit(timelineUnit);
            }
        }
    }

    public long getCurrentPosition() {
        return this.timeline.getPosition();
    }

    /**
     * True while the preview plays; false once the timeline has been released.
     */
    public boolean isPlayingState() {
        final MovieController timeline = this.timeline;
        if (timeline != null) {
            return timeline.isPlaying();
        }
        return false;
    }

    public boolean isTrimmableUnit() {
        final TimelineSource.SourceType type = this.editorState.getType();
        if (TimelineSource.SourceType.TIMELINE_ITEM == type) {
            final ItemBase selection = this.editorState.getSelection();
            // Unlike isTimelineItemTrimmable, this tests for a special item, the same test
            // toTrimmingUnit uses to pick titles.
            if (selection != null && selection.getData() instanceof TrackClip && MediaTypeChecks.isSpecialItem(((TrackClip)selection.getData()).getTimelineClip())) {
                return true;
            }
        }
        return false;
    }

    public boolean containsPoint(final TextClip title, final Point point) {
        // Needs a title editor, so this is valid only between attach and releaseViews.
        return this.tooltip.containsPoint(title, point);
    }

    public final void registerHandlers() {
        EventBus.register(this.trimStartHandler);
        EventBus.register(this.trimEndHandler);
    }

    public final void unregisterHandlers() {
        EventBus.unregister(this.trimStartHandler);
        EventBus.unregister(this.trimEndHandler);
    }

    public final void createOverlay(final EditorActivity editorActivity) {
        this.overlay = new PreviewController(editorActivity);
    }

    public final void createTooltip(final EditorActivity editorActivity) {
        this.tooltip = new TitleEditor(editorActivity);
    }

    public final void createSplit(final EditorActivity editorActivity) {
        this.splitHelper = new MediaMarkView(editorActivity);
    }

    public final void createTimeline(final EditorActivity editorActivity, final TimelineSource timelineSource) {
        this.timeline = new MovieController(editorActivity, timelineSource);
    }

    public void attach(final EditorActivity editorActivity, final TimelineSelectionController timelineSource) {
        this.createTimeline(editorActivity, timelineSource);
        this.createTooltip(editorActivity);
        this.createOverlay(editorActivity);
        this.createSplit(editorActivity);
        // Set last; none of the create methods above reads it.
        this.editorState = timelineSource;
    }

    public final void releaseViews() {
        // Each component is released or reset and then nulled, so methods that check for null,
        // such as hideTimelinePanel and isPlayingState, do nothing afterwards.
        if (this.timeline != null) {
            this.timeline.release();
            this.timeline = null;
        }
        if (this.tooltip != null) {
            this.tooltip.clearTitle();
            this.tooltip = null;
        }
        if (this.overlay != null) {
            this.overlay.release();
            this.overlay = null;
        }
        if (this.splitHelper != null) {
            this.splitHelper.reset();
            this.splitHelper = null;
        }
        this.editorState = null;
    }

    public void releaseAll() {
        // Unregistering first stops trim events from reaching this controller before its
        // components are dropped.
        this.unregisterHandlers();
        this.releaseViews();
    }
}
