/*
 * Replays a movie set during preparation; run from onPrepared, it starts a new preparation at the
 * remembered time.
 */
package com.torletro.cesar.editing;

import app.media.Movie;

class SetMovieAction implements PlayerAction {
    final CESARPlayer player;
    final Movie movie;
    final long timeUs;

    SetMovieAction(CESARPlayer player, Movie movie, long timeUs) {
        this.player = player;
        this.movie = movie;
        this.timeUs = timeUs;
    }

    public void execute() {
        player.setMovie(movie, timeUs);
    }
}
