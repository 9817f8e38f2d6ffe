/*
 * Runs an AudioRenderer on an audio-priority background thread, passing any Throwable to
 * ErrorHandler. Afterwards it releases and clears the worker's second renderer if present, then
 * reports the request code to the render target and finishes it, even after an error.
 */
package app.audio.render;

import android.os.Process;

import app.media.render.ErrorHandler;

/**
 * The actual rendering task in background.
 */
public class AudioWorkerTask implements Runnable {
    public final AudioRenderer worker;

    public AudioWorkerTask(AudioRenderer worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        // Without a thread id this raises the priority of the calling thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        try {
            AudioRenderer.runWorker(worker);
        } catch (Throwable throwable) {
            ErrorHandler.handleThrowable(throwable);
        } finally {
            // Release the renderer and notify the target that the task has ended.
            if (null != AudioRenderer.getRenderer2(worker)) {
                AudioRenderer.getRenderer2(worker).release();
                AudioRenderer.setRenderer2(worker, null);
            }

            AudioRenderer.getRenderTarget(worker).onTaskDone(AudioRenderer.getRequestCode(worker));
            AudioRenderer.getRenderTarget(worker).finish();
        }
    }
}
