/*
 * Adds the library unit behind a tapped item to the editor and chooses the target by the unit's
 * type. The item comes in as an untyped tag and must be an ItemBase whose data is a LibraryUnit.
 * Each matched branch first notifies the unit's item listener with a one-element payload. It then
 * calls the AutoAddHandler method for that type: a track add with a target and flag, the effect or
 * transition adder, or the color adjust. A unit matching none of the types is left alone.
 */
package app.editor.preview2;

import app.iap.ItemBase;
import app.iap.ItemUtils;
import app.editor.items.AudioUnit;
import app.editor.items.ColorItem;
import app.editor.items.ColorPresetItem;
import app.editor.items.EffectItem;
import app.editor.items.LibraryUnit;
import app.editor.items.ParticleUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.SoundClipUnit;
import app.editor.items.StickerItem;
import app.editor.items.StickerItem2;
import app.editor.items.TitleItem;
import app.editor.items.TransitionItem;
import app.editor.items.VideoItem;

public class UnitDispatchTask implements Runnable {
    public final AutoAddHandler handler;
    public final Object tag;

    public UnitDispatchTask(AutoAddHandler handler, Object tag) {
        this.handler = handler;
        this.tag = tag;
    }

    /**
     * Sends the payload through onItemsRemoved to the listener that ItemUtils.asItem returns for
     * the unit; when there is none, the call is skipped.
     */
    public final void invokeUnitAction(LibraryUnit unit, Object[] payload) {
        ItemUtils.ItemListener listener = ItemUtils.asItem(unit);
        if (listener != null) {
            listener.onItemsRemoved(payload);
        }
    }

    @Override
    public void run() {
        // Nothing is added while the handler's busy flag reads true, or when the tag is not an
        // ItemBase, a null tag included.
        if (handler.busy.get() || !(tag instanceof ItemBase)) {
            return;
        }
        ItemBase item = (ItemBase) tag;

        if (!(item.getData() instanceof LibraryUnit)) {
            return;
        }
        LibraryUnit unit = (LibraryUnit) item.getData();
        if (unit instanceof PhotoUnit) {
            invokeUnitAction(unit, new Object[] {""});
            // The pip, installed and builtIn flags decide the target the same way. True adds to
            // the panel with true; false adds to the main video track with false.
            if (((PhotoUnit) unit).pip) {
                AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.panelOf(handler), true);
            } else {
                AutoAddHandler.accessAddToTrack(handler, item, EditorPanel.videoTrackFieldOf(handler.editor), false);
            }
        } else if (unit instanceof StickerItem2) {
            // StickerItem2 is tested before StickerItem, so a unit matching both takes this branch
            // with no download check.
            invokeUnitAction(unit, new Object[] {""});
            AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.panelOf(handler), true);
        } else if (unit instanceof StickerItem && ((StickerItem) unit).isStickerDownloaded()) {
            invokeUnitAction(unit, new Object[] {""});
            AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.panelOf(handler), true);
        } else if (unit instanceof VideoItem) {
            invokeUnitAction(unit, new Object[] {""});
            if (((VideoItem) unit).installed) {
                AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.panelOf(handler), true);
            } else {
                AutoAddHandler.accessAddToTrack(handler, item, EditorPanel.videoTrackFieldOf(handler.editor), false);
            }
        } else if (unit instanceof AudioUnit) {
            invokeUnitAction(unit, new Object[] {""});
            // Audio and sound clip units go to the handler's trackOf target; the panel and
            // video-track targets are never used for them.
            AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.trackOf(handler), true);
        } else if (unit instanceof SoundClipUnit) {
            invokeUnitAction(unit, new Object[] {""});
            AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.trackOf(handler), true);
        } else if (unit instanceof ParticleUnit) {
            invokeUnitAction(unit, new Object[] {""});
            AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.panelOf(handler), true);
        } else if (unit instanceof TitleItem) {
            // Title, effect and transition units pass their itemName as the payload; every other
            // branch passes an empty string.
            invokeUnitAction(unit, new Object[] {((TitleItem) unit).itemName});
            AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.panelOf(handler), true);
        } else if (unit instanceof EffectItem) {
            invokeUnitAction(unit, new Object[] {((EffectItem) unit).itemName});
            // Effects and transitions skip the target and flag choice and go through their own
            // AutoAddHandler adders.
            AutoAddHandler.accessAddEffect(handler, item);
        } else if (unit instanceof TransitionItem) {
            invokeUnitAction(unit, new Object[] {((TransitionItem) unit).itemName});
            AutoAddHandler.accessAddTransition(handler, item);
        } else if (unit instanceof ColorItem) {
            invokeUnitAction(unit, new Object[] {""});
            if (((ColorItem) unit).builtIn) {
                AutoAddHandler.accessAddToTrack(handler, item, AutoAddHandler.panelOf(handler), true);
            } else {
                AutoAddHandler.accessAddToTrack(handler, item, EditorPanel.videoTrackFieldOf(handler.editor), false);
            }
        } else if (unit instanceof ColorPresetItem) {
            invokeUnitAction(unit, new Object[] {""});
            AutoAddHandler.applyColorAdjust(handler, (ColorPresetItem) unit);
        }
    }
}
