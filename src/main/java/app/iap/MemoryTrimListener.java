/*
 * Registers for memory callbacks through its base class and forwards each trim level to the given
 * TrimmableLruCache.
 */
package app.iap;

public class MemoryTrimListener extends MemoryAwareComponent {

    public final TrimmableLruCache trimmer;

    public MemoryTrimListener(TrimmableLruCache trimmer) {
        super();
        this.trimmer = trimmer;
    }

    @Override
    public void onTrimMemory(int i) {
        trimmer.onTrimMemory(i);
    }
}
