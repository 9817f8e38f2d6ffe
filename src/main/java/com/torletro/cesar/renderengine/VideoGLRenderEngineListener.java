/*
 * Relays the GL renderer's callbacks back to a VideoIterator. Init and swap-buffer events go
 * straight to the iterator's optional outside listener. A render-done event first moves the shared
 * render state from RENDER to IDLE under its lock, which wakes the thread blocked in
 * VideoIterator.next(). The outside listener hears of a finished render only when that state was
 * RENDER; in any other state the callback is dropped.
 */
package com.torletro.cesar.renderengine;

import com.torletro.cesar.glrenderer.GLRendererBase$GLRendererListener;

//
// Callback from GLRenderEngine ===============================================
//

class VideoGLRenderEngineListener implements GLRendererBase$GLRendererListener {
    final VideoIterator videoIterator;

    VideoGLRenderEngineListener(VideoIterator iterator) {
        videoIterator = iterator;
    }

    @Override
    public void onInitDone() {
        videoIterator.debugLog("onInitDone");
        
        if (videoIterator.mVideoRendererListener != null) {
            videoIterator.mVideoRendererListener.onInitDone();
        }
    }

    @Override
    public void onRenderDone(long renderTime) {
        videoIterator.debugLogRun("onRenderDone: " + renderTime + "ms");
        
        // The lock both guards the state change and is required for notify(). The waiter in next()
        // rechecks the state in a loop, so a wakeup without the change does no harm.
        synchronized (videoIterator.mRenderState) {
            if (videoIterator.mRenderState.state.equals(VideoIterator$RenderStateValue.RENDER)) {
                videoIterator.mRenderState.state = VideoIterator$RenderStateValue.IDLE;
                videoIterator.mRenderState.notify();
            } else {
                return;
            }
        }

        // Notify the listener after mRenderState is set to IDLE
        if (videoIterator.mVideoRendererListener != null) {
            videoIterator.mVideoRendererListener.onRenderDone();
        }
    }

    @Override
    public void onSwapBuffers(int firstTextur, int secondTexture, long presentationTimeNs) {
        if (videoIterator.mVideoRendererListener != null) {
            videoIterator.mVideoRendererListener.onSwapBuffers(firstTextur, secondTexture, presentationTimeNs);
        }
    }
}
