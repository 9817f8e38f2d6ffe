package glfx.param;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Media inputs for the cuts of the playing segments. Returned OES textures are kept for reuse up
 * to the pool's capacity; the others, and bitmap textures, are freed on return.
 */
public class OesTexturePool {

    public final int capacity;
    public final LinkedList<OesTexture> free = new LinkedList<>();
    public final List<OesTexture> all = new ArrayList<>();

    public OesTexturePool(int capacity) {
        this.capacity = capacity;
    }

    public synchronized OesTexture acquire() {
        OesTexture texture = free.poll();
        if (texture == null) {
            texture = new OesTexture();
            all.add(texture);
        }
        return texture;
    }

    public synchronized FboTexture createFboHandler() {
        FboTexture texture = new FboTexture();
        all.add(texture);
        return texture;
    }

    /** GL thread: takes a texture back from a released cut. */
    public synchronized void add(OesTexture texture) {
        if (texture == null || free.contains(texture)) {
            return;
        }
        if (texture instanceof FboTexture || free.size() >= capacity) {
            texture.release();
            all.remove(texture);
        } else {
            free.add(texture);
        }
    }

    /** GL thread: frees every texture, when the renderer ends. */
    public synchronized void releaseGL() {
        for (OesTexture texture : all) {
            texture.release();
        }
        all.clear();
        free.clear();
    }
}
