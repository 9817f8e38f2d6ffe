/*
 * Insert-mode drag handling shared by both track layouts. It sizes the drop border to the dragged
 * library unit, and on drop asks the host to add the unit. Once that completes, it chooses by
 * target view whether to append, fill a blank, place beside a clip, or insert at the start.
 * Subclasses supply only the three placement methods, which differ between gap-allowing and plain
 * tracks.
 */
package app.timeline.dragdrop;

import android.view.DragEvent;
import android.view.View;

import app.clip.fx.TimelineTrack;
import app.editor.items.EffectItem;
import app.editor.items.LibraryUnit;
import app.editor.items.TitleItem;
import app.editor.items.TransitionItem;
import app.editor.preview2.EditorPanel;
import app.iap.ItemUtils;

import com.torletro.powerdirector.DRA140414_02.R;

public abstract class InsertDragHandler extends TimelineDragHandler {
    /**
     * Pixel offset from a dimension resource, subtracted from the pointer x in getDropOffset.
     */
    protected final int insertOffset;

    public InsertDragHandler(EditorPanel timeline, TimelineDragListener.DragCallbacks callbacks, DragHost host) {
        super(timeline, callbacks, host);
        this.insertOffset = overlay.getResources().getDimensionPixelOffset(R.dimen.timeline_drag_insert_offset);
    }

    @Override
    protected void onDragStarted(final View view, DragEvent event) {
        // super runs first because it creates borderView, which is resized below.
        super.onDragStarted(view, event);

        final View localState = (View) event.getLocalState();
        if (localState != null) {
            Object libraryUnit = localState.getTag(R.id.library_unit);
            if (libraryUnit instanceof LibraryUnit) {
                LibraryUnit unit = (LibraryUnit) libraryUnit;
                // Sizing the border to the unit makes getBorderRight the right edge the unit would
                // occupy.
                borderView.getLayoutParams().width = dragCallbacks.widthOf(unit);
            }
        }
    }

    abstract void appendUnit(final LibraryUnit unit, int containerIndex);

    /**
     * Places the unit before or after the given clip view, depending on x.
     */
    abstract void placeUnit(final LibraryUnit unit, final View view, int containerIndex);

    abstract void placeUnitRange(final LibraryUnit unit, final View view, int left, int right);

    void insertAtStart(LibraryUnit unit) {
        if (isEffectOrTransition(unit))
            return;
        insertUnitAt(unit, 0);
    }

    void insertAtEnd(LibraryUnit unit) {
        // Passes the border's left x, not an index, as the second argument.
        appendUnit(unit, getBorderLeft());
    }

    public static boolean isEffectOrTransition(LibraryUnit unit) {
        return unit instanceof EffectItem || unit instanceof TransitionItem;
    }

    void placeAtBorderLeft(final LibraryUnit unit, final View view) {
        placeUnit(unit, view, getBorderLeft());
    }

    void placeAtBorder(final LibraryUnit unit, final View view) {
        placeUnitRange(unit, view, getBorderLeft(), getBorderRight());
    }

    @Override
    protected float getDropOffset(final DragEvent event) {
        return event.getX() - insertOffset;
    }

    @Override
    protected void animateDrop(final View targetView, final View dragSource, Runnable onComplete) {
        // Completion is asynchronous: LibraryDropCallback places the unit, then runs onComplete to
        // reset the drag.
        LibraryUnit activeUnit = (LibraryUnit) dragSource.getTag(R.id.library_unit);
        host.addLibraryUnit(activeUnit, new LibraryDropCallback(this, activeUnit, dragSource, targetView, onComplete));
    }

    static void completeDropOf(InsertDragHandler atom, final View targetView, final View view) {
        atom.completeDrop(targetView, view);
    }

    private void completeDrop(final View targetView, final View sourceView) {
        // A drop_in_timeline tag of false vetoes the drop; a missing tag allows it.
        Boolean flag = (Boolean) sourceView.getTag(R.id.drop_in_timeline);
        if (flag != null && !flag) {
            return;
        }
        if (!isSupportedLibraryUnit(sourceView)) {
            return;
        }
        LibraryUnit unit = (LibraryUnit) sourceView.getTag(R.id.library_unit);
        notifyItemListener(unit, new Object[] {"drag"});

        // Dispatch by target: the container itself means past the last child, a blank is filled
        // between the border edges, a clip places the unit beside it, and the anchor puts it at
        // index 0. The other paths return early for effects and transitions, so only a clip target
        // passes them on, through insertUnitNear.
        if (targetView == container){
            insertAtEnd(unit);
        } else if (TimelineTrack.isBlankView(targetView)) {
            placeAtBorder(unit, targetView);
        } else if (TimelineTrack.isClipView(targetView)) {
            if(isEffectOrTransition(unit))
                dragCallbacks.insertUnitNear(unit, targetView, getBorderLeft());
            else
                placeAtBorderLeft(unit, targetView);
        }else if (targetView == anchorView) {
            insertAtStart(unit);
        }
    }

    private void notifyItemListener(LibraryUnit unit, Object[] context) {
        ItemUtils.ItemListener listener = ItemUtils.asItem(unit);
        if(listener != null) {
            // Title units add their item name after the context entry, giving drag and the name;
            // other units get the context array as is.
            listener.onItemsRemoved(unit instanceof TitleItem
                    ? new Object[] {context[0], ((TitleItem) unit).itemName}
                    : context);
        }
    }

    void insertUnit(LibraryUnit unit) {
        // Passes -1 instead of a container index.
        dragCallbacks.insertUnitAt(unit, -1);
    }

    void insertUnitAt(LibraryUnit unit, int containerIndex) {
        dragCallbacks.insertUnitAt(unit, containerIndex);
    }
}
