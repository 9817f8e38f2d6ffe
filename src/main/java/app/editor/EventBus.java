/*
 * Process-wide publish/subscribe hub. Subscribers are grouped by EventType ordinal in a
 * SparseArray. dispatch delivers events synchronously on the caller's thread, while postAsync
 * queues them on a dedicated "MC-handler" HandlerThread. All state is static and reference
 * counted: acquire creates the thread and table on the first call, release tears them down on the
 * last, and in between those calls register, unregister and posting quietly do nothing. Public
 * methods synchronize on the class, and each per-type set is a CopyOnWriteArraySet, so delivery
 * can iterate while others register.
 */
package app.editor;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class EventBus {
    /**
     * Maps an EventType ordinal to the set of its subscribers. It is null while the bus has no
     * users.
     */
    public static SparseArray<Set<Subscriber>> subscribers;
    /**
     * Counts acquire calls not yet matched by release. The thread and table exist only while this
     * count is above zero.
     */
    public static AtomicInteger refCount = new AtomicInteger(0);
    /**
     * Handler on the "MC-handler" thread's looper, used by postAsync. It is null between the last
     * release and the next acquire.
     */
    public static Handler handler;

    // Tears the dispatcher down once the last user has released it.
    public static synchronized void release() {
        // Example: after two acquires the count is 2. The first release drops it to 1 and returns;
        // the second reaches 0 and stops the looper.
        if (refCount.decrementAndGet() > 0) {
            return;
        }
        if (handler != null) {
            // quitSafely, from API 18, lets messages already due run before the looper stops.
            // Older systems use quit, which drops all pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handler.getLooper().quitSafely();
            } else {
                handler.getLooper().quit();
            }
            handler = null;
        }
        if (subscribers != null) {
            subscribers.clear();
            subscribers = null;
        }
    }

    // Starts the dispatcher for the first user only.
    public static synchronized void acquire() {
        // getAndIncrement returns the count before this call, so only the call that finds zero
        // builds the thread. Later calls just add a reference.
        if (refCount.getAndIncrement() > 0) {
            return;
        }
        // Work posted through postAsync runs on this thread at foreground priority, off the main
        // thread.
        HandlerThread thread = new HandlerThread("MC-handler", Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
        subscribers = new SparseArray<>();
    }

    /**
     * Pairs a plain Callback with an event type so it can be registered. The result is not
     * registered here.
     */
    public static Subscriber newSubscriber(EventType eventType, Callback callback) {
        return new ForwardingActionHandler(eventType, callback);
    }

    public static synchronized void registerAll(Subscriber... subscribers) {
        for (Subscriber subscriber : subscribers) {
            register(subscriber);
        }
    }

    public static synchronized void register(Subscriber subscriber) {
        // A subscriber registered before acquire or after the final release is dropped without
        // error and never receives events.
        if (handler == null) {
            return;
        }
        if (subscribers == null) {
            return;
        }
        // A subscriber without a type cannot be filed under an ordinal, so it is rejected with an
        // exception.
        if (subscriber == null || Subscriber.typeOf(subscriber) == null) {
            throw new IllegalArgumentException("Cannot recognize argument!");
        }
        int type = Subscriber.typeOf(subscriber).ordinal();
        Set<Subscriber> handlerSet = subscribers.get(type);
        // The set for a type is created on its first registration. Being a Set, it keeps a single
        // entry for a subscriber registered twice.
        if (handlerSet == null) {
            handlerSet = new CopyOnWriteArraySet<>();
            subscribers.put(type, handlerSet);
        }
        handlerSet.add(subscriber);
    }

    public static synchronized void unregisterAll(Subscriber... subscribers) {
        for (Subscriber subscriber : subscribers) {
            unregister(subscriber);
        }
    }

    public static synchronized void unregister(Subscriber subscriber) {
        if (handler == null) {
            return;
        }
        if (subscribers == null) {
            return;
        }
        if (subscriber == null || Subscriber.typeOf(subscriber) == null) {
            throw new IllegalArgumentException("Cannot recognize argument!");
        }
        int type = Subscriber.typeOf(subscriber).ordinal();
        Set<Subscriber> handlerSet = subscribers.get(type);
        // Removing a subscriber that was never added, or whose type has no set yet, does nothing.
        if (handlerSet != null) {
            handlerSet.remove(subscriber);
        }
    }

    public static synchronized void postAsync(EventType type, Object args) {
        Set subscribers = subscribersOf(type);
        // Null covers both an inactive bus and a type with no subscribers; either way the event is
        // dropped.
        if (subscribers == null) {
            return;
        }
        // The live set goes to the runnable and is iterated only when the handler thread runs it.
        // Registrations changed before then affect this delivery.
        handler.post(new EventDispatchRunnable2(subscribers, args));
    }

    /**
     * Queued form with no argument; subscribers run later on the bus thread.
     */
    public static synchronized void postEvent(EventType type) {
        postAsync(type, null);
    }

    /**
     * Immediate form with no argument; every subscriber has run before this returns.
     */
    public static synchronized void dispatchNow(EventType type) {
        dispatch(type, null);
    }

    /**
     * Subscribers run on the calling thread while the class lock is held, so a slow subscriber
     * stalls every other bus call. A subscriber may call back into the bus, since Java monitors
     * are reentrant.
     */
    public static synchronized void dispatch(EventType type, Object args) {
        Set<Subscriber> actions = subscribersOf(type);
        if (null == actions) {
            return;
        }
        for (Subscriber action : actions) {
            action.onEvent(args);
        }
    }

    /**
     * Returns null rather than an empty set, so callers need only a null check. The set returned
     * is the live one.
     */
    public static synchronized Set<Subscriber> subscribersOf(EventType type) {
        if (handler == null) {
            return null;
        }
        if (subscribers == null) {
            return null;
        }
        Set<Subscriber> handlerSet = subscribers.get(type.ordinal());
        if (handlerSet == null || handlerSet.isEmpty()) {
            return null;
        }
        return handlerSet;
    }

    /**
     * Subscribers are keyed by each constant's ordinal, so every constant has its own subscriber
     * set.
     */
    public enum EventType {
        TIMELINE_SCROLLING,
        TIMELINE_SCROLL_END,
        TIMELINE_ENABLE_TRACK,
        TIMELINE_UNITS_CHANGED,
        TIMELINE_DISCARD_RECORDED_VOICE,
        TIMELINE_RESTART_VOICE_RECORDING,
        TIMELINE_TITLE_UNIT_BEGIN_UPDATE,
        TIMELINE_TITLE_UNIT_UPDATE,
        TIMELINE_TITLE_UNIT_END_UPDATE,
        TIMELINE_PLAYHEAD_SEEK,
        UNIT_SELECTED,
        UNIT_UN_SELECTED, LIBRARY_UNIT_UN_SELECTED, TIMELINE_UNIT_UN_SELECTED,
        UNIT_TRIMMING,
        UNIT_TRIM_END,
        PREVIEW_TIMELINE,
        PREVIEW_TIMELINE_PREPARED,
        PREVIEW_TIMELINE_COMPLETED,
        PREVIEW_TIMELINE_ERROR,
        PREVIEW_MEDIA,
        PREVIEW_MEDIA_PREPARED,
        PREVIEW_MEDIA_COMPLETED,
        PREVIEW_MEDIA_ERROR,
        PREVIEW_AUTO_SCROLL,
        TIMELINE_ENABLE_INPUT_ONLY,
        PREVIEW_BUSY,
        PREVIEW_IDLE,
        PREVIEW_PAUSE_ON_OFF,

        TAKE_PICTURE,
        RECORD_VIDEO,
        RECORD_AUDIO,
        INSERT_RECORDED_VOICE,
        VOICE_RECORDING_ERROR,

        @Deprecated
        ACTION_EDIT,
        ACTION_UNDO,
        ACTION_ENABLE_UNDO,
        ACTION_ENABLE_SPLIT,
        ACTION_ENABLE_EDIT,
        ACTION_REDO,
        ACTION_ENABLE_REDO,
        ACTION_AUTO_ADD,
        ACTION_ENTER_VOICE_OVER,
        ACTION_APPLY_RECORDED_VOICE,
        ACTION_DISCARD_RECORDED_VOICE,
        ACTION_REPLAY_RECORDED_VOICE,
        ACTION_RETAKE_VOICE_RECORDING,
        ACTION_SAVE_PROJECT,
        ACTION_SAVE_PROJECT_SILENTLY,
        ACTION_PRODUCE_PROJECT,
        RELEASE_THUMBNAIL_MANAGER,
        ACTION_ENABLE_PLAY,
        ACTION_ROTATE,
        ACTION_CROP,
        ACTION_PAN_AND_ZOOM,
        ACTION_UPGRADE_TO_FULL,

        TIMELINE_DRAG_ENTERED,
        SYSTEM_ENSURE_DECODER,
        SYSTEM_LIBERATE_DECODER,
        PERFORM_TIMELINE_SCROLL,

        REQUEST_DISPLAY_CHANGE_FULLSCREEN_CONTROLLERS,

        UNIT_RELOAD,
        DOWNLOAD_UNIT_COMPLETE,
        SHOW_RECYCLER_PANEL,
        HIDE_RECYCLER_PANEL,
        DELETE_LIBRARY_UNIT,
        KEYBOARD_HOT_KEY,
        CLOSE_TUTORIAL_DIALOG,
        DO_VIDEO_STABILIZE_AFTER_VIDEO_REVERSE_COMPLETE,
        VIDEO_STABILIZE_COMPLETE,
        ATTACH_STABILIZE_EFFECT_VIEW,
        PROJECT_MANAGER_SHOW_REBUILD_DIALOG,
        PROJECT_MANAGER_UPDATE_REBUILD_DIALOG_PROGRESS,
        PROJECT_MANAGER_HIDE_REBUILD_DIALOG,
        PROJECT_MANAGER_INIT_DONE,
        UN_SELECT_TIMELINE_UNIT_TO_RESET_MOVIE
    }

    public interface Callback {
        void onEvent(Object args);
    }

    /**
     * Base for bus listeners. The type is fixed at construction and decides which set the
     * subscriber joins.
     */
    public static abstract class Subscriber implements Callback {
        public final EventType type;

        public Subscriber(EventType type) {
            this.type = type;
        }

        /**
         * Used by register and unregister to find the set a subscriber belongs to.
         */
        public static EventType typeOf(Subscriber subscriber) {
            return subscriber.type;
        }
    }
}
