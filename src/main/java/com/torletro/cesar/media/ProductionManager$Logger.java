package com.torletro.cesar.media;

import android.util.Log;

/**
 * Provides all the logging used by ProductionManager.
 * It acts as an independent module for convenient and safe on/off logging.
 */
class ProductionManager$Logger {
    private static final String TAG = "ProductionManager";
    /**
     * Both flags are false, so debugLog prints nothing. debugLogProcess is empty regardless.
     */
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_LOG_RUN = false;
    static long startTime;

	private ProductionManager$Logger() {}
    
	static void debugLog(String msg) {
        if (DEBUG_LOG) {
            Log.d(TAG, msg);
        }
    }
    
    static void debugLogProcess(String msg) {
    }
    
    /**
     * Each doPrepare, including recovery, resets this.
     */
    static void logProduceStart(long startTimeNs) {
    	startTime = startTimeNs;
    }
    
    static void logProduceEnd(long endTimeNs) {
    	// Nanoseconds to milliseconds: 2500000000 gives 2500.
    	long interval = (endTimeNs - startTime) / 1000000;
    	Log.i(TAG, "Total time: " + interval + "ms");
    }
}
