// Stand-in for the vendor media SDK's VideoOverlay types: a Source hands out overlay elements
// (e.g. subtitles) for a time, in the modes it supports.
package com.torletro.media.video;

import android.graphics.Rect;

import java.util.Set;

public final class VideoOverlay {
    public enum Mode {
        BY_TIME
    }

    public interface Source {
        Set<Mode> getSupportedModes();

        OverlayElement obtainFrame(long time, Mode mode, OverlayElement reuse);

        void onSizeChanged(Rect renderSize);

        void applyStyle(OverlayStyle style);
    }

    private VideoOverlay() {
    }
}
