/*
 * Async callback that continues an import once an earlier step finishes. On completion it
 * dispatches ACTION_UPGRADE_TO_FULL, then asks the controller's clip handler to resolve the import
 * of the library item on the track with the given resolution, passing nextTask on so it gets the
 * final result. On error it only reports a null error to nextTask, and the import is not resolved.
 */
package app.editor.preview2;

import app.diagnostics.AsyncCallback;
import app.editor.EventBus;
import app.editor.items.LibraryUnit;
import app.clip.fx.TimelineTrack;
import app.timeline.TimelineEditor;

public class UpgradeSubscriber extends AsyncCallback {
    public final UnitHandler controller;
    public final LibraryUnit item;
    public final TimelineTrack provider;
    public final TimelineEditor.PipResolution config;
    public final app.diagnostics.AsyncCallback nextTask;

    public UpgradeSubscriber(UnitHandler controller, LibraryUnit item, TimelineTrack provider, TimelineEditor.PipResolution config, app.diagnostics.AsyncCallback nextTask) {
        this.controller = controller;
        this.item = item;
        this.provider = provider;
        this.config = config;
        this.nextTask = nextTask;
    }

    @Override
    public void onComplete(Object object) {
        EventBus.dispatchNow(EventBus.EventType.ACTION_UPGRADE_TO_FULL);
        UnitHandler.getClipHandler(controller).resolveImport(item, provider, config, nextTask);
    }

    @Override
    public void onError(Object object) {
        nextTask.notifyErrorWithNull();
    }
}
