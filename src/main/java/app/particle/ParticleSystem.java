/*
 * Drives a set of emitters and particle factories, and runs a background thread that decodes
 * particle images. Image requests enter through addWaitingResource into a queue guarded by
 * resourceLock and kept ordered by frame count. The thread started by prepare takes requests
 * through getWaitingResource and decodes each file at a reduced sample size. The lifecycle is
 * prepare, which starts the thread, advances emitters and opens the queue, then a frame loop of
 * updateParticles and drawParticles, then stop, which closes the queue, waits for the thread and
 * resets the clock. Factories draw in list order, and loadTemplate sorts that list with
 * ZOrderComparator.
 */
package app.particle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class ParticleSystem {
    public static final String LOG_TAG;
    /**
     * Milliseconds that stopDecodingThread passes to Object.wait while waiting for the decoding
     * loop to finish.
     */
    public static int decodeTimeout;
    /**
     * The most file names reduceResources keeps.
     */
    public static int maxResources;
    /**
     * Milliseconds that getWaitingResource waits on an empty queue before polling once more. The
     * value 500000 set below is 500 seconds.
     */
    public static int waitTimeout;
    /**
     * Set by the decoding loop while it runs and cleared under decodeLock when it ends.
     * stopDecodingThread waits for this flag to clear.
     */
    public boolean decoding = false;
    public Thread decodingThread = null;
    /**
     * Once true, the decoding loop leaves at the top of its next pass.
     */
    public boolean stopRequested = false;
    public ArrayList<ParticleEmitter> factories;
    public Object resourceLock = new Object();
    /**
     * Seeded from the clock, so particle randomness differs from run to run. Every factory that
     * takes its Random from here shares this one generator.
     */
    public Random random = new Random(System.currentTimeMillis());
    public float scale = 30.0f;
    public TemplateParser templateLoader = null;
    public Object decodeLock = new Object();
    /**
     * A single options object is reused for every decode and is also the channel for cancelling,
     * so each pass resets the fields it depends on.
     */
    public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Null means the queue is closed, so requests are dropped and getWaitingResource returns null
     * at once. loadResource creates the queue, and releaseResource clears it and sets it back to
     * null.
     */
    public LinkedList<LazyBitmap> waitingResources = null;
    public ArrayList<Emitter> emitters = new ArrayList<>();
    /**
     * -1 marks that no frame has been seen yet, and stop sets it back to -1. The first
     * updateParticles call then takes its timestamp as the origin for elapsed time.
     */
    public long beginTime = -1;
    public long currentTime = 0;
    public long lastUpdateTime = -1;

    public void updateParticles(long currentTime) {
        logDebug("updateParticles, current time %d, emitter count %d", Long.valueOf(currentTime), Integer.valueOf(this.emitters.size()));
        if (-1L == this.beginTime) {
            this.beginTime = currentTime;
            this.lastUpdateTime = currentTime;
        }
        // Emitters get elapsed time since beginTime divided by 1000. For example, beginTime
        // 5000000 and currentTime 5250000 give 250.
        long deltaTimeMs = (currentTime - this.beginTime) / 1000;
        // Time went backwards: restart the particles from the current time
        if (deltaTimeMs < 0 || currentTime < this.lastUpdateTime) {
            logDebug("updateParticles, reset begin time as %d", Long.valueOf(currentTime));
            resetParticles(currentTime);
            this.beginTime = currentTime;
            deltaTimeMs = 0;
        }
        int emitterCount = this.emitters.size();
        for (int i = 0; i < emitterCount; i++) {
            Emitter emitter = this.emitters.get(i);
            emitter.update(deltaTimeMs);
        }
        this.lastUpdateTime = currentTime;
        logDebug("updateParticles, done", new Object[0]);
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Polls once. If the queue is empty, it waits on resourceLock for up to waitTimeout, and
     * addWaitingResource or releaseResource can end the wait early through notifyAll. It then
     * polls again. The result is null when the queue is closed, still empty or the wait timed out.
     * On interrupt, it sets the interrupt flag again and rethrows the exception wrapped in a
     * RuntimeException.
     */
    public final LazyBitmap getWaitingResource() {
        logInfo("getWaitingResource", new Object[0]);
        synchronized (this.resourceLock) {
            LazyBitmap result = null;
            if (this.waitingResources != null) {
                result = this.waitingResources.poll();
                if (result == null) {
                    try {
                        this.resourceLock.wait(waitTimeout);
                        // The queue may have been closed while this thread was waiting, so it is
                        // checked again before polling.
                        if (this.waitingResources != null) {
                            result = this.waitingResources.poll();
                        }
                    } catch (InterruptedException e) {
                        logError("getWaitingResource(), Interrupted! (exception %s)", e.getMessage());
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }
            }
            return result;
        }
    }

    public void initRendering() {
        logDebug("initRendering", new Object[0]);
        int factoryCount = this.factories.size();
        for (int i = 0; i < factoryCount; i++) {
            ParticleEmitter factory = this.factories.get(i);
            factory.initRendering();
        }
        logDebug("initRendering, done", new Object[0]);
    }

    /**
     * The queue is opened before emitters start and factories prepare, so any request made through
     * addWaitingResource during those calls is accepted rather than dropped.
     */
    public final void loadResource() {
        logDebug("loadResource", new Object[0]);
        synchronized (this.resourceLock) {
            this.waitingResources = new LinkedList<>();
        }
        int emitterCount = this.emitters.size();
        for (int i = 0; i < emitterCount; i++) {
            Emitter emitter = this.emitters.get(i);
            emitter.onStart();
        }
        int factoryCount = this.factories.size();
        for (int i = 0; i < factoryCount; i++) {
            ParticleEmitter factory = this.factories.get(i);
            factory.prepareResource();
        }
        logDebug("loadResource, done", new Object[0]);
    }

    /**
     * The thread starts before loadResource opens the queue. Until then getWaitingResource returns
     * null at once, and the thread loops on short 10 ms waits.
     */
    public void prepare() {
        logDebug("prepare", new Object[0]);
        startDecodingThread();
        int emitterCount = this.emitters.size();
        for (int i = 0; i < emitterCount; i++) {
            Emitter emitter = this.emitters.get(i);
            emitter.advance();
        }
        loadResource();
        logDebug("prepare, done", new Object[0]);
    }

    public final void startDecodingThread() {
        this.decodingThread = new Thread(new StartLoadTask(this));
        this.decodingThread.start();
    }

    /**
     * Resets every emitter and empties the emitter list. The factory list is left as it is.
     */
    public final void release() {
        logDebug("release, start with emitter count %d, factory count %d", Integer.valueOf(this.emitters.size()), Integer.valueOf(this.factories.size()));
        int emitterCount = this.emitters.size();
        for (int i = 0; i < emitterCount; i++) {
            Emitter emitter = this.emitters.get(i);
            emitter.reset();
        }
        this.emitters.clear();
        logDebug("release, done with emitter count %d, factory count %d", Integer.valueOf(this.emitters.size()), Integer.valueOf(this.factories.size()));
    }

    /**
     * Emitters stop and factories free their resources before the queue is closed. The notifyAll
     * under resourceLock wakes a decoding thread blocked in getWaitingResource, so it sees the
     * closed queue and returns to its stop check.
     */
    public final void releaseResource() {
        logDebug("releaseResource", new Object[0]);
        int emitterCount = this.emitters.size();
        for (int i = 0; i < emitterCount; i++) {
            Emitter emitter = this.emitters.get(i);
            emitter.onStop();
        }
        int factoryCount = this.factories.size();
        for (int i = 0; i < factoryCount; i++) {
            ParticleEmitter factory = this.factories.get(i);
            factory.releaseResource();
        }
        synchronized (this.resourceLock) {
            if (this.waitingResources != null) {
                this.waitingResources.clear();
                this.waitingResources = null;
            } else {
                logError("releaseResource, null mWaitingResourceQueue", new Object[0]);
            }
            this.resourceLock.notifyAll();
        }
        logDebug("releaseResource, done", new Object[0]);
    }

    /**
     * releaseResource runs before stopDecodingThread so that a decoding thread waiting for work is
     * woken first. Resetting both timestamps to -1 makes the next updateParticles start a fresh
     * clock.
     */
    public void stop() {
        logDebug("stop", new Object[0]);
        int emitterCount = this.emitters.size();
        for (int i = 0; i < emitterCount; i++) {
            Emitter emitter = this.emitters.get(i);
            emitter.resume();
        }
        releaseResource();
        stopDecodingThread();
        this.beginTime = -1L;
        this.lastUpdateTime = -1L;
        logDebug("stop, done", new Object[0]);
    }

    /**
     * Setting mCancel first lets a decode that is running notice the stop between its bounds pass
     * and its full decode.
     */
    public final void stopDecodingThread() {
        logDebug("stopDecodingThread", new Object[0]);
        this.decodeOptions.mCancel = true;
        this.stopRequested = true;
        synchronized (this.decodeLock) {
            // The decoding loop keeps decodeLock for its whole run and releases it only during its
            // 10 ms wait on an empty queue, so this block can enter only then or after the loop
            // ends. It waits once for up to decodeTimeout, and if the thread is still decoding it
            // logs an error and stops waiting.
            while (this.decodingThread != null && this.decoding) {
                logDebug("release, wait for thread", new Object[0]);
                try {
                    this.decodeLock.wait(decodeTimeout);
                    if (this.decoding) {
                        logError("release, waiting for DecodingThread time out", new Object[0]);
                        break;
                    }
                } catch (InterruptedException e) {
                    logError("stopDecodingThread(), Interrupted! (exception %s)", e.getMessage());
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
        }
        logDebug("stopDecodingThread, done", new Object[0]);
    }

    public final String describe() {
        // The hash code tells instances apart in log output.
        return LOG_TAG + " [" + hashCode() + "]";
    }

    public void uninitRendering() {
        logDebug("uninitRendering", new Object[0]);
        int factoryCount = this.factories.size();
        for (int i = 0; i < factoryCount; i++) {
            ParticleEmitter factory = this.factories.get(i);
            factory.uninitRendering();
        }
        logDebug("uninitRendering, done", new Object[0]);
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * release runs first, so emitters from a previous template are dropped before the new file is
     * read. Any exception is logged and not rethrown, and in that case the factory list is not
     * sorted.
     */
    public void loadTemplate(String templateFile) {
        logDebug("loadTemplate, file %s", templateFile);
        release();
        try {
            this.templateLoader.loadTemplate(templateFile);
            logDebug("loadTemplate, reorder factory list", new Object[0]);
            Collections.sort(this.factories, new ZOrderComparator(this));
        } catch (Exception e) {
            logError("loadTemplate, exception %s", e);
        }
        logDebug("loadTemplate, done for  %s", templateFile);
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Drops the request with an error log when the queue is closed. When the queue is open, it
     * first points the bitmap at the template's base folder.
     */
    public void addWaitingResource(LazyBitmap bitmap) {
        Object[] objArr = new Object[2];
        objArr[0] = bitmap.getName();
        objArr[1] = Integer.valueOf(bitmap.getFrameCount());
        logInfo("addWaitingResource %s, index %d", objArr);
        synchronized (this.resourceLock) {
            if (this.waitingResources != null) {
                bitmap.setDirectory(this.templateLoader.getBasePath());
                boolean inserted = false;
                // Keep the queue ordered by ascending index
                ListIterator<LazyBitmap> it = this.waitingResources.listIterator();
                while (true) {
                    if (it.hasNext()) {
                        LazyBitmap waitingBitmap = it.next();
                        // The new entry goes in front of the first entry with a strictly larger
                        // frame count, so equal counts keep their arrival order. For example,
                        // counts 1, 3, 5 plus a new 3 give 1, 3, 3(new), 5.
                        if (bitmap.getFrameCount() < waitingBitmap.getFrameCount()) {
                            it.previous();
                            it.add(bitmap);
                            inserted = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!inserted) {
                    this.waitingResources.addLast(bitmap);
                }
                // Wakes a decoding thread waiting in getWaitingResource.
                this.resourceLock.notifyAll();
            } else {
                logError("addWaitingResource, null mWaitingResourceQueue", new Object[0]);
            }
        }
        logInfo("addWaitingResource, done for %s", bitmap.getName());
    }

    public final void onResourceDecoded(LazyBitmap bitmap) {
    }

    public void setSize(int width, int height) {
        logDebug("setSize, %dx%d", Integer.valueOf(width), Integer.valueOf(height));
        for (int i = 0; i < this.emitters.size(); i++) {
            this.emitters.get(i).setSize(width, height);
        }
        for (int i = 0; i < this.factories.size(); i++) {
            this.factories.get(i).setViewSize(width, height);
        }
    }

    public Random getRandom() {
        return this.random;
    }

    /**
     * Draws factories in their list order.
     */
    public void drawParticles(boolean isFlipVertical) {
        logDebug("drawParticles", new Object[0]);
        int factoryCount = this.factories.size();
        for (int i = 0; i < factoryCount; i++) {
            ParticleEmitter factory = this.factories.get(i);
            factory.draw(isFlipVertical);
        }
        logDebug("drawParticles, done", new Object[0]);
    }

    public List<String> listResources(String resourceId) {
        List<String> resources = new ArrayList<>();
        String folder = this.templateLoader.getBasePath();
        logInfo("parseResources %s, at folder %s", resourceId, folder);
        // 92 is '\\', 95 is '_', 46 is '.'
        int beginIndex = resourceId.lastIndexOf(92) + 1;
        int endIndex = resourceId.lastIndexOf(95) + 1;
        // Finds files in the template folder that share the reference's prefix up to its last
        // underscore, have the same extension and have a name of the same length. For example,
        // reference "dir\spark_01.png" matches "spark_02.png" and "SPARK_10.png" but not
        // "spark_100.png". A reference without '.' makes substring throw
        // StringIndexOutOfBoundsException.
        String id = resourceId.substring(beginIndex).toLowerCase();
        String prefix = resourceId.substring(beginIndex, endIndex).toLowerCase();
        String extension = resourceId.substring(resourceId.lastIndexOf(46)).toLowerCase();
        logInfo("  reference %s, prefix %s, ext %s", id, prefix, extension);
        for (File file : new File(folder).listFiles()) {
            if (file.isFile()) {
                String fileName = file.getName().toLowerCase();
                if (fileName.startsWith(prefix) && fileName.endsWith(extension) && fileName.length() == id.length()) {
                    resources.add(fileName);
                }
            }
        }
        // The names are returned in lowercase and sorted, so numbered frames with equal-length
        // names come out in numeric order.
        Collections.sort(resources);
        return resources;
    }

    public List<String> reduceResources(List<String> resources) {
        logInfo("reduceResources, original resource count %d", Integer.valueOf(resources.size()));
        int total = resources.size();
        if (total > maxResources) {
            List<String> newResources = new ArrayList<>();
            // The step is total divided by maxResources, rounded up. With 100 names and a limit of
            // 64, the step is 2, so indices 0, 2, ... 98 are kept and the result has 50 names.
            int step = total / maxResources;
            if (total % maxResources != 0) {
                step++;
            }
            int i = 0;
            while (i < total) {
                newResources.add(resources.get(i));
                i += step;
            }
            // The input list is emptied whenever a reduced list is returned. A list at or under
            // the limit is returned unchanged.
            resources.clear();
            logInfo("  reduced to count %d", Integer.valueOf(newResources.size()));
            return newResources;
        }
        return resources;
    }

    public void addEmitter(Emitter emitter) {
        // The emitter gets a back-reference to this system before it is listed.
        emitter.setManager(this);
        this.emitters.add(emitter);
    }

    public void addFactory(ParticleEmitter factory) {
        factory.setRenderManager(this);
        this.factories.add(factory);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public final void resetParticles(long currentTime) {
        logDebug("resetParticles, update time %d", Long.valueOf(currentTime));
        int factoryCount = this.factories.size();
        for (int i = 0; i < factoryCount; i++) {
            ParticleEmitter factory = this.factories.get(i);
            // Drops live particles and then resets each factory's own state.
            factory.clearParticles();
            factory.reset();
        }
        logDebug("resetParticles, done", new Object[0]);
    }

    public void removeFactory(ParticleEmitter factory) {
        this.factories.remove(factory);
    }

    public final void decodeParticleImages() {
        Bitmap bitmap;
        logInfo("decodeParticleImageThread, start", new Object[0]);
        synchronized (this.decodeLock) {
            this.decoding = true;
            while (true) {
                if (this.stopRequested) {
                    break;
                }
                LazyBitmap resource = getWaitingResource();
                if (resource == null) {
                    try {
                        this.decodeLock.wait(10L);
                    } catch (Exception e) {
                    }
                } else {
                    String path = resource.getPath();
                    int targetSize = resource.getFrameSize();
                    logInfo("decodeParticleImageThread, decoding " + path + ", target size " + targetSize, new Object[0]);
                    // The first pass reads only the image size. inSampleSize is reset because the
                    // options object still holds the previous image's value.
                    this.decodeOptions.inJustDecodeBounds = true;
                    this.decodeOptions.inSampleSize = 1;
                    BitmapFactory.decodeFile(path, this.decodeOptions);
                    if (this.decodeOptions.mCancel) {
                        logInfo("decodeParticleImageThread, cancel decoding " + path, new Object[0]);
                        continue;
                    }
                    // Pick a sample size so the decoded image is close to the target size
                    int bitmapSize = Math.max(this.decodeOptions.outWidth, this.decodeOptions.outHeight);
                    double ratio = (double) bitmapSize / targetSize;
                    if (ratio > 4.0d) {
                        this.decodeOptions.inSampleSize = 8;
                    } else if (ratio > 2.0d) {
                        this.decodeOptions.inSampleSize = 4;
                    } else if (ratio > 1.0d) {
                        this.decodeOptions.inSampleSize = 2;
                    } else {
                        this.decodeOptions.inSampleSize = 1;
                    }
                    this.decodeOptions.inJustDecodeBounds = false;
                    this.decodeOptions.inDither = true;
                    this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // A second cancel check sits before the full decode, which is the costly step.
                    // After continue, the loop checks stopRequested again.
                    if (this.decodeOptions.mCancel) {
                        logInfo("decodeParticleImageThread, cancel decoding " + path, new Object[0]);
                        continue;
                    }
                    Bitmap bitmap2 = BitmapFactory.decodeFile(path, this.decodeOptions);
                    // If decoding fails, the request is logged and not queued again, and its
                    // resource gets no bitmap.
                    if (bitmap2 != null) {
                        bitmap = bitmap2;
                        resource.setBitmap(bitmap);
                        onResourceDecoded(resource);
                        logInfo("decodeParticleImageThread, complete decoding " + path + ", done with size " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", config " + bitmap.getConfig(), new Object[0]);
                    } else {
                        logInfo("decodeParticleImageThread, failed to decode " + path, new Object[0]);
                    }
                }
            }
            // Runs only after the loop ends. The notifyAll wakes stopDecodingThread.
            this.decoding = false;
            this.decodeLock.notifyAll();
        }
        logInfo("decodeParticleImageThread, end", new Object[0]);
    }

    public final void logDebug(String format, Object... args) {
    }

    public final void logInfo(String format, Object... args) {
    }

    /**
     * The only logging method here that produces output. It formats with String.format and tags
     * the line with describe().
     */
    public final void logError(String format, Object... args) {
        String info = String.format(format, args);
        Log.e(describe(), info);
    }

    static {
        LOG_TAG = "u";
        waitTimeout = 500000;
        maxResources = 64;
        decodeTimeout = 2000000;
    }

    public ParticleSystem() {
        this.emitters.clear();
        // The factory list is created here, while the emitter list comes from its field
        // initializer. The template parser is given this system.
        this.factories = new ArrayList<>();
        this.factories.clear();
        this.templateLoader = new TemplateParser(this);
    }

    public static BitmapFactory.Options getDecodeOptions(ParticleSystem system) {
        return system.decodeOptions;
    }

    public static void runDecodingThread(ParticleSystem system) throws java.io.IOException {
        system.decodeParticleImages();
    }

    /**
     * Stores the flag and returns the value it was given.
     */
    public static boolean setStopRequested(ParticleSystem system, boolean stopRequested) {
        system.stopRequested = stopRequested;
        return stopRequested;
    }
}
