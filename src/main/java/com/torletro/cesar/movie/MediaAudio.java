/*
 * Audio media; create returns the Music subtype when isMusic is true, else a plain MediaAudio.
 */
package com.torletro.cesar.movie;

public class MediaAudio extends Media {

    public static final class Music extends MediaAudio {};

    public static MediaAudio create(boolean isMusic) {
        if (isMusic) {
            return new Music();
        } else {
            return new MediaAudio();
        }
    }
}
