/*
 * Holds a name, a start time taken at construction, and an interval of 1000000000 ns (one second);
 * sink starts as the no-op nullSink.
 */
package app.util.graphics;

// 默认使用空实现的 Sink。
public class Tracer {
    public long startNanos = System.nanoTime();
    public long intervalNanos = 1000000000L;
    public final String name;
    public final Sink nullSink;
    public Sink sink;

    public Tracer(String name) {
        this.name = name;
        this.nullSink = new NullSink();
        this.sink = nullSink;
    }

    private class NullSink implements Tracer.Sink {
    }

    public interface Sink {
    }
}
