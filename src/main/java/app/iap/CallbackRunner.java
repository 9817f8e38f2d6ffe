package app.iap;

// Runs the completion step of a detection callback; posted by DetectionCallback.post()
public class CallbackRunner implements Runnable {

    public final DeviceCapabilityManager.DetectionCallback callback;

    public CallbackRunner(DeviceCapabilityManager.DetectionCallback callback){
        this.callback = callback;
    }

    /**
     * Invoked on the main thread when posted by DetectionCallback.post().
     */
    @Override
    public void run() {
        this.callback.onComplete();
    }
}
