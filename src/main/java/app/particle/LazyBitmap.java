/*
 * Holds one frame of a sprite sheet whose pixels arrive later. The constructor works out the
 * frame's square cell and its pixel offset. A loader thread hands the pixels over through
 * setBitmap, and readers block in getBitmap until then. The state, the bitmap and the recycled
 * flag are shared across threads through the lock object, which getState, setState, recycle,
 * setBitmap and getBitmap synchronize on.
 */
package app.particle;

import android.graphics.Bitmap;
import android.util.Log;

public class LazyBitmap {
        public static final String TAG = "A";
        public String name;
        public String directory;
        public int width;
        public int height;
        public int frameCount;
        public int frameSize;
        public int offsetX;
        public int offsetY;
        public Bitmap bitmap;
        public LoadState state;
        public Object lock = new Object();
        public boolean recycled = false;

        public enum LoadState {
            Waiting,
            Loading,
            Loaded
        }

        public LazyBitmap(String name, int width) {
            this(name, width, 0, 1);
        }

        /**
         * The sheet is treated as a square grid sized by frameCount: up to 4 frames gives 2 cells
         * per side, up to 16 gives 4, and up to 64 gives 8, while 1 frame or more than 64 leaves a
         * single cell. The frameCount field stores frameIndex, and that index picks the cell. For
         * example, width 256, frameCount 6 and frameIndex 5 give 64-wide cells, column 5 % 4 = 1
         * and row 5 / 4 = 1, so the offset is (64, 64).
         */
        public LazyBitmap(String name, int width, int frameIndex, int frameCount) {
            this.name = name;
            this.frameCount = frameIndex;
            bitmap = null;
            directory = null;

            int axisCount = 1;
            if (frameCount > 1) {
                if (frameCount <= 4) {
                    axisCount = 2;
                } else if (frameCount <= 16) {
                    axisCount = 4;
                } else if (frameCount <= 64) {
                    axisCount = 8;
                }
            }

            // frameSize comes from the width argument, which is not stored; the width field stays
            // 0 until setBitmap.
            frameSize = width / axisCount;
            int xIndex = this.frameCount % axisCount;
            int yIndex = this.frameCount / axisCount;
            offsetX = xIndex * frameSize;
            offsetY = yIndex * frameSize;
            state = LoadState.Waiting;
        }

        public final void logError(String fmt, Object... args) {
            String msg = String.format(fmt, args);
            Log.e(TAG, msg);
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            if (directory != null) {
                return directory + "/" + name;
            }

            return name;
        }

        public int getHeight() {
            return height;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public LoadState getState() {
            synchronized(lock) {
                return state;
            }
        }

        public int getFrameSize() {
            return frameSize;
        }

        public int getWidth() {
            return width;
        }

        public void setState(LoadState state) {
            synchronized (lock) {
                this.state = state;
                // Moving to Loaded releases any bitmap still held, so a bitmap fetched earlier
                // must not be used after this call.
                if (LoadState.Loaded == this.state && bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }

        /**
         * Setting recycled under the lock turns later setBitmap calls into no-ops and wakes
         * threads blocked in getBitmap.
         */
        public void recycle() {
            synchronized (lock) {
                recycled = true;
                lock.notifyAll();
            }

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        /**
         * The argument must be non-null because its size is read here. After recycle the call is
         * ignored, and the argument is neither stored nor measured.
         */
        public void setBitmap(Bitmap bitmap) {
            synchronized (lock) {
                if (!recycled) {
                    this.bitmap = bitmap;
                    this.width = this.bitmap.getWidth();
                    this.height = this.bitmap.getHeight();
                    lock.notifyAll();
                }
            }
        }

        public Bitmap getBitmap() {
            synchronized (lock) {
                if (bitmap == null) {
                    try {
                        // Waits once, for up to 2000 * 1000 ms, with no loop. The return can
                        // therefore still be null after a timeout, after recycle, or after a
                        // spurious wakeup.
                        lock.wait(2000 * 1000);
                    } catch (InterruptedException e) {
                        logError("getBitmap(), Interrupted! (exception %s)", e.getMessage());
                        // Restores the interrupt flag before rethrowing unchecked, so callers
                        // further up the stack still see the interruption.
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }
            }

            return bitmap;
        }
    }
