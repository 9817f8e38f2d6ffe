/*
 * Flies a half-transparent snapshot of a dragged library item down to a timeline track and then
 * applies the item there. onEvent hands each unit to a UnitDispatchTask on the main thread.
 * addToTrack, addEffect and addTransition then pick the target track, slot or clip view and a
 * screen position, and animateDrop runs the flight, which ends with an apply runnable posted by
 * ViewRemovalListener. The busy flag is raised when a flight starts and lowered only by
 * resetAndFinish, which also posts UNIT_UN_SELECTED and refreshes the activity layout. Free PiP
 * and audio tracks are found by probing one time unit past the playhead.
 */
package app.editor.preview2;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.clip.fx.AudioClipUnit;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.diagnostics.StringUtils;
import app.editor.EventBus;
import app.editor.items.ColorPresetItem;
import app.editor.items.EffectItem;
import app.editor.items.LibraryUnit;
import app.editor.items.ResourceItem;
import app.editor.items.TransitionItem;
import app.iap.Clip;
import app.iap.DeviceCapabilityManager;
import app.iap.ItemBase;
import app.iap.ViewAnimations;
import app.timeline.MediaClip;
import app.timeline.TrackClip;
import app.timeline.TimelineEditor;
import app.ui.dialog.SnapshotView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.TLFxEffectView;
import com.torletro.powerdirector.widget.TLTxEffectView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subscribes to the event type passed to the constructor. It reads the editor's tracks, clock and
 * scale through EditorPanel's static accessors, and keeps no state of its own beyond the editor
 * and busy.
 */
public class AutoAddHandler extends EventBus.Subscriber
{
    public final EditorPanel editor;
    /**
     * True from the moment addToTrack, addEffect or addTransitionAt starts a drop until
     * resetAndFinish runs; this class only writes it.
     */
    public AtomicBoolean busy;

    public AutoAddHandler(EditorPanel editor, EventBus.EventType type)
    {
        super(type);
        busy = new AtomicBoolean(false);
        this.editor = editor;
    }

    /**
     * Static forwarders to the instance methods they are named after. panelOf, trackOf, slotOf,
     * finishAdd and applyColorAdjust at the end of the class forward to five of the same targets.
     */
    public static PipTimelineController accessFindFreePipTrack(AutoAddHandler handler)
    {
        return handler.findFreePipTrack();
    }

    public static AudioClipUnit accessFindFreeAudioTrack(AutoAddHandler handler)
    {
        return handler.findFreeAudioTrack();
    }

    public static int accessFindFreePipTrackIndex(AutoAddHandler handler)
    {
        return handler.findFreePipTrackIndex();
    }

    public static void accessResetAndFinish(AutoAddHandler handler)
    {
        handler.resetAndFinish();
    }

    public static void accessAddToTrack(AutoAddHandler handler, ItemBase dragItem, TimelineTrack track, boolean atPlayhead)
    {
        handler.addToTrack(dragItem, track, atPlayhead);
    }

    public static void accessAddTransition(AutoAddHandler handler, ItemBase dragItem)
    {
        handler.addTransition(dragItem);
    }

    public static void accessAddEffect(AutoAddHandler handler, ItemBase dragItem)
    {
        handler.addEffect(dragItem);
    }

    public static void accessApplyColorPreset(AutoAddHandler handler, ColorPresetItem item)
    {
        handler.applyColorPreset(item);
    }

    public static Runnable accessCreateInsertAction(AutoAddHandler handler, TimelineTrack track, boolean atPlayhead,
            LibraryUnit item, int targetX)
    {
        return handler.createInsertAction(track, atPlayhead, item, targetX);
    }

    /**
     * Screen x of a clip view, which addEffect uses to aim the drop. Without an fx view on the
     * video track, it takes the clip's fx_effect child when there is one, else the clip view
     * itself; with an fx view, the video track supplies the position.
     */
    public final int getViewX(View view)
    {
        if (EditorPanel.videoTrackFieldOf(editor).getFxView() == null)
        {
            TLFxEffectView effectView = findFxEffectView(view);
            return effectView == null ? getScreenX(view) : getScreenX(effectView);
        }
        return EditorPanel.videoTrackFieldOf(editor).getUnitX(view);
    }

    /**
     * The insert position in pixels, as the track's drop compares it with its views' edges. Falls
     * back to the playhead when there is no insert view or its position is -1.
     */
    public final long getInsertTime()
    {
        View insertViewer = EditorPanel.videoTrackFieldOf(editor).getTxEffectView();
        if (insertViewer == null)
        {
            return EditorPanel.playbackClockOf(editor).getPlayheadPixels();
        }
        long insertTime = EditorPanel.videoTrackFieldOf(editor).getTxEffectPosition(insertViewer);
        return insertTime == -1 ? EditorPanel.playbackClockOf(editor).getPlayheadPixels() : insertTime;
    }

    /**
     * Ends an add on the refusal and clear paths of addEffect and addTransitionAt, so the
     * selection is cleared and busy drops back even though no animation ran.
     */
    public final void resetAndFinish()
    {
        EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
        editor.editorActivity.refreshLayout();
        busy.set(false);
    }

    @Override
    public void onEvent(Object unit)
    {
        // Handling is deferred to the main thread because everything after it reads and moves
        // views.
        App.runOnMainThread(new UnitDispatchTask(this, unit));
    }

    /**
     * Because the index falls back to 0, this returns PiP track 0 when every track is taken.
     */
    public final PipTimelineController findFreePipTrack()
    {
        return EditorPanel.pipTrackOf(editor, findFreePipTrackIndex());
    }

    /**
     * Start time of the selected clip, or the playhead time when nothing is selected or the start
     * is -1. The pixel start is multiplied by the time-per-pixel scale: a left edge of 200 at
     * scale 50 gives 10000.
     */
    public final long getSelectionTime()
    {
        View selectionView = EditorPanel.videoTrackFieldOf(editor).getFxView();
        if (selectionView == null)
        {
            return EditorPanel.playbackClockOf(editor).getPlayheadTime();
        }
        // getFxStart gives the clip view's left edge in pixels; the callers take a time.
        long selectionTime = EditorPanel.videoTrackFieldOf(editor).getFxStart(selectionView);
        return selectionTime == -1 ? EditorPanel.playbackClockOf(editor).getPlayheadTime() : Math.round(selectionTime * EditorPanel.timeScaleOf(editor).getScale());
    }

    // Probes one unit past the playhead's pixel, where the add places the unit (getPlayheadPixels);
    // a pixel at 5000 checks 5001.
    private long probeTime()
    {
        return Math.round(EditorPanel.playbackClockOf(editor).getPlayheadPixels() * EditorPanel.timeScaleOf(editor).getScale()) + 1L;
    }

    // First PiP track that has no clip just after the playhead, else the first one.
    public final int findFreePipTrackIndex()
    {
        // If every track has a clip at the probe, track 0 is returned, so the result is never -1.
        long time = probeTime();
        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++)
        {
            if (EditorPanel.pipTrackOf(editor, i).getUnitAtTime(time) == null)
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Left edge of the view in screen coordinates. A null view gives 0, so callers can pass the
     * result of a lookup that found nothing.
     */
    public final int getScreenX(View view)
    {
        if (view == null)
        {
            return 0;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return Math.round(location[0]);
    }

    // First audio track that has no clip just after the playhead, else the first one.
    public final AudioClipUnit findFreeAudioTrack()
    {
        long time = probeTime();
        for (int i = 0; i < DeviceCapabilityManager.getMaxAudioTrackCount(); i++)
        {
            if (EditorPanel.audioTrackOf(editor, i).getUnitAtTime(time) == null)
            {
                return EditorPanel.audioTrackOf(editor, i);
            }
        }
        return EditorPanel.audioTrackOf(editor, 0);
    }

    /**
     * Casts the drag data to TransitionItem, so any other data type throws here. With a selected
     * slot, the transition is rebuilt from the same source with that slot's gap duration. With no
     * slot, the item is passed on unchanged and addTransitionAt shows the select-target toast.
     */
    public final void addTransition(ItemBase dragItem)
    {
        ResourceItem item = (TransitionItem) dragItem.getData();
        long insertTime = getInsertTime();
        int slot = EditorPanel.transitionSlotOf(editor);
        if (slot >= 0)
        {
            long transitionTime = EditorPanel.videoTrackFieldOf(editor).getGapDuration(slot);
            addTransitionAt(dragItem, new TransitionItem(item.getSource(), transitionTime), insertTime, slot);
        }
        else
        {
            addTransitionAt(dragItem, item, insertTime, slot);
        }
    }

    public final void applyColorPreset(ColorPresetItem item)
    {
        // Nothing happens without an activity. Only preset 0 is used; if it is null, the panels
        // are still closed. Its "pack/preset" path is where the colour panel finds the preset.
        if (editor.editorActivity == null)
        {
            return;
        }
        editor.dismissToolPanel();
        Clip preset = item.getClip(0);
        if (preset != null)
        {
            String name = preset.getFullPath();
            editor.showEffectAdjust(null, EffectAdjustPanel.EffectType.ColorAdj, name);
        }
    }

    /**
     * Drops a library item onto a track, either at the playhead or after the track's last clip.
     * When appending, the right edge of the last child is the target: a child at x 300 and 120
     * wide gives 420, and at a scale of 25 the player seeks to 10500 before the flight starts. An
     * empty track always uses the playhead pixel. busy is raised first, and the flight ends in
     * ApplyTrackRunnable with the integer target x.
     */
    public final void addToTrack(ItemBase dragItem, TimelineTrack track, boolean atPlayhead)
    {
        ViewGroup content = (ViewGroup) track.getContentLayout();
        int childCount = content.getChildCount();
        busy.set(true);
        float x;
        if (!atPlayhead && childCount != 0)
        {
            View lastChild = content.getChildAt(childCount - 1);
            lastChild.getLocationOnScreen(new int[2]);
            x = lastChild.getX() + lastChild.getWidth();
        }
        else
        {
            x = EditorPanel.playbackClockOf(editor).getPlayheadPixels();
        }
        LibraryUnit item = (LibraryUnit) dragItem.getData();
        // Truncated toward zero, so 420.7 becomes 420.
        int targetX = (int) x;
        if (!atPlayhead)
        {
            // Move the playhead to the end of the track before appending.
            double position = targetX;
            double timePerPixel = EditorPanel.timeScaleOf(editor).getScale();
            long time = Math.round(position * timePerPixel);
            EditorPanel.playerOf(editor).seekTo(time);
        }
        // The flight aims at the playhead's screen x, read after the seek call.
        animateDrop(dragItem, item, EditorPanel.playbackClockOf(editor).getPlayheadScreenX(), track,
                new ApplyTrackRunnable(this, track, item, atPlayhead, targetX));
    }

    /**
     * Wraps the insert in an ApplyEffectRunnable; its constructor takes atPlayhead before track,
     * the reverse of this method's order.
     */
    public final Runnable createInsertAction(TimelineTrack track, boolean atPlayhead, LibraryUnit item, int targetX)
    {
        return new ApplyEffectRunnable(this, atPlayhead, track, item, targetX);
    }

    /**
     * Returns null for a null view, and also when no fx_effect view is found or it is another view
     * type, so callers need only one null check.
     */
    public final TLFxEffectView findFxEffectView(View view)
    {
        if (view == null)
        {
            return null;
        }
        View effectView = view.findViewById(R.id.fx_effect);
        if (!(effectView instanceof TLFxEffectView))
        {
            return null;
        }
        return (TLFxEffectView) effectView;
    }

    /**
     * Finds the clip view on the main video track at the given time for an effect drop. When an fx
     * view is present, a view holding a MediaClip is returned at once. Otherwise, or if that
     * fails, the track is searched again and a MediaClip view without an fx_effect child is
     * returned. Failing that, whatever view sits at the time is returned, and null when the video
     * track is missing or has nothing there.
     */
    public final View findTargetClipView(long time)
    {
        int pipTrackCount = DeviceCapabilityManager.getMaxPipTrackCount();
        View[] views = new View[pipTrackCount];
        View view;
        if (EditorPanel.videoTrackFieldOf(editor) != null && EditorPanel.videoTrackFieldOf(editor).getFxView() != null)
        {
            view = EditorPanel.videoTrackFieldOf(editor).findViewAt(time);
            if (view != null)
            {
                TrackClip trackClip = EditorPanel.trackClipOf(view);
                if (trackClip != null && trackClip.getTimelineClip() instanceof MediaClip)
                {
                    return view;
                }
            }
        }
        else
        {
            view = null;
        }
        int i = 0;
        for (int j = 0; j < pipTrackCount; j++)
        {
            if (EditorPanel.pipTrackOf(editor, j) == null)
            {
                views[j] = null;
            }
        }
        if (EditorPanel.videoTrackFieldOf(editor) != null)
        {
            view = EditorPanel.videoTrackFieldOf(editor).findViewAt(time);
            if (view != null)
            {
                TrackClip trackClip = EditorPanel.trackClipOf(view);
                if (trackClip != null && trackClip.getTimelineClip() instanceof MediaClip && view.findViewById(R.id.fx_effect) == null)
                {
                    return view;
                }
            }
        }
        for (int j = 0; j < pipTrackCount; j++)
        {
            EditorPanel.pipTrackOf(editor, j);
        }
        if (view != null)
        {
            return view;
        }
        for (; i < pipTrackCount; i++)
        {
            if (views[i] != null)
            {
                return views[i];
            }
        }
        return null;
    }

    /**
     * Applies an effect or transition item to the clip under the selection time, giving up
     * silently before busy is set when no clip or no item data is found. The clip's index in
     * editor.getUnitsAt(time) picks the track: the first index means the main video track, and a
     * match with getPipId(i) means PiP track i. An item whose identity equals the no-effect
     * button's clears the existing effect; anything else flies to the clip centre, so a view at x
     * 400 with a drag view 80 wide aims at 360.
     */
    public final void addEffect(ItemBase dragItem)
    {
        long time = getSelectionTime();
        View view = findTargetClipView(time);
        TrackClip trackClip = EditorPanel.trackClipOf(view);
        if (trackClip == null)
        {
            return;
        }
        ResourceItem item = (ResourceItem) dragItem.getData();
        if (item == null)
        {
            return;
        }
        int trackIndex = editor.getUnitsAt(time).indexOf(trackClip);
        // A transition is accepted only when its duration fits beside the clip side nearest the
        // time; refusals fall through to the toast below.
        if (view != null && (!(item instanceof TransitionItem) || canAddTransitionNear(view, item, time)))
        {
            String id = item.getIdentity();
            String noneId = EffectItem.getNoEffectButton().getIdentity();
            // i is shared by the two PiP searches; only one of them runs per call.
            int i = 0;
            if (StringUtils.equals(id, noneId))
            {
                // Dropping the "none" effect clears the clip's effect.
                TLFxEffectView effectView = findFxEffectView(view);
                if (effectView != null)
                {
                    if (trackIndex == TimelineEditor.getFirstIndex())
                    {
                        EditorPanel.videoTrackFieldOf(editor).removeEffect(effectView);
                    }
                    else
                    {
                        for (; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++)
                        {
                            if (trackIndex == TimelineEditor.getPipId(i))
                            {
                                PipTimelineController pipTrack = EditorPanel.pipTrackOf(editor, i);
                                if (pipTrack != null)
                                {
                                    pipTrack.removeFxEffect(effectView);
                                    break;
                                }
                            }
                        }
                    }
                }
                resetAndFinish();
                return;
            }
            busy.set(true);
            View dragView = dragItem.getView();
            float x = getViewX(view) - dragView.getWidth() / 2;
            if (trackIndex == TimelineEditor.getFirstIndex())
            {
                animateDrop(dragItem, item, x, EditorPanel.videoTrackFieldOf(editor),
                        new ApplyViewRunnable(this, item, view, time));
            }
            else
            {
                for (; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++)
                {
                    if (trackIndex == TimelineEditor.getPipId(i))
                    {
                        PipTimelineController pipTrack = EditorPanel.pipTrackOf(editor, i);
                        if (pipTrack != null)
                        {
                            animateDrop(dragItem, item, x, pipTrack, new ApplyPiPRunnable(this, pipTrack, item, view, time));
                            return;
                        }
                    }
                }
            }
            return;
        }
        // Reached when no view was found or the transition does not fit; the toast explains the
        // refusal and the handler resets.
        App.showShortToast(R.string.autoadd_not_allowed);
        resetAndFinish();
    }

    /**
     * Screen x of the transition slot: the video track's insert view when present, else the
     * transition view at the slot, else 0.
     */
    public final int getTransitionX(int slot)
    {
        View insertView = EditorPanel.videoTrackFieldOf(editor).getTxEffectView();
        if (insertView == null)
        {
            TLTxEffectView transitionView = EditorPanel.transitionViewOf(editor, slot);
            if (transitionView == null)
            {
                return 0;
            }
            return getScreenX(transitionView);
        }
        return EditorPanel.videoTrackFieldOf(editor).getUnitX(insertView);
    }

    /**
     * Checks run in order. A missing slot (-1) is refused first. Next, an item whose identity
     * matches the shared TransitionItem instance removes the slot's transition and posts
     * TIMELINE_UNITS_CHANGED after the reset. Then a transition that VpTrack.isDurationFit rejects
     * for the two clips is refused. Only after that is busy raised and the item flown to the slot
     * centre, with the clip view found by converting the pixel time through the scale.
     */
    public final void addTransitionAt(ItemBase dragItem, ResourceItem item, long time, int slot)
    {
        if (slot == -1)
        {
            App.showShortToast(R.string.select_target_to_add);
            resetAndFinish();
            return;
        }
        if (StringUtils.equals(item.getIdentity(), TransitionItem.getInstance().getIdentity()))
        {
            TLTxEffectView transitionView = EditorPanel.transitionViewOf(editor, slot);
            EditorPanel.videoTrackFieldOf(editor).removeEffect(transitionView);
            resetAndFinish();
            EventBus.postEvent(EventBus.EventType.TIMELINE_UNITS_CHANGED);
            return;
        }
        if (item instanceof TransitionItem && !canAddTransitionAt(item, slot))
        {
            App.showShortToast(R.string.cannot_add_duration_too_short);
            resetAndFinish();
            return;
        }
        View dragView = dragItem.getView();
        float x = getTransitionX(slot) - dragView.getWidth() / 2;
        View targetView = EditorPanel.videoTrackFieldOf(editor).findViewAt(Math.round(time * EditorPanel.timeScaleOf(editor).getScale()));
        busy.set(true);
        animateDrop(dragItem, item, x, EditorPanel.videoTrackFieldOf(editor),
                new ApplyAndNotifyRunnable(this, item, targetView, time));
    }

    // Picks the neighbour on the side of the view nearest to the given position.
    public final boolean canAddTransitionNear(View view, ResourceItem item, long time)
    {
        LinearLayout content = (LinearLayout) EditorPanel.videoTrackFieldOf(editor).getContentLayout();
        int index = content.indexOfChild(view);
        View previous = content.getChildAt(index - 1);
        View next = content.getChildAt(index + 1);
        int left = view.getLeft();
        int right = view.getRight();
        int halfWidth = (right - left) / 2;
        // The time is divided by the scale to get back to pixels, so 3000 at scale 20 gives 150.
        // For a view spanning 100 to 300 (half width 100), 150 lies in its left half and checks
        // (previous, view), while 250 lies in the right half and checks (view, next). A position
        // left of the view but past the middle of previous also checks (previous, view), and the
        // mirror case on the right checks (view, next). Otherwise the view's own two neighbours
        // are checked.
        int position = (int) Math.round(time / EditorPanel.timeScaleOf(editor).getScale());
        if (position < view.getLeft() || !TimelineTrack.isClipView(previous) || position > right - halfWidth)
        {
            if (position > view.getRight() || !TimelineTrack.isClipView(next) || position <= right - halfWidth)
            {
                if (position < view.getLeft() && TimelineTrack.isClipView(previous)
                        && position > previous.getRight() - (previous.getRight() - previous.getLeft()) / 2)
                {
                    next = view;
                }
                else if (position > view.getRight() && TimelineTrack.isClipView(next)
                        && position < next.getRight() - (next.getRight() - next.getLeft()) / 2)
                {
                    previous = view;
                }
            }
            else
            {
                previous = view;
            }
        }
        else
        {
            next = view;
        }
        return VpTrack.isDurationFit(previous, next, item.getDuration());
    }

    /**
     * Slot n is the gap between children n and n+1 of the video track's layout, and the item's
     * duration must fit that pair.
     */
    public final boolean canAddTransitionAt(ResourceItem item, int slot)
    {
        LinearLayout content = (LinearLayout) EditorPanel.videoTrackFieldOf(editor).getContentLayout();
        return VpTrack.isDurationFit(content.getChildAt(slot), content.getChildAt(slot + 1), item.getDuration());
    }

    /**
     * Fills location with the drag view's screen position and places a half-transparent copy there
     * at the same size, so the copy starts exactly over the original.
     */
    public final View createDragSnapshot(ItemBase dragItem, LibraryUnit item, int width, int height, int[] location)
    {
        View dragView = dragItem.getView();
        dragView.getLocationOnScreen(location);
        View snapshot = new SnapshotView(editor.editorActivity, dragView);
        snapshot.setAlpha(0.5F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = location[0];
        params.topMargin = location[1];
        snapshot.setLayoutParams(params);
        return snapshot;
    }

    /**
     * The snapshot is added to the activity's root view so it can fly over every panel;
     * ViewRemovalListener removes it again when the flight ends.
     */
    public final void animateDrop(ItemBase dragItem, LibraryUnit item, float targetX, TimelineTrack track, Runnable endAction)
    {
        View dragView = dragItem.getView();
        int height = dragView.getHeight();
        int width = dragView.getWidth();
        int[] location = new int[2];
        View snapshot = createDragSnapshot(dragItem, item, width, height, location);
        ViewGroup rootView = (ViewGroup) editor.editorActivity.findViewById(android.R.id.content).getRootView();
        rootView.addView(snapshot);
        float startX = location[0];
        float startY = location[1];
        Point size = new Point();
        editor.editorActivity.getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        // Keep the drop target on screen.
        int clampedX;
        if (targetX > screenWidth)
        {
            // With a 1080-pixel screen and an 80-pixel drag view, a target of 1200 becomes 1040
            // and a target of -30 becomes 40.
            clampedX = screenWidth - dragView.getWidth() / 2;
            targetX = clampedX;
        }
        else if (targetX < 0.0F)
        {
            clampedX = dragView.getWidth() / 2;
            targetX = clampedX;
        }
        int[] trackLocation = new int[2];
        track.getContentLayout().getLocationOnScreen(trackLocation);
        int trackHeight = track.getContentLayout().getHeight();
        // Lines the snapshot's bottom up with the track's bottom: a track at y 800 and 120 high,
        // with a 60-high snapshot, gives 860.
        trackLocation[1] = trackLocation[1] + trackHeight - height;
        ViewAnimations.animateProjectile(snapshot, height, startX, startY, targetX, trackLocation[1],
                new ViewRemovalListener(this, rootView, snapshot, endAction));
    }

    /**
     * Short-named duplicates of five of the forwarders above.
     */
    public static PipTimelineController panelOf(AutoAddHandler handler) { return handler.findFreePipTrack(); }
    public static AudioClipUnit trackOf(AutoAddHandler handler) { return handler.findFreeAudioTrack(); }
    public static int slotOf(AutoAddHandler handler) { return handler.findFreePipTrackIndex(); }
    public static void finishAdd(AutoAddHandler handler) { handler.resetAndFinish(); }
    public static void applyColorAdjust(AutoAddHandler handler, ColorPresetItem item) { handler.applyColorPreset(item); }
}
