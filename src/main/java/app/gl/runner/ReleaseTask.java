package app.gl.runner;

/**
 * Releases the runner's surface and ends its GL thread; runs on that thread.
 */
public class ReleaseTask implements Runnable {
    public final GlRunner runner;

    public ReleaseTask(GlRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.release();
    }
}
