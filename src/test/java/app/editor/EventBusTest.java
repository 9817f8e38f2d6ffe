package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Before
    public void stopTheBus() {
        // The bus is process-wide: an editor of an earlier test may still hold it.
        while (EventBus.refCount.get() > 0) {
            EventBus.release();
        }
    }

    @Test
    public void subscribersOfATypeGetItsEventsUntilTheLastUserReleasesTheBus() throws Exception {
        List<Object> undos = new CopyOnWriteArrayList<>();
        List<Object> saves = new CopyOnWriteArrayList<>();
        CountDownLatch posted = new CountDownLatch(1);
        EventBus.acquire(); // the editor
        EventBus.acquire(); // a second user
        EventBus.register(EventBus.newSubscriber(EventBus.EventType.ACTION_UNDO, undos::add));
        EventBus.register(EventBus.newSubscriber(EventBus.EventType.ACTION_SAVE_PROJECT_SILENTLY, args -> {
            saves.add(Thread.currentThread().getName());
            posted.countDown();
        }));

        EventBus.dispatch(EventBus.EventType.ACTION_UNDO, "now");
        assertEquals("[now]", undos.toString());
        assertTrue(saves.isEmpty());

        // A posted event runs later on the bus's own thread.
        EventBus.postEvent(EventBus.EventType.ACTION_SAVE_PROJECT_SILENTLY);
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertEquals("[MC-handler]", saves.toString());

        EventBus.release();
        EventBus.dispatch(EventBus.EventType.ACTION_UNDO, "still");
        assertEquals("[now, still]", undos.toString());

        // Once the last user releases it, events reach nobody and registering is a no-op.
        EventBus.release();
        EventBus.dispatch(EventBus.EventType.ACTION_UNDO, "gone");
        EventBus.register(EventBus.newSubscriber(EventBus.EventType.ACTION_UNDO, undos::add));
        assertEquals("[now, still]", undos.toString());
    }
}
