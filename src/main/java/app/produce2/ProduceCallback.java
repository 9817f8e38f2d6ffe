/*
 * Pre-produce result handler for NextListener. Success and error both go on to produce the movie,
 * so a failed pre-produce step does not stop production.
 */
package app.produce2;

import app.diagnostics.AsyncCallback;

public class ProduceCallback extends AsyncCallback<Void, Void> {
    public final NextListener owner;

    public ProduceCallback(NextListener owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Void param) {
        MovieProducePanel.produceMovie(owner.panel);
    }

    @Override
    public void onError(Void param) {
        MovieProducePanel.produceMovie(owner.panel);
    }
}
