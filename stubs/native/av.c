/* Stand-in for the vendor media SDK's native library "av", loaded at splash
 * (app.diagnostics.NativeLibLoader) and by com.torletro.media.NativeLibraryLoader.
 * It is empty: the SDK's own native codecs are not part of this replacement. */
