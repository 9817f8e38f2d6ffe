/*
 * Tests how GLResourceManager shares and releases render backends, and how a blocking destroy ends
 * on a render thread. Objects made from the same Effect share one backend, and objMap keeps that
 * Effect until its last object is destroyed; only then is the backend released. A parent's
 * sub-objects and single-FB objects are released and detached along with it. The middle test
 * checks that a caller waiting on a destroy returns once the render thread is interrupted, even
 * though the destroy never ran.
 */
package app.gl.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import glfx.param.Effect;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GLResourceManagerTest {

    /** A backend that only counts its releases; built by reflection as an effect class is. */
    public static class CountingBackend extends RenderObjectBase {
        /**
         * Counts release calls, so a test can see that a shared backend is released exactly once,
         * and only with its last object.
         */
        public int released = 0;

        public CountingBackend(Map<String, Object> params) {
            super(params);
        }

        @Override public void init(Map<String, Object> initMap) { }
        @Override public void prepare(Map<String, Object> prepareMap) { }
        @Override public void drawRenderObj(Map<String, Object> drawMap) { }
        @Override public void release() { released++; }
        @Override public int getOutFBTexID() { return -1; }
    }

    private static Effect effect(String name) {
        // Each call builds a new Effect whose backend class is CountingBackend. Different names
        // therefore give separate backends that can each be counted.
        return new Effect(name, "0", "Fx", null, null, null, CountingBackend.class, null, null, null, true);
    }

    @Test
    public void sharedBackendIsReleasedWithItsLastObject() {
        GLResourceManager manager = new GLResourceManager();
        Effect fx = effect("Blur");
        GLRenderObj first = manager.createObj(fx);
        GLRenderObj second = manager.createObj(fx);
        CountingBackend backend = (CountingBackend) first.getBackend();
        assertSame(backend, second.getBackend());

        manager.destroyObj(first);
        // The second object still uses the backend, so it stays unreleased and fx stays in objMap.
        assertEquals(0, backend.released);
        assertTrue(manager.objMap.containsKey(fx));

        manager.destroyObj(second);
        assertEquals(1, backend.released);
        assertTrue(manager.objMap.isEmpty());
    }

    @Test
    public void aWaitingDestroyReturnsWhenTheRenderThreadEndsWithoutRunningIt() throws Exception {
        GLRenderThread gl = new GLRenderThread(null, "gl") { };
        gl.start(); // no window yet: it waits for one
        Thread loader = new Thread(() -> gl.destroyRenderObjects(Arrays.asList(), true));
        loader.setDaemon(true);
        loader.start();
        long until = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s for the destroy request to show up on gl.events, so the interrupt comes
        // while the loader is blocked waiting on it.
        while (gl.events.isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(5);
        }
        gl.interrupt(); // the player stops it, as VideoIterator.stopGLRender does
        loader.join(10_000);
        // The loader must have returned within the 10 s join, even though the queued destroy never
        // ran.
        assertFalse(loader.isAlive());
    }

    @Test
    public void destroyingAParentDestroysAndDetachesItsChildren() {
        GLResourceManager manager = new GLResourceManager();
        GLRenderObj parent = manager.createObj(effect("PInPEffect"));
        GLRenderObj sub = manager.createObj(effect("Sub"));
        GLRenderObj overlay = manager.createObj(effect("Overlay"));
        parent.addSubRenderObj(sub);
        parent.addSingleFbRenderObj(overlay);

        // Only the parent is passed; its sub and overlay objects are released through it.
        manager.destroyList(Arrays.asList(parent));

        assertEquals(1, ((CountingBackend) sub.getBackend()).released);
        assertEquals(1, ((CountingBackend) overlay.getBackend()).released);
        assertEquals(1, ((CountingBackend) parent.getBackend()).released);
        // The children are also detached, so the parent's lists are empty after the destroy.
        assertTrue(parent.getSubObjs().isEmpty());
        assertTrue(parent.getSingleFbObjs().isEmpty());
        assertTrue(manager.objMap.isEmpty());
    }
}
