package com.torletro.cesar.audiofx;

/**
 * Linear fade easing function, amplitude increases linearly from 0% to
 * 100%.
 */
class LinearAscending implements AudioFade.FadeAlgorithm {
    /**
     * Progress 25 gives weight 0.25, from 0.0 before the fade to 1.0 after it.
     */
    public double interpolation( long percentage ) {
        return percentage / 100.0;
    }
}
