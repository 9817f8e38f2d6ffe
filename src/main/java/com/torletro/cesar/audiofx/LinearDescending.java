package com.torletro.cesar.audiofx;

/**
 * Linear fade easing function, amplitude decreases linearly from 100% to 0%.
 */
class LinearDescending implements AudioFade.FadeAlgorithm {
    /**
     * Progress 25 gives weight 0.75, reaching 0.0 once the fade has ended.
     */
    public double interpolation( long percentage ) {
        return 1.0 - percentage / 100.0;
    }
}
