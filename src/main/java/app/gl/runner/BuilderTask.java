package app.gl.runner;

/**
 * Creates the runner's EGL surface on its GL thread, where the context becomes current.
 */
public class BuilderTask implements Runnable {
    public final GlRunner runner;
    public final EglSurface.Builder builder;

    public BuilderTask(GlRunner runner, EglSurface.Builder builder) {
        this.runner = runner;
        this.builder = builder;
    }

    @Override
    public void run() {
        runner.surface = builder.build();
    }
}
