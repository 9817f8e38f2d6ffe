package app.clip.fx;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ViewSelectCallback extends EventBus.Subscriber {
    public final VpTrack controller;

    public ViewSelectCallback(VpTrack controller, EventBus.EventType eventType) {
        super(eventType);

        this.controller = controller;
    }

    @Override
    public void onEvent(Object object) {
        // The event payload is passed on as the clip view that gets the stabilizer marker.
        // ViewSelectRunnable drops payloads that are not Views.
        App.runOnMainThread(new ViewSelectRunnable(this, object));
    }
}
