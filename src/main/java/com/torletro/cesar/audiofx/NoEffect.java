package com.torletro.cesar.audiofx;

/**
 * No effect, amplitude unchanged. Always returns full weight (100%).
 */
class NoEffect implements AudioFade.FadeAlgorithm {
    /**
     * Ignores progress, so a disabled fade never changes the volume.
     */
    public double interpolation( long percentage ) {
        return 1.0;
    }
}
