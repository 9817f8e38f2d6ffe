// Stand-in for the vendor media SDK's NativeLibraryLoader: loads the SDK's native libraries ("av",
// "clmf_jni"), once. Here those are the empty stand-in libraries built from stubs/native, so the
// SDK's own native methods (software muxer, scaler, subtitles) are not there to call.
package com.torletro.media;

public final class NativeLibraryLoader {
    private static boolean loaded = false;

    private NativeLibraryLoader() {
    }

    public static synchronized void load() {
        if (loaded) return;
        System.loadLibrary("av");
        System.loadLibrary("clmf_jni");
        loaded = true;
    }
}
