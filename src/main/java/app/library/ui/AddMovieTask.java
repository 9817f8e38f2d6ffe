/*
 * Runnable that appends one scanned particle unit to the cloud sticker library reached through the
 * scan task. DirectoryScanTask posts it to the main thread.
 */
package app.library.ui;

import app.editor.items.ParticleUnit;

public class AddMovieTask implements Runnable {
    public final DirectoryScanTask loader;
    public final ParticleUnit movie;

    public AddMovieTask(DirectoryScanTask loader, ParticleUnit movie) {
        this.loader = loader;
        this.movie = movie;
    }

    @Override
    public void run() {
        this.loader.loader.add(movie);
    }
}
