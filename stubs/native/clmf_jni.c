/* Stand-in for the vendor media SDK's native library "clmf_jni", loaded at splash
 * (app.diagnostics.NativeLibLoader) and by com.torletro.media.NativeLibraryLoader.
 * It is empty: the SDK's JNI bridge (software muxer, scaler, subtitles) is not part of this
 * replacement. */
