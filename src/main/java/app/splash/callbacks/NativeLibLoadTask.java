/*
 * Loads the av and clmf_jni native libraries off the UI thread, then notifies the listener.
 */
package app.splash.callbacks;

import app.diagnostics.NativeLibLoader;

public class NativeLibLoadTask extends ListenerAsyncTask {
    @Override
    public Void doInBackground(Void... params) {
        NativeLibLoader.loadLibraries("av", "clmf_jni");
        return null;
    }
}
