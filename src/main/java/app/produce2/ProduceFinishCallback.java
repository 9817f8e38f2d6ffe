/*
 * Continuation for ProduceConfirmListener's pre-produce step: whether that step succeeds or fails,
 * it calls MovieProducePanel.produceMovie with the listener's panel.
 */
package app.produce2;

import app.diagnostics.AsyncCallback;

public class ProduceFinishCallback extends AsyncCallback<Void, Void>
{
    final ProduceConfirmListener parent;

    ProduceFinishCallback(ProduceConfirmListener parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onComplete(Void param)
    {
        MovieProducePanel.produceMovie(parent.dialog);
    }

    @Override
    public void onError(Void param)
    {
        MovieProducePanel.produceMovie(parent.dialog);
    }
}
