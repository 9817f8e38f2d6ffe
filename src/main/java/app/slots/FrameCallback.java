/*
 * Receives each delivered frame bitmap together with its width and height.
 */
package app.slots;

import android.graphics.Bitmap;

public interface FrameCallback
{
    public void onFrame(Bitmap frame, int w, int h);
}
