/*
 * Immutable bundle of one startProduction request, carried as Message.obj from the caller's thread
 * to onStartProduction on the handler thread.
 */
package com.torletro.cesar.editing;

import com.torletro.project.model.MovieProject;
import com.torletro.powerdirector.produce.profile.Profile;

import java.io.File;

final class StartParam {
    final MovieProject          movie;
    final Profile         profile;
    /**
     * referenceWidth and referenceHeight go to MovieProject.setReferenceSize, separate from the
     * profile's output width and height.
     */
    final int             referenceWidth;
    final int             referenceHeight;
    final boolean         useSoftware;
    final File output;
    final CESARProducer.MovieProduceListener listener;

    StartParam(MovieProject movie, Profile profile, int referenceWidth, int referenceHeight,
            boolean useSoftwareDecode, File output, CESARProducer.MovieProduceListener listener) {
        this.movie = movie;
        this.profile = profile;
        this.referenceWidth = referenceWidth;
        this.referenceHeight = referenceHeight;
        this.useSoftware = useSoftwareDecode;
        this.output = output;
        this.listener = listener;
    }
}
