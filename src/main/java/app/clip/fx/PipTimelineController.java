/*
 * Runs the picture-in-picture timeline track: it turns library items into timeline clips, fills
 * clip views with title text, thumbnails or a canvas color, and adds fx and skin-smooth badge
 * views as children of a clip view. Selection state is shared between selectedView and
 * selectionController, and both are cleared together by onAfterSelect. The constructor subscribes
 * two EventBus listeners, and release unsubscribes them and stops the worker pool, so release must
 * run once the track is discarded. Edits follow one pattern: record* methods add commands to a
 * CommandGroup, and the apply*, add* and commit* methods build a group and pass it to commit.
 * Thumbnail snapshot tasks are stored as a view tag so clearThumbnail can cancel them later.
 */
package app.clip.fx;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import glfx.param.Effect;
import app.timeline.CanvasSettings;
import app.timeline.ClipTransform;
import app.timeline.CloneUtil;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.MediaItem;
import app.timeline.MediaTypeChecks;
import app.timeline.ParticleClip;
import app.timeline.TextClip;
import app.timeline.TrackClip;
import app.editor.EventBus;
import app.editor.items.ColorItem;
import app.editor.items.EffectItem;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.StickerItem;
import app.editor.items.StickerItem2;
import app.editor.items.ResourceItem;
import app.editor.items.TitleItem;
import app.editor.items.TransitionItem;
import app.editor.items.VideoItem;
import app.editor.preview2.EditorPanel;
import app.editor.preview2.FrameSnapshotter;
import app.timeline.command.CommandGroup;
import app.iap.FlurryAnalytics;
import app.iap.FontManager;
import app.iap.ItemBase;
import app.ui.dialog.ZoomController;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.TLClipThumbnailHostView;
import com.torletro.powerdirector.widget.TLClipView;
import com.torletro.powerdirector.widget.TLFxEffectView;
import com.torletro.powerdirector.widget.TLSkinSmoothEffectView;
import com.torletro.powerdirector.widget.TLTxEffectView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PipTimelineController extends TimelineTrack {

    // Toggles the selection of the clicked view and clears the selection of the other tracks.
    abstract class SelectClickListener implements View.OnClickListener {
        public SelectClickListener() {
        }

        @Override
        public void onClick(final View v) {
            // The session reference can return null, and in that case the other tracks are left as
            // they are and only this track's selection is handled.
            EditorPanel session = sessionRef.get();

            if (session != null) {
                // Whichever track currently owns an effect has its selection cleared first. A
                // VpTrack is cleared in every case, but a PIP controller is cleared only when it
                // is a different instance, so this track's own state is handled by the code below.
                TimelineTrack owner = session.findEffectTrack();
                if (owner instanceof VpTrack) {
                    owner.onAfterSelect();
                } else if(owner instanceof PipTimelineController && !owner.equals(PipTimelineController.this)) {
                    owner.onAfterSelect();
                }

            }

            // A selection held on a different view of this track is dropped first, which keeps at
            // most one view of the track marked selected. Clicking the selected view, or the twin
            // of a selected TLTxEffectView, skips this step.
            if (selectedView != null && !isSelectionTarget(v)) {
                onAfterSelect();
            }
            // For a view that is already selected, only listeners and the bus are told. The view's
            // selected flag is not cleared directly in this branch.
            if (v.isSelected()) {
                notifySelected(null);
                EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
            } else {
                // The order matters: the view is stored and flagged before onSelected runs, so the
                // subclass can read selectedView. The bus event is posted asynchronously and
                // carries selectionController as its payload.
                selectedView = v;
                selectedView.setSelected(true);
                onSelected(v);
                notifySelected(selectedView);
                EventBus.postAsync(EventBus.EventType.UNIT_SELECTED, selectionController);
            }
        }

        /**
         * Subclasses decide what selectionController holds for the clicked view. It runs after
         * selectedView is set and before listeners are notified.
         */
        public abstract void onSelected(View view);
    }

    /**
     * Both indices are written through the static setters below; dropIndex is volatile, so a write
     * made on one thread is visible to readers on another.
     */
    public int dragIndex = 0;
    public volatile int dropIndex = 0;
    /**
     * A fixed pool of two threads; release calls shutdownNow on it, and after that the pool
     * accepts no new tasks.
     */
    public final ExecutorService workerPool = Executors.newFixedThreadPool(2);
    /**
     * The currently selected child of the track, either a clip view or an effect badge view, or
     * null when nothing is selected.
     */
    public View selectedView = null;
    /**
     * Both subscribers are final fields so that the same instances are passed to EventBus.register
     * in the constructor and to unregister in release.
     */
    public final EventBus.Subscriber unitSelectListener = new UnitChangeCallback(this, EventBus.EventType.UNIT_SELECTED);
    public final EventBus.Subscriber unitDeselectListener = new PaneCallback(this, EventBus.EventType.UNIT_UN_SELECTED);
    /**
     * Holds the selected view and its data; getState returns it only while its data is non-null.
     */
    public final ItemBase selectionController = new FxAdjustableSelectionPolicy(this);

    /**
     * Clip and skin-smooth views get itemClickListener, while fx badge views get fxClickListener
     * (see applyFxEffects).
     */
    public final View.OnClickListener itemClickListener = new ItemClickListener(this);
    public final View.OnClickListener fxClickListener = new FxClipSelectListener(this);

    /**
     * The base class gets the track name "pip" and the trim icon. Bus subscription and the content
     * layout listener are set up only after the base constructor has run.
     */
    public PipTimelineController(EditorActivity activity, EditorPanel session, int originalHeight, ZoomController controller, View timeline) {
        super(activity, session, "pip", originalHeight, controller, timeline, R.drawable.icon_btn_trim_title);
        registerUnitListeners();
        contentLayout.addOnLayoutChangeListener(new TrackLayoutListener(this));
    }

    /**
     * Static accessors take the controller as an argument and read or write its selection and drag
     * fields; each setter returns the value it assigned.
     */
    public static View getSelectedView(PipTimelineController host) {
        return host.selectedView;
    }

    public static boolean isSelectionTarget(PipTimelineController host, View view) {
        return host.isSelectionTarget(view);
    }

    public static void refreshUnit(PipTimelineController host, View view) {
        host.refreshUnit(view);
    }

    public static View setSelectedView(PipTimelineController host, View view) {
        return host.selectedView = view;
    }

    public static ItemBase getSelectionController(PipTimelineController host) {
        return host.selectionController;
    }

    public static int setDragIndex(PipTimelineController host, int index) {
        return host.dragIndex = index;
    }

    public static int setDropIndex(PipTimelineController host, int index) {
        return host.dropIndex = index;
    }

    @Override
    public void bindView(View view) {
        // Chooses the binding by clip kind: special items get title text, composite video,
        // composite picture and overlay items get a thumbnail, and composite items with PIP get a
        // canvas background color. A clip matching none of these leaves the view unchanged.
        if (view == null) {
            return;
        }
        MediaClip clip = TimelineTrack.getUnit(view);
        if (MediaTypeChecks.isSpecialItem(clip)) {
            bindTitle(view, clip);
        } else if (MediaTypeChecks.isCompositeVideo(clip) || MediaTypeChecks.isCompositePicture(clip)) {
            bindThumbnail(view, clip);
        } else if (MediaTypeChecks.isOverlayItem(clip)) {
            bindThumbnail(view, clip);
        } else if (MediaTypeChecks.isCompositeWithPip(clip)) {
            applyUnitColor(view, clip);
        }
    }

    @Override
    public void release() {
        // Order: the base class releases first, then the bus subscribers are removed so no more
        // events arrive, and finally shutdownNow interrupts running pool tasks and drops queued
        // ones.
        super.release();
        unregisterUnitListeners();
        workerPool.shutdownNow();
    }

    public final boolean isSelectionTarget(View view) {
        // A TLTxEffectView counts as the target when either it or its twin is selected, so a click
        // on either half of the pair acts on the same selection.
        if (view instanceof TLTxEffectView) {
            return view == selectedView || ((TLTxEffectView) view).getTwin() == selectedView;
        } else {
            return view == selectedView;
        }
    }

    /**
     * Only MediaClip2 clips carry fx effects. An fx array of length 0 removes the badge, while any
     * other value goes to applyFxEffects. For example, an array of two effects shows one badge
     * whose icon comes from the first effect, and a null array makes applyFxEffects return without
     * changes.
     */
    public final void refreshEffects(View view) {
        MediaClip clip = TimelineTrack.getUnit(view);
        if (clip == null) {
            return;
        }
        if (clip instanceof MediaClip2) {
            MediaClip2 item = (MediaClip2) clip;
            if (item == null || (item.getFxArray() != null && item.getFxArray().length == 0)) {
                removeFxEffect(view);
            } else {
                applyFxEffects(view, item.getFxArray());
            }
        }
    }

    /**
     * Clearing the selection here keeps selectedView from pointing at a detached view. The layout
     * listener is removed from the parent so it stops positioning a view that is gone.
     */
    public final void removeFxEffect(View view) {
        // The badge is found by its fixed id, and applyFxEffects reuses an existing badge, so a
        // clip view has at most one badge created by this class.
        View effectView = view.findViewById(R.id.fx_effect);
        if (effectView != null) {
            ((ViewGroup) view).removeView(effectView);
            if (effectView == selectedView) {
                clearSelection();
            }
            // The cast holds for views created by applyFxEffects, which inflates
            // material_item_fx_effect and gives it this id.
            TLFxEffectView fxView = (TLFxEffectView) effectView;
            View.OnLayoutChangeListener listener = fxView.getLayoutChangeListener();
            if (listener != null) {
                view.removeOnLayoutChangeListener(listener);
                // Besides removing the listener from the parent, the badge drops its own reference
                // to that listener.
                fxView.detachLayoutListener();
            }
        }
    }

    @Override
    public MediaClip createUnit(LibraryUnit data, long timeUs, long durationUs) {
        // The instanceof checks run in order, and the order matters. A downloaded StickerItem with
        // pip type 4 becomes a ParticleClip before the general downloaded-sticker branch can see
        // it. Items failing their flag check, such as a video that is not installed, a photo
        // without pip or a color that is not built in, fall through and give null.
        MediaClip clip = null;
        if (data instanceof ParticleUnit) {
            ParticleUnit item = (ParticleUnit) data;
            // The media path is folder plus the platform separator plus file name; for example,
            // folder "/a" and file "b.dat" give "/a/b.dat" on Android.
            clip = new ParticleClip(item.getTitleTemplatePath(), item.getFolder() + File.separator + item.getFileName(), item.getResourceName());
        } else if (data instanceof StickerItem && ((StickerItem) data).isStickerDownloaded() && ((StickerItem) data).getPipType() == 4) {
            StickerItem item = (StickerItem) data;
            clip = new ParticleClip(item.getTitleTemplatePath(), item.getStickerDirectory() + File.separator + item.getFileName(), item.getName());
        } else if (data instanceof TitleItem) {
            ResourceItem item = (TitleItem) data;
            TextClip clip1 = new TextClip(item.category, item.itemName, item.getSource());
            // Title, photo, color and sticker clips get an original duration of -1, while video
            // clips get the item's own duration.
            clip1.setOriginalDuration(-1L);
            // Name, path and typeface all come from the same default FontItem, so the three font
            // fields of a new title agree with each other.
            FontManager.FontItem typeface = FontManager.getDefaultFont();
            clip1.setFontName(typeface.name);
            clip1.setFontPath(typeface.path);
            clip1.setTypeface(typeface.typeface);
            clip1.setGlfxEffect(item.getSource());
            clip = clip1;
        } else if (data instanceof VideoItem && ((VideoItem) data).installed) {
            VideoItem item = (VideoItem) data;
            MediaClip2 clip2 = new MediaClip2(item.getThumbnailName(), item.getSubtitle(), item.getWidth(), item.getHeight(), item.getRotation(), item.isSelected());
            clip2.setOriginalDuration(item.getDuration());
            clip = clip2;
        } else if (data instanceof PhotoUnit && ((PhotoUnit) data).pip) {
            PhotoUnit item = (PhotoUnit) data;
            MediaClip2 clip2 = new MediaClip2(item.getThumbnailName(), item.getSubtitle(), item.getWidth(), item.getHeight(), item.getKind());
            clip2.setOriginalDuration(-1L);
            clip = clip2;
        } else if (data instanceof ColorItem && ((ColorItem) data).builtIn) {
            ColorItem item = (ColorItem) data;
            MediaClip2 clip2 = new MediaClip2();
            // A color item with null settings leaves the clip's canvas null, and applyUnitColor
            // then shows the highlight drawable for it.
            clip2.setCanvas(item.getSettings() != null ? item.getSettings().copy() : null);
            clip2.setOriginalDuration(-1L);
            clip = clip2;
        } else if (data instanceof StickerItem2) {
            StickerItem2 item2 = (StickerItem2) data;
            String path2 = item2.getFolderPath() + File.separator + item2.getName();
            float scale2 = item2.getScale();
            float offset2 = item2.getOffset();
            // The path is built as folder path, separator and name, and the remaining constructor
            // arguments come straight from the item getters.
            MediaClip2 clip3 = new MediaClip2(path2, item2.getMimeType(), item2.getSortOrder(), item2.getKind(), item2.getRevision(), item2.getWidthRatio(), item2.getHeightRatio(), scale2, offset2, item2.getLabel());
            clip3.setOriginalDuration(-1L);
            int fxCount = item2.getItemCount();
            // Frames are added in index order 0..fxCount-1. The animation duration is set only
            // when at least one frame exists, so an item reporting 0 frames leaves both untouched.
            if (fxCount > 0) {
                for (int count = 0; count < fxCount; count++) {
                    clip3.addAnimationImage(item2.getItem(count));
                }
                clip3.setAnimationDurationMs(item2.getAnimationDuration());
            }
            clip = clip3;
        } else if (data instanceof StickerItem && ((StickerItem) data).isStickerDownloaded()) {
            StickerItem item = (StickerItem) data;
            String path = item.getStickerDirectory() + File.separator + item.getFileName();
            float scale = item.getSizeX();
            float offset = item.getSizeY();
            // Same shape as the StickerItem2 branch, but size X and size Y are passed in the two
            // positions that follow the offsets.
            MediaClip2 clip2 = new MediaClip2(path, item.getMimeType(), item.getWidth(), item.getHeight(), item.getRotation(), item.getOffsetX(), item.getOffsetY(), scale, offset, item.getSubtitle());
            clip2.setOriginalDuration(-1L);
            int fxCount = item.getItemCount();
            if (fxCount > 0) {
                for (int count = 0; count < fxCount; count++) {
                    clip2.addAnimationImage(item.getItem(count));
                }
                clip2.setAnimationDurationMs(item.getAnimationDuration());
            }
            clip = clip2;
        }
        // When no branch matched, clip is null and null is returned without touching timing.
        // Otherwise timeUs and durationUs are written unchanged into the in and out times.
        if (clip != null) {
            clip.setInTimeUs(timeUs);
            clip.setOutTimeUs(durationUs);
        }
        return clip;
    }

    @Override
    public void recycle(View view) {
        // Passing true cancels any pending thumbnail task and clears the host background, so a
        // rebind starts a fresh snapshot.
        clearThumbnail(view, true);
    }

    public View.OnClickListener getClickListener() {
        return itemClickListener;
    }

    public final void attachSkinSmooth(View view) {
        // Returns without change if the activity is gone, the view is null or the view has no
        // TrackClip.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view;
        TrackClip trackClip = getTrackClip(parent);
        if (trackClip == null) {
            return;
        }
        // The badge is created only once per clip view and reused on later calls. Only the first
        // call attaches the click listener, the id and the parent layout listener.
        ViewGroup skinSmoothView = (ViewGroup) parent.findViewById(R.id.skin_smooth_effect);
        if (skinSmoothView == null) {
            skinSmoothView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.material_item_skin_smooth_effect, parent, false);
            skinSmoothView.setOnClickListener(itemClickListener);
            skinSmoothView.setId(R.id.skin_smooth_effect);
            // The layout listener is added to the parent before the badge is inserted;
            // removeSkinSmooth takes it off the parent again.
            parent.addOnLayoutChangeListener(((TLSkinSmoothEffectView) skinSmoothView).attachLayoutListener(parent, 0.8f));
            parent.addView(skinSmoothView);
        }
        // The tag is rewritten on every call so the badge always points at the clip view's current
        // TrackClip.
        skinSmoothView.setTag(R.id.timeline_unit, trackClip);

        // The margin is reset to 0 and then shifted past the fx badge so the two badges do not
        // overlap. For example, an fx badge 48 px wide gives a leftMargin of 48.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinSmoothView.getLayoutParams();
        lp.leftMargin = 0;
        View fxEffectView = parent.findViewById(R.id.fx_effect);
        if (fxEffectView != null) {
            int fxWidth = fxEffectView.getWidth();
            // A width of 0 means the fx badge has not been measured yet. In that case the
            // timeline_clip_fx_width dimension is used as the offset, and a global layout listener
            // is added to correct it after layout.
            if (fxWidth > 0) {
                lp.leftMargin += fxWidth;
            } else {
                lp.leftMargin += activity.getResources().getDimensionPixelSize(R.dimen.timeline_clip_fx_width);
                ViewTreeObserver vto = fxEffectView.getViewTreeObserver();
                // Adding a listener to a dead ViewTreeObserver throws, so the listener is added
                // only while the observer is alive.
                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new EffectLayoutListener(this, view, fxEffectView, skinSmoothView));
                }
            }
        }

        // A new layout pass is requested only when the view is not already inside one, so the
        // margin change is picked up without asking for a pass during the running one.
        if (!view.isInLayout()) {
            view.requestLayout();
        }
    }

    public View getSkinSmoothView() {
        // The skin-smooth badge counts as selected only when the controller's data is an
        // EffectWrapper and the selected view is a TLSkinSmoothEffectView; in every other case the
        // result is null.
        ItemBase item = selectionController;
        if (item.getData() instanceof EffectWrapper && selectedView != null &&
                selectedView instanceof TLSkinSmoothEffectView) {
            return selectedView;
        } else {
            return null;
        }
    }

    public void clearSelection() {
        // Performs the same steps as deselecting by a click, plus onAfterSelect, so the view flag
        // and the controller are also reset.
        onAfterSelect();
        notifySelected(null);
        EventBus.postEvent(EventBus.EventType.UNIT_UN_SELECTED);
    }

    @Override
    public TimelineTrack.TrimState createState() {
        // Each call returns a new TrackDragPolicy bound to this controller.
        return new TrackDragPolicy(this);
    }

    /**
     * Clears the view's selected flag and the controller's view and data. It leaves selectedView
     * alone when nothing is selected.
     */
    @Override
    public void onAfterSelect() {
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
        ItemBase item = selectionController;
        if (item != null) {
            item.setView(null);
            selectionController.setData(null);
        }
    }

    public final void recordFxChildren(CommandGroup group, View view) {
        // Only fx badges are recorded; any other view adds nothing to the group.
        if (view instanceof TLFxEffectView) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                return;
            }
            // Builds a list that runs in parallel with the parent's children: slot i holds child i
            // if it is an fx badge, otherwise null. For example, children [thumbnail, fx, skin]
            // give [null, fx, null]. Since the list size equals index on each pass, add(index,
            // ...) appends.
            ArrayList<View> effectArray = new ArrayList<>();
            for (int index = 0; index < parent.getChildCount(); ++index) {
                if (parent.getChildAt(index) instanceof TLFxEffectView) {
                    effectArray.add(index, parent.getChildAt(index));
                } else {
                    effectArray.add(index, null);
                }
            }
            recordFxUnit(group, effectArray);
        }
    }

    @Override
    public boolean isTrackUnit(View view) {
        if (view == null) {
            return false;
        }
        TrackClip trackClip = null;
        if (view.getTag(R.id.timeline_unit) instanceof TrackClip) {
            trackClip = (TrackClip) view.getTag(R.id.timeline_unit);
        } else {
            return false;
        }

        MediaClip clip = trackClip.getTimelineClip();
        return MediaTypeChecks.isSpecialItem(clip) || MediaTypeChecks.isCompositeItem(clip);
    }

    @Override
    public ItemBase getEffectHolder() {
        return selectionController;
    }

    @Override
    public ItemBase getState() {
        // The controller stands in for the track state only while it holds data; otherwise the
        // base class state is used.
        return selectionController.getData() != null ? selectionController : super.getState();
    }

    @Override
    public void refreshEffectView(View view) {
        if (view == null) {
            return;
        }
        MediaClip clip = TimelineTrack.getUnit(view);
        if (MediaTypeChecks.isSpecialItem(clip)) {
            return;
        }
        if (MediaTypeChecks.isCompositeVideo(clip) || MediaTypeChecks.isCompositePicture(clip)) {
            updateThumbnailState(view, clip);
        } else if (!MediaTypeChecks.isOverlayItem(clip)) {
            MediaTypeChecks.isCompositeWithPip(clip);
        }
    }

    public View getFxView() {
        // Same test as getSkinSmoothView, but for a selected fx badge.
        ItemBase item = selectionController;
        if (item.getData() instanceof EffectWrapper && selectedView != null &&
                selectedView instanceof TLFxEffectView) {
            return selectedView;
        } else {
            return null;
        }
    }

    private void registerUnitListeners() {
        EventBus.register(unitSelectListener);
        EventBus.register(unitDeselectListener);
    }

    private void unregisterUnitListeners() {
        EventBus.unregister(unitSelectListener);
        EventBus.unregister(unitDeselectListener);
    }


    @Override
    public void applyEffects(View view) {
        // The fx badge is refreshed before the skin-smooth badge because attachSkinSmooth reads
        // the fx badge's width to place itself; in the other order, a newly added fx badge would
        // not be found yet and the offset would stay 0.
        refreshEffects(view);
        refreshUnit(view);
    }

    public static MediaClip2 getClipFromView(View view) {
        // Returns null for a null view, a missing or invalid TrackClip tag, or a clip that is not
        // a composite item; otherwise the clip is returned as a MediaClip2.
        if (view == null) {
            return null;
        }
        TrackClip trackClip = null;
        trackClip = (TrackClip) view.getTag(R.id.timeline_unit);
        if (trackClip == null || !trackClip.isValid()) {
            return null;
        }
        MediaClip clip = trackClip.getTimelineClip();
        if (clip != null && MediaTypeChecks.isCompositeItem(clip)) {
            return (MediaClip2) clip;
        } else {
            return null;
        }
    }

    public static TextClip getTitleFromView(View view) {
        // Same lookup as getClipFromView, but it accepts only special items and returns them as
        // TextClip.
        if (view == null) {
            return null;
        }
        TrackClip trackClip = null;
        trackClip = (TrackClip) view.getTag(R.id.timeline_unit);
        if (trackClip == null || !trackClip.isValid()) {
            return null;
        }
        MediaClip clip = trackClip.getTimelineClip();
        if (clip != null && MediaTypeChecks.isSpecialItem(clip)) {
            return (TextClip) clip;
        } else {
            return null;
        }
    }

    @Override
    public void bindTitleText(MediaClip clip, TextView textView) {
        // Titles show their text, and video media items show the file name of their path, so
        // "/sdcard/x/clip.mp4" shows "clip.mp4". Both cases stretch the text view to the parent's
        // height. Any other clip leaves the text view untouched.
        if (MediaTypeChecks.isSpecialItem(clip)) {
            textView.setText(((TextClip) clip).getText());
            ViewGroup.LayoutParams lp = textView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setLayoutParams(lp);
            return;
        }

        if (!MediaTypeChecks.isMediaItem(clip) || ((MediaItem) clip).getType() != MediaItem.MediaType.VIDEO) {
            return;
        }

        MediaItem item = (MediaItem) clip;
        textView.setText(new File(item.getPath()).getName());
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setLayoutParams(lp);
    }

    @Override
    public void onViewRemoved(View view) {
        // A removed view gets the title border drawable as its background.
        view.setBackgroundResource(R.drawable.icon_material_item_title_border);
    }

    public static void applyUnitColor(View view, MediaClip clip) {
        // The clip is cast to MediaClip2. A null canvas shows the highlight drawable, and
        // otherwise the canvas background color fills the thumbnail host.
        View thumbHost = view.findViewById(R.id.item_view_thumbnail_host);
        CanvasSettings canvas = ((MediaClip2) clip).getCanvas();
        if (canvas == null) {
            thumbHost.setBackground(HIGHLIGHT_DRAWABLE);
        } else {
            thumbHost.setBackgroundColor(canvas.getBackgroundColor());
        }
    }

    public final void refreshUnit(View view) {
        // Only MediaClip2 clips carry a skin-smooth effect. If the clip has one, the badge is
        // attached or refreshed; if not, any existing badge is removed. Other clip types are left
        // untouched.
        MediaClip clip = TimelineTrack.getUnit(view);
        if (clip == null) {
            return;
        }
        if (clip instanceof MediaClip2) {
            MediaClip2 clip2 = (MediaClip2) clip;
            if (clip2 == null || clip2.getSkinSmoothEffect() == null) {
                removeSkinSmooth(view);
            } else {
                attachSkinSmooth(view);
            }
        }
    }

    public final void removeSkinSmooth(View view) {
        // Mirrors removeFxEffect for the skin-smooth badge. Its selection is cleared if it was
        // selected, and its parent layout listener is detached.
        View skinSmoothView = view.findViewById(R.id.skin_smooth_effect);
        if (skinSmoothView != null) {
            ((ViewGroup) view).removeView(skinSmoothView);
            if (skinSmoothView == selectedView) {
                clearSelection();
            }
            TLSkinSmoothEffectView fxView = (TLSkinSmoothEffectView) skinSmoothView;
            View.OnLayoutChangeListener listener = fxView.getLayoutChangeListener();
            if (listener != null) {
                view.removeOnLayoutChangeListener(listener);
                fxView.detachLayoutListener();
            }
        }
    }

    public static void bindTitle(View view, MediaClip clip) {
        // The clip is cast to TextClip; a view without a title TextView is skipped.
        TextView titleText = (TextView) view.findViewById(R.id.item_view_title);
        String title = ((TextClip) clip).getText();
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void queueAddUnit(CommandGroup group, TimelineTrack.Action action, LibraryUnit data, View target, int x) {
        // Only effect items that are not transitions add anything: a TextClip built from the item
        // is recorded as a style change on the target. The x argument is not read, and
        // recordTitleChange ignores targets that are not titles.
        if (!(data instanceof TransitionItem) && data instanceof EffectItem) {
            EffectItem item = (EffectItem) data;
            recordTitleChange(group, target, new TextClip(item.category, item.itemName, item.getSource()));
        }
    }

    @Override
    public void onUnitInserted(CommandGroup group, TimelineTrack.Action action, View view, int index) {
        // An unselect command is added first for every insert action. A move then logs an
        // analytics event with media_type "title", and a duplicate rebuilds the new view's badges
        // from its clip.
        recordUndo(group);
        switch (action) {
            case ACTION_MOVE: {
                Map<String, String> params = new HashMap<String, String>();
                params.put("media_type", "title");
                FlurryAnalytics.logEventWithParams("edit_timeline_change_order", params);
                break;
            }
            case ACTION_DUPLICATE:
                refreshUnitState(view);
                break;
            default:
                break;
        }
    }

    public final void recordUndo(CommandGroup group) {
        // Each call adds a new CustomizedUnselectedCommand bound to this controller.
        group.add(new CustomizedUnselectedCommand(this));
    }

    @Override
    public void onPrepareUndo(CommandGroup group) {
        // The base class records first, and then the effect badges around the current selection
        // are recorded; with nothing selected, only the base class records.
        super.onPrepareUndo(group);
        if (selectedView != null) {
            recordEffects(group, selectedView);
        }
    }

    @Override
    public void onUnitChanged(CommandGroup group, TimelineTrack.Action action, View view) {
        // Only trims of TLClipView views are logged; other views log nothing.
        if (view instanceof TLClipView) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("media_type", "title");
            FlurryAnalytics.logEventWithParams("edit_trim_media", params);
        }
    }

    public final void refreshUnitState(View view) {
        // Same work as applyEffects, but only for MediaClip2 clips, so other clip kinds keep their
        // views as they are.
        MediaClip clip = getUnit(view);
        if (clip != null && clip instanceof MediaClip2) {
            refreshEffects(view);
            refreshUnit(view);
        }
    }

    public void commitEdit(View view) {
        // Records the fx badges of the view's parent into a new group and commits it at once.
        CommandGroup group = new CommandGroup();
        recordFxChildren(group, view);
        commit(group);
    }

    public final void bindThumbnail(View view, MediaClip clip) {
        // With false, clearThumbnail does only its lookup, so any running snapshot task is kept.
        clearThumbnail(view, false);
        TLClipThumbnailHostView thumbnailHost = (TLClipThumbnailHostView) view.findViewById(R.id.item_view_thumbnail_host);
        // A thumbnail is started only when the host has no background and no children. Setting the
        // empty drawable marks the host as started, so repeated binds return here.
        // clearThumbnail(view, true) resets the background to null and allows a new start.
        if (thumbnailHost.getBackground() == null && thumbnailHost.getChildCount() <= 0) {
            thumbnailHost.setBackground(EMPTY_DRAWABLE);
        } else {
            return;
        }
        if (clip instanceof MediaClip2) {
            MediaClip2 clip2 = (MediaClip2) clip;
            // A MediaClip2 or ParticleClip with no path keeps the empty drawable. A path whose
            // file is missing gets the highlight drawable and no snapshot task.
            if (clip2.getPath() == null) {
                return;
            }
            if (!new File(clip2.getPath()).exists()) {
                if (thumbnailHost.getBackground() == HIGHLIGHT_DRAWABLE) {
                    return;
                }
                thumbnailHost.setBackground(HIGHLIGHT_DRAWABLE);
                return;
            }
        } else if (clip instanceof ParticleClip) {
            ParticleClip clip2 = (ParticleClip) clip;
            if (clip2.getPath() == null) {
                return;
            }
            if (!new File(clip2.getPath()).exists()) {
                if (thumbnailHost.getBackground() == HIGHLIGHT_DRAWABLE) {
                    return;
                }
                thumbnailHost.setBackground(HIGHLIGHT_DRAWABLE);
                return;
            }
        }
        startThumbnailTask(thumbnailHost, clip);
    }

    public final void recordEffects(CommandGroup group, View view) {
        // For a skin-smooth badge, a parallel list of skin-smooth children is built, as in
        // recordFxChildren, and handed to recordLastFxUnit.
        if (view instanceof TLSkinSmoothEffectView) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                return;
            }
            ArrayList<View> effectArray = new ArrayList<>();
            for (int index = 0; index < parent.getChildCount(); ++index) {
                if (parent.getChildAt(index) instanceof TLSkinSmoothEffectView) {
                    effectArray.add(index, parent.getChildAt(index));
                } else {
                    effectArray.add(index, null);
                }
            }
            recordLastFxUnit(group, effectArray);
        } else if (view instanceof TLFxEffectView) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                return;
            }
            // For an fx badge, recordFxChildren is called once for each fx child of the parent.
            for (int index = 0; index < parent.getChildCount(); ++index) {
                View child = parent.getChildAt(index);
                if (child instanceof TLFxEffectView) {
                    recordFxChildren(group, child);
                }
            }
        }
    }

    public final void updateThumbnailState(View view, MediaClip clip) {
        // Switches the host between two states: highlight for a missing source file and normal
        // when the file exists. Each branch returns early when the host is already in the matching
        // state. For example, deleting the file highlights the host and reports the path on the
        // first call, and later calls return at once.
        TLClipThumbnailHostView thumbnailHost = (TLClipThumbnailHostView) view.findViewById(R.id.item_view_thumbnail_host);
        if (clip instanceof MediaClip2) {
            MediaClip2 clip2 = (MediaClip2) clip;
            if (clip2.getPath() == null) {
                return;
            }
            if (!new File(clip2.getPath()).exists()) {
                if (thumbnailHost.getBackground() == HIGHLIGHT_DRAWABLE) {
                    return;
                }
                // Existing thumbnail frames are removed so they are not shown over the highlight;
                // the path is then reported to the activity if it still exists.
                thumbnailHost.clearClipViews();
                thumbnailHost.setBackground(HIGHLIGHT_DRAWABLE);
                EditorActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                activity.onStatus(clip2.getPath());
            } else {
                if (thumbnailHost.getBackground() != HIGHLIGHT_DRAWABLE) {
                    return;
                }
                // When the file is back, the host is reset to the empty drawable and a new
                // snapshot task is started.
                thumbnailHost.setBackground(EMPTY_DRAWABLE);
                startThumbnailTask(thumbnailHost, clip);
            }
        } else if (clip instanceof ParticleClip) {
            ParticleClip clip2 = (ParticleClip) clip;
            if (clip2.getPath() == null) {
                return;
            }
            if (!new File(clip2.getPath()).exists()) {
                if (thumbnailHost.getBackground() == HIGHLIGHT_DRAWABLE) {
                    return;
                }
                thumbnailHost.clearClipViews();
                thumbnailHost.setBackground(HIGHLIGHT_DRAWABLE);
                EditorActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                activity.onStatus(clip2.getPath());
            } else {
                if (thumbnailHost.getBackground() != HIGHLIGHT_DRAWABLE) {
                    return;
                }
                thumbnailHost.setBackground(EMPTY_DRAWABLE);
                startThumbnailTask(thumbnailHost, clip);
            }
        }
    }

    public final void startThumbnailTask(TLClipThumbnailHostView view, MediaClip clip) {
        // Without a session, no task is started and the host keeps its current background.
        EditorPanel session = sessionRef.get();
        if (session == null) {
            return;
        }
        // Snapshots are requested over the clip's range from 0 to its duration, with the arguments
        // 0, 96, low quality and true passed as shown. The returned task is stored under a tag so
        // clearThumbnail can cancel it, and ThumbnailLoadCallback2 receives the results for this
        // host.
        view.setTag(R.id.timeline_unit_visualizer_task,
                session.getRenderQueue().snapshotWithRange(clip, 0L, 0L, clip.getDurationUs(),
                        96, FrameSnapshotter.QualityLevel.LOW, true, new ThumbnailLoadCallback2(this, view)));
    }

    public final void clearThumbnail(View view, boolean clear) {
        View clipView = view.findViewById(R.id.item_view_thumbnail_host);
        if (clipView == null) {
            return;
        }

        // With clear set, the stored task is cancelled with interruption and its tag removed. The
        // background is reset to null so the next bindThumbnail treats the host as empty. When no
        // task is stored, the method returns before touching the background.
        if (clear) {
            Future task = (Future) clipView.getTag(R.id.timeline_unit_visualizer_task);
            if (task == null) {
                return;
            }
            task.cancel(true);
            clipView.setTag(R.id.timeline_unit_visualizer_task, null);
            clipView.setBackground(null);
        }
    }

    public final void recordEffect(CommandGroup group, View view, Effect effect) {
    }

    public void applyEffect(View view, EffectWrapper wrapper, float strength) {
        // Sets the blending effect directly on the clip, without a command, then redraws only that
        // child (range index..index) and its trim referrer. Views that are not composite clips are
        // ignored.
        MediaClip2 clip = getClipFromView(view);
        if (clip == null) {
            return;
        }

        clip.setBlendingEffect(wrapper);
        int index = contentLayout.indexOfChild(view);
        refreshRange(index, index);
        refreshTrimReferrer(view);
    }

    public void addUnit(LibraryUnit data, View target, long duration) {
        // The duration is narrowed to int and passed as x; the group is committed even when
        // queueAddUnit added nothing.
        CommandGroup group = new CommandGroup();
        queueAddUnit(group, TimelineTrack.Action.ACTION_ADD, data, target, (int) duration);
        commit(group);
    }

    public void applyEffectChange(View target, EffectWrapper effect, float strength, ClipTransform canvasTrans, EffectWrapper oldEffect, float oldStrength) {
        // Non-composite targets are rejected before a group is created, so nothing is committed
        // for them.
        if (getClipFromView(target) == null) {
            return;
        }

        CommandGroup group = new CommandGroup();
        recordEffectChange(group, target, effect, strength, canvasTrans, oldEffect, oldStrength);
        commit(group);
    }

    public final void recordEffectChange(CommandGroup group, View target, EffectWrapper effect, float strength, ClipTransform canvasTrans, EffectWrapper oldEffect, float oldStrength) {
        TrackClip trackClip = getTrackClip(target);
        if (trackClip == null) {
            return;
        }

        MediaClip2 state = getClipFromView(target);
        if (state == null) {
            return;
        }

        // A command is needed when either effect is non-null and the pair (effect, strength)
        // differs from the old pair. For example, both null gives no change; A at 0.5 after A at
        // 0.5 gives no change; A at 0.7 after A at 0.5, null after A, or A after B each count as a
        // change.
        boolean isChanged = (effect != null || oldEffect != null) && !(effect != null && effect.equals(oldEffect) && strength == oldStrength);
        if (!isChanged) {
            return;
        }
        UpdateTimelineClipBlendingCommand command = new UpdateTimelineClipBlendingCommand(
                this, isChanged, target, oldEffect, oldStrength, effect, strength, state, canvasTrans);
        group.add(command);
    }

    // Records the removal of the skin smooth effect for the last effect view in the list.
    public final void recordLastFxUnit(CommandGroup group, ArrayList<View> effectArray) {
        // The scan runs from the end, so in [null, fx, null] index 1 is picked; an empty or
        // all-null list returns without adding a command.
        int lastEffectIndex = -1;
        for (int index = effectArray.size() - 1; index >= 0; --index) {
            if (effectArray.get(index) != null) {
                lastEffectIndex = index;
                break;
            }
        }
        if (lastEffectIndex == -1) {
            return;
        }
        // The command is built only when the chosen badge has a valid TrackClip tag with a clip
        // and is still attached to a parent. It receives the whole parallel list along with that
        // parent.
        TrackClip effectClip = (TrackClip) effectArray.get(lastEffectIndex).getTag(R.id.timeline_unit);
        if (effectClip == null || !effectClip.isValid()) {
            return;
        }
        MediaClip clip = effectClip.getTimelineClip();
        if (clip == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) effectArray.get(lastEffectIndex).getParent();
        if (parent == null) {
            return;
        }
        DeleteSkinSmoothViewCommand command = new DeleteSkinSmoothViewCommand(this, clip, parent, effectArray);
        group.add(command);
    }

    // Records the removal of the fx effect for the last effect view in the list.
    public final void recordFxUnit(CommandGroup group, ArrayList<View> effectArray) {
        // Same selection rule as recordLastFxUnit: the last non-null slot is used, and a list with
        // no badge adds nothing.
        int lastEffectIndex = -1;
        for (int index = effectArray.size() - 1; index >= 0; --index) {
            if (effectArray.get(index) != null) {
                lastEffectIndex = index;
                break;
            }
        }
        if (lastEffectIndex == -1) {
            return;
        }
        TrackClip effectClip = (TrackClip) effectArray.get(lastEffectIndex).getTag(R.id.timeline_unit);
        if (effectClip == null || !effectClip.isValid()) {
            return;
        }
        MediaClip2 clip = (MediaClip2) effectClip.getTimelineClip();
        if (clip == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) effectArray.get(lastEffectIndex).getParent();
        if (parent == null) {
            return;
        }
        // Besides the clip and the parallel list, the command receives the result of
        // CloneUtil.cloneClip for the same clip, cast to MediaClip2.
        DeleteFxViewCommand command = new DeleteFxViewCommand(this, clip, effectArray, parent,
                (MediaClip2) CloneUtil.cloneClip(effectClip.getTimelineClip()));
        group.add(command);
    }

    public static void copyTitleStyle(TextClip target, TextClip source) {
        // A null target or source returns without changes. Placement is copied only when the
        // source has one, so a null source placement leaves the target's placement as it was.
        if (target == null || source == null) {
            return;
        }

        target.setText(source.getText());
        target.setFontName(source.getFontName());
        target.setFontPath(source.getFontPath());
        target.setTypeface(source.getTypeface());
        target.setNormFontSize(source.getNormFontSize());
        target.setFontColor(source.getFontColor());
        target.setBorderColor(source.getBorderColor());
        target.setShadowColor(source.getShadowColor());
        target.setBorderWidth(source.getBorderWidth());
        target.setShadowDistance(source.getShadowDistance());
        target.setTextAlignment(source.getTextAlignment());
        target.setFontStyle(source.getFontStyle());
        target.setOpacity(source.getOpacity());
        target.setFaceOpacity(source.getFaceOpacity());
        target.setBorderOpacity(source.getBorderOpacity());
        target.setBorderEnabled(source.isBorderEnabled());
        target.setFaceEnabled(source.isFaceEnabled());
        target.setShadowEnabled(source.isShadowEnabled());
        target.setShadowFilled(source.isShadowFilled());
        target.setGlfxEffect(source.getGlfxEffect());
        target.setShadowOpacity(source.getShadowOpacity());
        TextClip.Placement placement = source.getCoordinates();
        if (placement != null) {
            target.setCoordinates(
                    placement.x, placement.y, placement.width, placement.height,
                    placement.horizontalAlign, placement.verticalAlign, placement.rotateAngle);
        }
    }

    public boolean applyTitleChange(CommandGroup group, View view, TextClip clip) {
        // Returns false for a view that is not a title, for a null clip, or when the styles match.
        // Otherwise it hands off to recordTitleChange and returns true.
        TextClip oldClip = getTitleFromView(view);
        if (oldClip == null || clip == null) {
            return false;
        } else if (isSameTitleStyle(oldClip, clip)) {
            return false;
        } else {
            recordTitleChange(group, view, clip);
            return true;
        }
    }

    public final void recordTitleChange(CommandGroup group, View view, TextClip clip) {
        // The command gets a new TextClip cloned from the current clip, with the given clip's text
        // and style copied onto it. Because copyTitleStyle copies no timing, the new clip keeps
        // the old clip's timing while taking the new look.
        TrackClip trackClip = getTrackClip(view);
        if (trackClip == null) {
            return;
        }

        MediaClip oldClip = trackClip.getTimelineClip();
        if (!MediaTypeChecks.isSpecialItem(oldClip)) {
            return;
        }

        // Styling a clone instead of the passed clip leaves the clip on the track unchanged until
        // the command runs.
        TextClip newClip = (TextClip) CloneUtil.cloneClip(oldClip);
        copyTitleStyle(newClip, clip);
        UpdateClipEffectCommand command = new UpdateClipEffectCommand(this, trackClip, newClip, view, oldClip);
        group.add(command);
    }

    public static boolean isSameTitleStyle(TextClip one, TextClip other) {
        String text1 = one.getText();
        String fontName1 = one.getFontName();
        String fontPath1 = one.getFontPath();
        Typeface typeface1 = one.getTypeface();
        float size1 = one.getNormFontSize();
        int color1 = one.getFontColor();
        int color2 = one.getBorderColor();
        int color3 = one.getShadowColor();
        float borderWidth1 = one.getBorderWidth();
        int shadowDistance1 = one.getShadowDistance();
        int alignment1 = one.getTextAlignment();
        int fontStyle1 = one.getFontStyle();
        float opacity1 = one.getOpacity();
        float faceOpacity1 = one.getFaceOpacity();
        float borderOpacity1 = one.getBorderOpacity();
        float shadowOpacity1 = one.getShadowOpacity();
        boolean borderEnabled1 = one.isBorderEnabled();
        boolean faceEnabled1 = one.isFaceEnabled();
        boolean shadowEnabled1 = one.isShadowEnabled();
        boolean shadowFilled1 = one.isShadowFilled();
        Effect glfx1 = one.getGlfxEffect();
        TextClip.Placement placement1 = one.getCoordinates();

        String text2 = other.getText();
        String fontName2 = other.getFontName();
        String fontPath2 = other.getFontPath();
        Typeface typeface2 = other.getTypeface();
        float size2 = other.getNormFontSize();
        int color4 = other.getFontColor();
        int color5 = other.getBorderColor();
        int color6 = other.getShadowColor();
        float borderWidth2 = other.getBorderWidth();
        int shadowDistance2 = other.getShadowDistance();
        int alignment2 = other.getTextAlignment();
        int fontStyle2 = other.getFontStyle();
        float opacity2 = other.getOpacity();
        float faceOpacity2 = other.getFaceOpacity();
        float borderOpacity2 = other.getBorderOpacity();
        float shadowOpacity2 = other.getShadowOpacity();
        boolean borderEnabled2 = other.isBorderEnabled();
        boolean faceEnabled2 = other.isFaceEnabled();
        boolean shadowEnabled2 = other.isShadowEnabled();
        boolean shadowFilled2 = other.isShadowFilled();
        Effect glfx2 = other.getGlfxEffect();
        TextClip.Placement placement2 = other.getCoordinates();

        // Every field must match exactly, with floats compared with !=. A null typeface, glfx
        // effect or placement on either side counts as a difference, so two titles that both lack
        // a placement are never equal. Effects are compared by name only.
        if (text2.compareTo(text1) != 0) {
            return false;
        }
        if (fontName2.compareTo(fontName1) != 0) {
            return false;
        }
        if (fontPath2.compareTo(fontPath1) != 0) {
            return false;
        }
        if (typeface2 == null || typeface1 == null) {
            return false;
        }
        if (!typeface2.equals(typeface1)) {
            return false;
        }
        if (size2 != size1) {
            return false;
        }
        if (color4 != color1) {
            return false;
        }
        if (color5 != color2) {
            return false;
        }
        if (color6 != color3) {
            return false;
        }
        if (borderWidth2 != borderWidth1) {
            return false;
        }
        if (shadowDistance2 != shadowDistance1) {
            return false;
        }
        if (alignment2 != alignment1) {
            return false;
        }
        if (fontStyle2 != fontStyle1) {
            return false;
        }
        if (opacity2 != opacity1) {
            return false;
        }
        if (faceOpacity2 != faceOpacity1) {
            return false;
        }
        if (borderOpacity2 != borderOpacity1) {
            return false;
        }
        if (shadowOpacity2 != shadowOpacity1) {
            return false;
        }
        if (borderEnabled2 != borderEnabled1) {
            return false;
        }
        if (faceEnabled2 != faceEnabled1) {
            return false;
        }
        if (shadowEnabled2 != shadowEnabled1) {
            return false;
        }
        if (shadowFilled2 != shadowFilled1) {
            return false;
        }
        if (glfx2 == null || glfx1 == null) {
            return false;
        }
        if (glfx2.getName().compareTo(glfx1.getName()) != 0) {
            return false;
        }
        if (placement2 == null || placement1 == null) {
            return false;
        }
        if (placement2.x != placement1.x) {
            return false;
        }
        if (placement2.y != placement1.y) {
            return false;
        }
        if (placement2.width != placement1.width) {
            return false;
        }
        if (placement2.height != placement1.height) {
            return false;
        }
        if (placement2.horizontalAlign != placement1.horizontalAlign) {
            return false;
        }
        if (placement2.verticalAlign != placement1.verticalAlign) {
            return false;
        }
        if (placement2.rotateAngle != placement1.rotateAngle) {
            return false;
        }
        return true;
    }

    public final void applyFxEffects(View view, EffectWrapper[] effects) {
        // Returns without change if the activity is gone, the view is null or it has no TrackClip;
        // a null or empty effects array also changes nothing.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view;
        TrackClip trackClip = getTrackClip(parent);
        if (trackClip == null) {
            return;
        }

        if (effects != null && effects.length != 0) {
            ViewGroup effectView = (ViewGroup) parent.findViewById(R.id.fx_effect);
            // The badge is built only on first use. Its icon comes from the first effect at that
            // moment, and later calls with a different first effect reuse the badge without
            // changing the icon.
            if (effectView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                effectView = (ViewGroup) inflater.inflate(R.layout.material_item_fx_effect, parent, false);
                effectView.setOnClickListener(fxClickListener);
                effectView.setId(R.id.fx_effect);
                // As with the skin-smooth badge, the parent gets a layout listener with factor
                // 0.8f, which removeFxEffect takes off again.
                parent.addOnLayoutChangeListener(((TLFxEffectView) effectView).attachLayoutListener(parent, 0.8f));
                parent.addView(effectView);
                ImageView iconView = (ImageView) effectView.findViewById(R.id.fx_effect_thumbnail);
                // The thumbnail image view is inflated and added only when the badge layout does
                // not already contain one.
                if (iconView == null) {
                    iconView = (ImageView) inflater.inflate(R.layout.material_item_thumbnail, effectView, false);
                    effectView.addView(iconView);
                    iconView.setId(R.id.fx_effect_thumbnail);
                }
                iconView.setImageDrawable(effects[0].effect.getThumbnailDrawable());
            }
            // The tag is refreshed on every call so the badge resolves to the current TrackClip,
            // which recordFxUnit reads.
            effectView.setTag(R.id.timeline_unit, trackClip);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) effectView.getLayoutParams();
            // The fx badge always sits at margin 0, and attachSkinSmooth places the skin-smooth
            // badge after it.
            lp.leftMargin = 0;

            if (!view.isInLayout()) {
                view.requestLayout();
            }
        }
    }
}
