/*
 * Forwards each size change of the movie view to its PiP controller as a posted refresh.
 */
package app.editor.preview2;

import com.torletro.powerdirector.widget.MovieView;

public class MovieViewListener implements MovieView.SizeListener {
    public final PipController owner;

    public MovieViewListener(PipController owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.postRefresh();
    }
}
