package app.timeline.source;

import app.iap.DeviceCapabilityManager;
import app.iap.ItemBase;
import app.preview.parcel.PreviewHelper;
import app.editor.preview2.EditorPanel;
import app.editor.items.DriveItem;
import app.editor.items.EffectItem;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.ResourceItem;
import app.editor.items.StickerItem;
import app.editor.items.StickerItem2;
import app.editor.items.TitleItem;
import app.editor.items.TransitionItem;
import app.timeline.Clip;
import app.timeline.CloneUtil;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.TextClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.timeline.Transition;

/**
 * Tracks the editor's current selection and builds a timeline to preview it. setSelection stores a
 * clone of the selection, and refreshType derives the source type from its data. getPreviewItem
 * then branches on that type in one of three ways. A library item is built into clips on a fresh
 * TimelineEditor; an editable or whole-timeline selection reuses the host's timeline; a
 * non-editable clip is cloned into a new timeline. The is* helpers answer questions about the
 * selection from the same type and data checks.
 */
public class TimelineSelectionController implements TimelineSource {
    /**
     * Starts as whole-timeline with no selection; previousType holds the type in effect before the
     * last refreshType.
     */
    public SourceType currentType = SourceType.WHOLE_TIMELINE_ITEMS;
    public SourceType previousType = currentType;
    public ItemBase selection = null;
    public EditorPanel timelineHost;

    public TimelineSelectionController(EditorPanel host) {
        timelineHost = host;
    }

    @Override
    public SourceType getType() {
        return currentType;
    }

    // return null if cannot find a source to edit
    @Override
    public synchronized TimelineEditor getPreviewItem() {
        TimelineEditor previewTimeline = null;
        if (currentType == SourceType.ROOM_LIBRARY && selection != null && selection.getData() instanceof LibraryUnit) {
            // The new timeline is sized to the device's PiP and audio track limits; a library item
            // of none of the handled kinds leaves it empty.
            previewTimeline = TimelineEditor.create(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());
            LibraryUnit item = (LibraryUnit) selection.getData();
            if (item instanceof StickerItem || item instanceof StickerItem2 || item instanceof ParticleUnit) {
                TrackClip stickerOrParticle = PreviewHelper.createClip(item);
                // Stickers and particles always go on PiP track 0, without the media-type check
                // used by addToTrackByType.
                addToTrack(previewTimeline, stickerOrParticle);
            } else if (item instanceof DriveItem) {
                TrackClip driveItem = PreviewHelper.createClip(item);
                addToTrackByType(previewTimeline, driveItem);
            } else if (item instanceof EffectItem) {
                EffectItem effectItem = (EffectItem)item;
                // The effect is shown on a generated 4,000,000 µs preview clip.
                TrackClip previewClip = PreviewHelper.createPreviewClip(PreviewHelper.PreviewType.PREVIEW_EFFECT, 4000000L);
                TimelineEditor.applyStyle(previewClip, new EffectWrapper(effectItem.getSource()));
                addToTrackByType(previewTimeline, previewClip);
            } else if (item instanceof TransitionItem) {
                TransitionItem transitionItem = (TransitionItem)item;
                // Two 2,000,000 µs clips are placed back to back, with B moved to span 2,000,000
                // to 4,000,000 µs. The same Transition object is attached to both, so it plays
                // across the join.
                TrackClip dummyClip1 = PreviewHelper.createPreviewClip(PreviewHelper.PreviewType.PREVIEW_A, 2000000L);
                TrackClip dummyClip2 = PreviewHelper.createPreviewClip(PreviewHelper.PreviewType.PREVIEW_B, 2000000L);
                dummyClip2.setBeginUs(2000000L);
                dummyClip2.setEndUs(4000000L);
                Transition transition = new Transition(transitionItem.getSource());
                TimelineEditor.addEffectListener(dummyClip1, transition);
                TimelineEditor.setEffectListener(dummyClip2, transition);
                addToTrackByType(previewTimeline, dummyClip1);
                addToTrackByType(previewTimeline, dummyClip2);
            } else if (item instanceof TitleItem) {
                TrackClip titleItem = PreviewHelper.createClip(item);
                // The cast needs createClip to give a TitleItem a text clip.
                TextClip timelineItem = (TextClip)titleItem.getTimelineClip();
                timelineItem.setGlfxEffect(((TitleItem) item).getSource());
                addToTrackByType(previewTimeline, titleItem);
            }
        } else if (currentType == SourceType.TIMELINE_ITEM && selection != null && selection.getData() instanceof TrackClip) {
            TrackClip timelineItem = (TrackClip)(selection.getData());
            // An editable selection previews on the live host timeline. A valid non-editable clip
            // is cloned into a new timeline, and an invalid one yields null.
            if (selection.canEdit()) {
                previewTimeline = timelineHost.getTimelineState();
            } else if (timelineItem.isValid()) {
                previewTimeline = TimelineEditor.create(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());
                TrackClip clonedItem = CloneUtil.cloneOverlay(timelineItem);
                MediaClip clip = clonedItem.getTimelineClip();
                // In the clone, video clips have their effects cleared before preview.
                if (MediaTypeChecks.isVideoClip(clip)) {
                    ((Clip)clip).clearEffects();
                }
                // remove listeners
                TimelineEditor.addEffectListener(clonedItem, (Transition)null);
                TimelineEditor.setEffectListener(clonedItem, null);
                addToTrackByType(previewTimeline, clonedItem);
            }
        } else if (currentType == SourceType.WHOLE_TIMELINE_ITEMS) {
            // The host's timeline is returned directly, not copied.
            previewTimeline = timelineHost.getTimelineState();
        }
        return previewTimeline;
    }

    @Override
    public TimelineEditor getDefaultItem() {
        return timelineHost.getTimelineState();
    }

    @Override
    public synchronized ItemBase getSelection() {
        return selection;
    }

    public synchronized void clearSelection() {
        setSelection(null);
    }

    /**
     * Saves the old type first so getPreviousType reports the type before the latest selection
     * change; setSelection calls this after every store.
     */
    public final synchronized void refreshType() {
        previousType = currentType;
        if (selection == null) {
            currentType = SourceType.WHOLE_TIMELINE_ITEMS;
        } else {
            Object oSelection = selection.getData();
            if (oSelection instanceof LibraryUnit) {
                currentType = SourceType.ROOM_LIBRARY;
            } else if(oSelection instanceof TrackClip || oSelection instanceof EffectWrapper || oSelection instanceof Transition) {
                currentType = SourceType.TIMELINE_ITEM;
            } else {
                currentType = SourceType.WHOLE_TIMELINE_ITEMS;
            }
        }
    }

    public SourceType getPreviousType(){
        return previousType;
    }

    public boolean isRoomLibraryMedia() {
        return (currentType == SourceType.ROOM_LIBRARY && selection != null && selection.getData() instanceof ResourceItem);
    }

    public boolean isGifSelected() {
        if (currentType == SourceType.ROOM_LIBRARY && selection != null && selection.getData() instanceof PhotoUnit) {
            // The PhotoUnit's subtitle is read as a MIME type and matched case-insensitively
            // against "image/gif".
            String mimeType = ((PhotoUnit) selection.getData()).getSubtitle();
            if ("image/gif".equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRoomLibraryCategory() {
        return (currentType == SourceType.ROOM_LIBRARY && selection != null && selection.getData() instanceof ParticleUnit);
    }

    public boolean isRoomLibraryPreset() {
        return (currentType == SourceType.ROOM_LIBRARY && selection != null && (selection.getData() instanceof StickerItem || selection.getData() instanceof StickerItem2));
    }

    public boolean isTimelineReady() {
        return timelineHost.isSplitEnabled();
    }

    @Override
    public void release() {
        // After release, calls that read timelineHost, such as getDefaultItem or a whole-timeline
        // preview, have no host to use.
        timelineHost = null;
        selection = null;
    }

    public final synchronized void setSelection(ItemBase selection) {
        try {
            // Stores a clone when one can be made, falling back to the caller's object when clone
            // throws CloneNotSupportedException; either way the type is then recomputed.
            this.selection = (selection != null) ? (ItemBase)selection.clone() : null;
        } catch (CloneNotSupportedException e) {
            this.selection = selection;
        }
        refreshType();
    }

    public final synchronized void addToTrack(TimelineEditor timeline, TrackClip item) {
        // Inserts on PiP track 0 with a position argument of -1.
        timeline.insertEffect(TimelineEditor.getPipId(0), -1, item);
    }

    public final synchronized void addToTrackByType(TimelineEditor timeline, TrackClip timelineClip) {
        // put clip to track based on its type.
        MediaClip clip = timelineClip.getTimelineClip();
        // Video goes to the first-index track, music to audio track 0 and special items to PiP
        // track 0. A clip matching none of these is not added, and the check order decides if
        // several match.
        if (MediaTypeChecks.isVideoClip(clip)) {
            timeline.insertEffect(TimelineEditor.getFirstIndex(), -1, timelineClip);
        } else if (MediaTypeChecks.isMusic(clip)) {
            timeline.insertEffect(TimelineEditor.getAudioId(0), -1, timelineClip);
        } else if (MediaTypeChecks.isSpecialItem(clip)) {
            timeline.insertEffect(TimelineEditor.getPipId(0), -1, timelineClip);
        }
    }

    public synchronized void updateSelection(Object data) {
        // Only an ItemBase that does not match the current selection replaces it. Matching data or
        // non-ItemBase data leaves both the selection and the type unchanged, with no clone or
        // refresh.
        if (selection != null && selection.matchesData(data)) {
            // selection exists and is same as data
        } else if (!(data instanceof ItemBase)) {
            // data is not an ItemBase
        } else {
            setSelection((ItemBase)data);
        }
    }
}
