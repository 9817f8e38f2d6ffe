/*
 * Base for objects that react to system memory pressure: constructing one registers it with the
 * app context for component callbacks, and subclasses supply onTrimMemory.
 */
package app.iap;

import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;

import com.torletro.powerdirector.App;

public abstract class MemoryAwareComponent implements ComponentCallbacks, ComponentCallbacks2 {

    public MemoryAwareComponent() {
        App.getAppContext().registerComponentCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onLowMemory() {
        // Before API 14 there is no onTrimMemory callback, so low memory is mapped to the most
        // severe trim level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            onTrimMemory(TRIM_MEMORY_COMPLETE);
        }
    }

    /**
     * Maps a trim level to a new cache size, or -1 to drop everything. With the platform
     * constants, UI_HIDDEN, BACKGROUND and MODERATE all lie above RUNNING_CRITICAL. For size 1000,
     * UI_HIDDEN gives 62, RUNNING_LOW gives 250 and RUNNING_MODERATE gives 750.
     */
    public static int sizeForTrimLevel(int size, int trimLevel) {
        if (trimLevel >= TRIM_MEMORY_COMPLETE) {
            return -1;
        }
        else if (trimLevel >= TRIM_MEMORY_RUNNING_CRITICAL) {
            return size / 16;
        }
        else if (trimLevel >= TRIM_MEMORY_RUNNING_LOW) {
            return size / 4;
        }
        else {
            return size * 3 / 4;
        }
    }
}
