package app.gl.runner;

/**
 * A GL state change that close() undoes; use with try-with-resources.
 */
public interface ScopedResource extends AutoCloseable {
    @Override
    void close();
}
