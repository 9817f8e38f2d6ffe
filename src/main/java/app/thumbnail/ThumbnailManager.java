/*
 * Generates video thumbnails on request and caches them. submit queues each ThumbnailRequest as a
 * CaptureTask on a single-thread executor. Its CaptureSession walks from startUs to endUs in
 * periodUs steps and passes each bitmap to the request's listener. Each frame comes from the
 * memory or disk cache when allowed; otherwise it is decoded with the manager's one
 * VideoFrameFetcher. Event-bus subscribers pause, resume and shut down the manager, and a paused
 * session releases its decoder and waits on pauseLock. DiskCache stores JPEGs per video in a
 * directory keyed by path and size, guarded by a tag file holding path, size and modification
 * time.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import app.diagnostics.FileUtils;
import app.diagnostics.PriorityThreadFactory;
import app.diagnostics.StringUtils;
import app.editor.EventBus;
import app.iap.BitmapLruCache;
import app.iap.MediaFiles;
import app.player.surface.VideoFrameFetcher;

import com.torletro.powerdirector.App;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ThumbnailManager implements ThumbnailDispatcher
{
    /**
     * Names the capture thread through threadFactory and, via getTag, the disk cache pool threads.
     */
    public static final String TAG = "c.d.k.o.h";
    /**
     * Builds the single capture thread; the same object is also the monitor guarding creation and
     * clearing of instance.
     */
    public static final ThreadFactory threadFactory = new PriorityThreadFactory(TAG, 10);
    public static final Object lock = threadFactory;
    /**
     * Created lazily by getInstance and cleared by shutdown, so a later getInstance call builds a
     * fresh manager.
     */
    public static ThumbnailManager instance = null;

    /**
     * A single thread means sessions never overlap, so one frameFetcher field serves all requests.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);

    /**
     * A pause flag indicating to pause or resume the threads.
     */
    public volatile boolean paused;

    /**
     * Maps the release, busy and idle events to shutdown, pause and resume. The constructor
     * registers them, and the first shutdown unregisters them.
     */
    public final EventBus.Subscriber[] handlers = new EventBus.Subscriber[] {
            new ReleaseCacheEvent(this, EventBus.EventType.RELEASE_THUMBNAIL_MANAGER),
            new PreviewBusyEvent(this, EventBus.EventType.PREVIEW_BUSY),
            new PreviewIdleEvent(this, EventBus.EventType.PREVIEW_IDLE),
    };

    /**
     * A lock object for pause flag; the handler array doubles as the monitor.
     */
    public final Object pauseLock = handlers;

    /**
     * Decoder for the request now running. initEncoder creates it lazily, and closeEncoder nulls
     * it after each request, before a pause and on shutdown. Both paths use this manager's
     * monitor.
     */
    public VideoFrameFetcher frameFetcher;

    public ThumbnailManager()
    {
        // Each new manager starts listening at once; only shutdown removes these subscribers.
        EventBus.registerAll(this.handlers);
    }

    public static ThumbnailDispatcher getInstance()
    {
        // Double-checked creation: the unlocked read skips the lock once an instance exists. The
        // second check under lock stops two racing threads from each building a manager that
        // registers its own subscribers.
        ThumbnailManager result = instance;
        if (null == result) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new ThumbnailManager();
                }
                result = instance;
            }
        }

        return result;
    }

    /**
     * Pause the executor threads.
     */
    public void pause()
    {
        // The flag is only checked on a cache miss in captureFrame, so a session already decoding
        // finishes that frame first; notifyAll makes any waiter recheck it.
        synchronized (pauseLock) {
            paused = true;
            pauseLock.notifyAll();
        }
    }

    /**
     * Resume the executor threads.
     */
    public void resume()
    {
        // Clearing the flag and notifying wakes a session blocked in waitIfPaused so it goes back
        // to decoding.
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    public final void shutdown()
    {
        // Detaches from the singleton first so getInstance stops returning a manager being torn
        // down; a newer manager stored there is left alone.
        synchronized (ThumbnailManager.lock) {
            if (this == instance) {
                instance = null;
            }
        }

        synchronized (pauseLock) {
            // A second shutdown, such as a repeated release event, returns here without
            // unregistering again, closing the decoder again or evicting the cache.
            if (executor.isShutdown()) {
                // return immediately if is shutting down.
                return;
            }

            EventBus.unregisterAll(handlers);
            // Clearing paused and notifying wakes a session blocked in waitIfPaused. There
            // isCancelled sees the shut-down executor or the pending interrupt and ends the
            // session.
            paused = false;
            // Interrupts the capture thread and drops queued requests, which then never run.
            executor.shutdownNow();
            pauseLock.notifyAll();
        }

        // closeEncoder needs this manager's monitor, so it waits for any decode inside
        // captureFrame's synchronized block to finish before releasing the fetcher.
        closeEncoder();
        // The memory cache is static, so this empties it for every manager, including any created
        // later.
        MemoryCache.cache.evictAll();
    }

    public final synchronized void closeEncoder()
    {
        // The session's thread closes it after each request and shutdown on the editor's; one at a
        // time, so the second finds it closed.
        if (null != frameFetcher) {
            try {
                // An IllegalStateException from releasing is swallowed so the field is still
                // cleared below.
                frameFetcher.releaseResources();
            } catch (IllegalStateException ignoreIt) {
            }

            frameFetcher = null;
        }
    }

    @Override
    public Future<Boolean> submit(ThumbnailRequest request)
    {
        // Submitting under pauseLock orders this call against shutdown's block. Once shutdown has
        // run, executor.submit rejects the task with RejectedExecutionException.
        synchronized (pauseLock) {
            return executor.submit(new CaptureTask(request));
        }
    }

    /**
     * Runs one request on the capture thread. A path that is missing or not a file is reported
     * through the listener's onError and yields false, while InterruptedException propagates to
     * the executor.
     */
    private class CaptureTask implements Callable<Boolean>
    {
        public final ThumbnailRequest request;

        public CaptureTask(ThumbnailRequest request)
        {
            this.request = request;
        }

        @Override
        public Boolean call() throws InterruptedException
        {
            boolean succeeded;

            try
            {
                // The session constructor throws FileNotFoundException before any frame work when
                // the path does not exist or is a directory.
                succeeded = new CaptureSession(request).run();
            }
            catch (FileNotFoundException e)
            {
                Log.e(TAG, "", e);
                if (null != request.getListener()) {
                    request.getListener().onError(e);
                }
                succeeded = false;
            }

            return Boolean.valueOf(succeeded);
        }
    }

    /**
     * A capture session connects the {@link ThumbnailRequest} with what it
     * will do.
     */
    private class CaptureSession
    {
        public final ThumbnailRequest request;
        /**
         * Cache descriptor whose directory comes from the video's absolute path and length, and
         * whose tag also includes its modification time.
         */
        public final DiskCache.CacheEntry entry;

        /**
         * Set when currentUs passes endUs or a requested time passes the video's duration; it ends
         * the capture loop in run.
         */
        public boolean finished;
        /**
         * Time of the next frame in microseconds, advanced by periodUs after each one.
         */
        public long currentUs;

        // Whether the cache tag was up to date when the session was opened.
        public final boolean tagValid;

        // True means an up-to-date Cache Tag is present (possibly after successful regeneration), false means it is not
        // trustworthy to read cache entries, one should not cache any data in this case either.
        public final boolean cacheUsable;

        public CaptureSession(ThumbnailRequest request) throws FileNotFoundException
        {
            this.request = request;
            this.entry = DiskCache.CacheEntry.open(request.path);

            // A stale tag makes isValid delete the video's cache directory; a missing or
            // unreadable tag just returns false. Either way create then rebuilds the directory and
            // writes a fresh tag.
            boolean tagWritten = this.tagValid = entry.isValid();

            if (!tagWritten) {
                try {
                    entry.create();
                    tagWritten = true;
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }

            // If rebuilding failed, this session neither reads nor writes the memory or disk
            // cache, since both uses check cacheUsable.
            this.cacheUsable = tagWritten;
        }

        public boolean isCancelled() throws InterruptedException
        {
            // An interrupted thread aborts the session.
            if (Thread.currentThread().isInterrupted()) {
                // Turns shutdownNow's interrupt into InterruptedException even when the thread was
                // not blocked, so run's interrupt path handles it.
                throw new InterruptedException();
            }

            // Also true once any shutdown has run, so a session in progress stops before its next
            // frame.
            return finished || ThumbnailManager.this.executor.isShutdown();
        }

        public boolean run() throws InterruptedException
        {
            try
            {
                // Example: startUs 0, endUs 5,000,000 and periodUs 1,000,000 visit 0 through 5
                // seconds. After the frame at 5 s, currentUs becomes 6,000,000, which is past
                // endUs, so the loop stops after six frames.
                currentUs = request.startUs;

                // fetch thumbnail frames one by one
                while (!isCancelled()) {
                    captureFrame();
                }

                if (null != request.getListener()) {
                    // Also sent when the loop ended because of shutdown, or because waitIfPaused
                    // returned early after a cancel.
                    request.getListener().onComplete();
                }

                // If this clip represents a complete media file
                if (null != frameFetcher && request.startUs == 0 && request.endUs == frameFetcher.getDuration()) {
                    MediaFiles.addMediaFile(new File(request.path), MediaFiles.MediaFileType.VIDEO);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "Session interrupted " + request);
                // Rethrown so the executor sees the interruption; neither onError nor onComplete
                // is sent. Its decoder, started or not, is not left for the next request either.
                closeEncoder();
                throw e;
            } catch (Throwable e) {
                Log.e(TAG, "Session failed " + request, e);
                // Errors that are not Exceptions, such as OutOfMemoryError, are logged but not
                // sent to the listener. In both cases the video is dropped from the media file
                // list and false is returned.
                if (e instanceof Exception && request.getListener() != null) {
                    request.getListener().onError((Exception) e);
                }

                MediaFiles.removeMediaFile(new File(request.path), MediaFiles.MediaFileType.VIDEO);
                // Do not leave this video's decoder for the next request
                closeEncoder();
                return false;
            }

            // The decoder is also closed after a successful request, so the next request, possibly
            // for another video, builds its own.
            closeEncoder();
            return true;
        }

        public void initEncoder()
        {
            // Reuses the fetcher across frames of one request; a new one is built only after
            // closeEncoder has cleared it. The caller holds the manager's monitor, so shutdown
            // cannot release it while it is being built.
            if (frameFetcher == null) {
                VideoFrameFetcher.Builder builder = new VideoFrameFetcher.Builder(request.path);
                builder.enableHardwareDecode();
                builder.setMaxWidth(request.frameSize.width);
                builder.setMaxHeight(request.frameSize.height);
                setFrameFetcher(ThumbnailManager.this, builder.build());
                frameFetcher.start(0);
            }
        }

        public void captureFrame() throws InterruptedException
        {
            // Rounds to the nearest second: 1,499,999 µs gives 1 and 1,500,000 µs gives 2. That
            // second keys both caches.
            final long currentSec = roundToSeconds(currentUs);

            // Snap to whole seconds in second-based mode
            final long currentFrameTime = request.timeInSeconds ? 1000000L * currentSec : currentUs;
            Bitmap bitmap = null;

            // NOTE: Only use cache on second-based seek mode
            if (cacheUsable && request.timeInSeconds)
                bitmap = DiskCache.loadBitmap(entry, currentSec);

            // NOTE: Initialize the decoder only AFTER trying the cache.

            if (null == bitmap) {
                // Pausing only happens on a cache miss, so cached frames keep reaching the
                // listener while paused.
                if (ThumbnailManager.this.paused) {
                    Log.v(TAG, "Pausing ...");
                    // Releases the decoder before waiting so it is not held while paused;
                    // initEncoder builds a new one after resume.
                    ThumbnailManager.releaseEncoder(ThumbnailManager.this);
                    // False means the session finished or the manager shut down while waiting. The
                    // frame is skipped without advancing currentUs, and the loop's next
                    // isCancelled check ends the session.
                    if (!waitIfPaused()) {
                        // results incomplete, abort it
                        return;
                    }
                    Log.v(TAG, "Resumed ...");
                }

                // Holding the manager's monitor stops closeEncoder on another thread from
                // releasing the fetcher between initEncoder and the decode.
                synchronized (ThumbnailManager.this) {
                    initEncoder();

                    long endFrameTime = currentFrameTime;
                    // Clamps a time past the end of the video. With a duration of 4,200,000 µs and
                    // a frame time of 5,000,000, the frame is decoded at 4,200,000 and the session
                    // finishes.
                    if (currentFrameTime > frameFetcher.getDuration()) {
                        endFrameTime = frameFetcher.getDuration();
                        finished = true;
                    }

                    bitmap = decodeFrame(endFrameTime);
                }
                // The bitmap goes into the memory cache at once and is written to disk on the
                // cache pool without waiting for that write.
                if (cacheUsable && request.timeInSeconds)
                    DiskCache.submitStore(entry, currentSec, bitmap);
            }

            // A null bitmap, such as from a failed decode, is not delivered, but time still
            // advances.
            if (request.getListener() != null && bitmap != null) {
                request.getListener().onFrame(currentUs, bitmap);
            }

            currentUs += request.periodUs;
            // Uses strictly greater, so a frame at exactly endUs is still captured.
            if (currentUs > request.endUs) {
                finished = true;
            }
        }

        public boolean waitIfPaused() throws InterruptedException
        {
            synchronized (pauseLock) {
                // Looping guards against spurious wakeups; pause, resume and shutdown all notify
                // this same lock.
                while (paused && !isCancelled()) {
                    pauseLock.wait();
                }

                // True lets captureFrame go on decoding; false once the session finished or the
                // manager shut down.
                return !isCancelled();
            }
        }

        public Bitmap decodeFrame(long currentFrameTime)
        {
            // The decoder already fits the frame inside request.frameSize, keeping its shape.
            return frameFetcher.getFrameAt(currentFrameTime, VideoFrameFetcher.SeekMode.CLOSEST);
        }
    }

    public static final long microsToSeconds(long microseconds)
    {
        // Adding half a second before integer division rounds non-negative values to the nearest
        // second, halves up: 2,500,000 gives 3.
        return (microseconds + 500000L) / 1000000L;
    }

    public static final long roundToSeconds(long microseconds)
    {
        return microsToSeconds(microseconds);
    }

    public static VideoFrameFetcher setFrameFetcher(ThumbnailManager outer, VideoFrameFetcher frameFetcher)
    {
        outer.frameFetcher = frameFetcher;

        return frameFetcher;
    }

    private static class MemoryCache
    {
        /**
         * Static, so cached bitmaps outlive a manager until shutdown evicts them.
         */
        public static final BitmapLruCache<String> cache = new BitmapLruCache<String>(24 * 1024);

        public static String makeKey(String videoPath, long second)
        {
            // The key is the second in hexadecimal followed by the entry's fingerprint, not the
            // raw video path; second 26 gives "1a" followed by the fingerprint.
            return Long.toHexString(second) + videoPath;
        }

        public static void put(String videoPath, long second, Bitmap bitmap)
        {
            cache.put(makeKey(videoPath, second), bitmap);
        }

        public static Bitmap get(String videoPath, long second)
        {
            return cache.getValidBitmap(makeKey(videoPath, second));
        }
    }

    static class DiskCache
    {
        // ----- Preferences

        public final static Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        /**
         * Resolves to ".jpg" for JPEG, otherwise the lower-case format name, so fileFor(5) names
         * "5.jpg".
         */
        public final static String extension = "." + (format == Bitmap.CompressFormat.JPEG ? "jpg" : format.toString().toLowerCase(Locale.US));

        // ----- Disk Cache

        public final static File cacheDir;

        /**
         * Two worker threads write cache files in parallel with the single capture thread.
         */
        public static final ThreadFactory threadFactory = new PriorityThreadFactory(getTag() + "Cache", 10);
        public static final ExecutorService executor = Executors.newFixedThreadPool(2, threadFactory);

        // ----- Members

        public static FileFilter directoryFilter = new DirectoryFilter();

        static {
            // Uses the external cache directory when external storage is emulated, otherwise the
            // app's internal cache directory.
            final File cacheRoot = Environment.isExternalStorageEmulated() ?
                    App.getAppContext().getExternalCacheDir() : App.getAppContext().getCacheDir();

            cacheDir = new File(cacheRoot, ".ThumbCache2");

            // The do-while(false) lets a failed root setup break out before pruning. Exceptions
            // from either step are logged so class initialization still completes.
            do {
                try {
                    if (!initCacheDir()) {
                        break;
                    }

                    // Runs once, when the class first loads: entry directories untouched for 30
                    // days are deleted.
                    pruneOlderThan(TimeUnit.DAYS.toMillis(30));
                } catch (Throwable fwtf) {
                    Log.e(TAG, "", fwtf);
                }
            } while (false);
        }

        // ----- Methods

        public static File directoryFor(String fingerprint)
        {
            File cacheRoot = cacheDir;
            // Splits the fingerprint into a two-character parent directory and the rest, so it
            // needs at least two characters; "abcdef" maps to cacheDir/ab/cdef.
            File directory = new File(cacheRoot.getAbsolutePath() + File.separatorChar +
                                      fingerprint.substring(0, 2) + File.separatorChar + fingerprint.substring(2));

            return directory;
        }

        /**
         * Load Bitmap from concatenated path without validation.
         */
        public static Bitmap loadBitmap(CacheEntry entry, long second)
        {
            Bitmap bitmap = null;
            File bitmapFile = entry.fileFor(second);

            // The memory cache is checked before the disk, and a disk hit is copied into memory
            // for later lookups.
            bitmap = MemoryCache.get(entry.path, second);
            if (bitmap == null) {
                if (!bitmapFile.exists())
                    return null;

                bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
                if (null != bitmap) {
                    putMemory(entry, second, bitmap);
                }
            }

            // Touching the file and entry directory records recent use, which keeps pruneOlderThan
            // from deleting them.
            if (null != bitmap) {
                long timestamp = System.currentTimeMillis();
                bitmapFile.setLastModified(timestamp);
                entry.directory.setLastModified(timestamp);
            } else {
                // Reached when an existing file fails to decode; deleting it lets the next miss
                // decode the frame and rewrite it.
                bitmapFile.delete(); // Remove invalid cache
            }

            return bitmap;
        }

        public static boolean saveBitmap(CacheEntry entry, long second, Bitmap bitmap)
        {
            File bitmapFile = entry.fileFor(second);

            try {
                FileOutputStream os = new FileOutputStream(bitmapFile);

                try {
                    // Encodes as JPEG at quality 70. The directory's modification time then
                    // follows the new file, so pruning treats the entry as recently used.
                    if (bitmap.compress(format, 70, os)) {
                        entry.directory.setLastModified(bitmapFile.lastModified());

                        return true;
                    } else {
                        // Thrown inside the try so the outer catch logs it and deletes the partial
                        // file.
                        throw new IOException("Failed to compress the thumbnail.");
                    }
                } finally {
                    // Closing in finally runs before the outer catch, so the stream is closed
                    // before a failed file is deleted.
                    os.close();
                }
            } catch (Throwable e) {
                Log.e(TAG, "", e);
                bitmapFile.delete(); // Remove invalid cache
            }

            return false;
        }

        public static void putMemory(CacheEntry entry, long second, Bitmap bitmap)
        {
            MemoryCache.put(entry.path, second, bitmap);
        }

        public static Future<Boolean> submitStore(CacheEntry entry, long second, Bitmap bitmap)
        {
            // Put immediately to memory cache
            putMemory(entry, second, bitmap);

            // Submit async task
            Callable<Boolean> task = new CacheStoreTask(entry, second, bitmap);
            return executor.submit(task);
        }

        public static void pruneOlderThan(long time)
        {
            long now = System.currentTimeMillis();
            long old = now - time;
            // The top level holds two-character prefix directories and the second level holds
            // per-video entry directories. Entries modified before the cutoff are deleted with all
            // their images, and entries dated in the future are reset to now so they age normally.
            for (File directory : cacheDir.listFiles(directoryFilter)) {
                for (File bitmapFile : directory.listFiles(directoryFilter)) {
                    long timestamp = bitmapFile.lastModified();
                    if (timestamp < old) {
                        FileUtils.deleteRecursively(bitmapFile);
                    }
                    if (timestamp > now) {
                        Log.i(TAG, "Found cache item with timestamp in the future, fixed it by set it to _now_.");
                        bitmapFile.setLastModified(now);
                    }
                }
                // File.delete removes a prefix directory only when it is empty, so any with
                // remaining entries stay.
                directory.delete(); // If empty
            }
        }

        // Creates the cache root and reports whether it is usable
        public static boolean initCacheDir()
        {
            cacheDir.mkdirs();

            // Usability rests on createNoMediaFile's result; mkdirs' result is ignored because the
            // directory may already exist.
            return FileUtils.createNoMediaFile(cacheDir);
        }

        // Represents descriptor for a single cache entry and its file location
        static class CacheEntry extends CacheKey
        {
            // Directory with images
            public final File directory;

            // File with validity tag
            public final File tagFile;

            /**
             * path here receives the fingerprint and tag receives the validity string, as openFile
             * passes them.
             */
            public CacheEntry(String path, String tag)
            {
                super(path, tag);
                this.directory = directoryFor(path);
                this.tagFile = new File(directory, ".CACHE_TAG");
            }

            public static CacheEntry open(String path) throws FileNotFoundException
            {
                return openFile(new File(path));
            }

            public static CacheEntry openFile(File file) throws FileNotFoundException
            {
                // Missing paths and directories are rejected so the session can report
                // FileNotFoundException.
                if (!file.exists() || !file.isFile()) {
                    throw new java.io.FileNotFoundException();
                }

                return new CacheEntry(fingerprint(file), tagOf(file));
            }

            public static String tagOf(File file)
            {
                // Any change in size or modification time changes this tag, which invalidates the
                // thumbnails cached for the file.
                return file.getAbsolutePath() + "\n" + file.length() + "\n" + file.lastModified();
            }

            public static String readText(File file) throws IOException
            {
                // Reads the whole file as UTF-8, 128 characters at a time, matching how create
                // writes the tag.
                InputStreamReader is = new InputStreamReader(new FileInputStream(file), "UTF-8");
                try {
                    int len;
                    char[] buf = new char[128];
                    StringBuilder builder = new StringBuilder();
                    while ((len = is.read(buf)) > 0) {
                        builder.append(buf, 0, len);
                    }
                    return builder.toString();
                } finally {
                    is.close();
                }
            }

            public static String fingerprint(File file)
            {
                // Built from path and length only, so the directory stays the same after a touch,
                // while the changed tag empties it. A new length gives a new directory.
                return StringUtils.join(new String[] { file.getAbsolutePath(), String.valueOf(file.length()) });
            }

            // Also attempts to delete old tag and all caches
            public boolean isValid()
            {
                try {
                    // readText returns a new string, so equals is used rather than ==. A missing
                    // tag file throws here and returns false without deleting anything.
                    if (version.equals(readText(tagFile))) {
                        return true;
                    }
                    delete();
                } catch (Throwable ex) {
                    // just in case
                }

                return false;
            }

            public void delete()
            {
                FileUtils.deleteRecursively(directory);
            }

            /**
             * Creates the cache directory along with the validation tag.
             */
            public void create() throws IOException
            {
                // Recreates the root first in case it was removed since the class loaded.
                if (!initCacheDir()) {
                    throw new IOException("Fatal error! Could not create cache root.");
                }

                directory.mkdirs();
                if (!directory.isDirectory()) {
                    throw new IOException("Could not create directory at " + directory);
                }

                // Written only after the directory exists. A write failure propagates as
                // IOException, and the session then runs without the cache.
                OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(tagFile), "UTF-8");
                try {
                    os.write(version);
                } finally {
                    os.close();
                }
            }

            // File path to be considered
            public File fileFor(long second)
            {
                return new File(directory, String.valueOf(second) + extension);
            }
        }

        static class CacheKey
        {
            public final String path;
            public final String version;

            // path and version (tag) pair must be interned to allow fast comparison (==)
            public CacheKey(String path, String version)
            {
                // Interning makes equal strings the same object, which is what lets equals compare
                // them with ==.
                this.path = path.intern();
                this.version = version.intern();
            }

            @Override
            public boolean equals(Object o)
            {
                if (this == o) return true;
                if (!(o instanceof CacheKey)) return false;

                CacheKey cacheKey = (CacheKey) o;

                return path == cacheKey.path && version == cacheKey.version;
            }

            @Override
            public int hashCode()
            {
                // Matches equals, since interned equal strings share hash codes.
                int result = 31 + (path != null ? path.hashCode() : 0);
                result = 31 * result + (version != null ? version.hashCode() : 0);
                return result;
            }
        }
    }

    public static String getTag()
    {
        return TAG;
    }

    /**
     * captureFrame calls this to drop the decoder before waiting out a pause.
     */
    public static void releaseEncoder(ThumbnailManager outer)
    {
        outer.closeEncoder();
    }

    public static ExecutorService getExecutor(ThumbnailManager outer)
    {
        return outer.executor;
    }

    public static boolean isPaused(ThumbnailManager outer)
    {
        return outer.paused;
    }

    public static Object getPauseLock(ThumbnailManager outer)
    {
        return outer.pauseLock;
    }

    /**
     * Called by ReleaseCacheEvent; it simply runs shutdown on the given manager.
     */
    public static void shutdownInstance(ThumbnailManager instance)
    {
        instance.shutdown();
    }

    public static VideoFrameFetcher getFrameFetcher(ThumbnailManager outer)
    {
        return outer.frameFetcher;
    }
}
