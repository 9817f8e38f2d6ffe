/*
 * Purchase-flow callback for notice links. It ignores both completion and error, so the list stays
 * unchanged afterwards.
 */
package app.notice.ui;

import app.diagnostics.AsyncCallback;

public class ShoppingCartTask extends AsyncCallback<Void, Void> {
    public final NoticeAdapter adapter;

    public ShoppingCartTask(NoticeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(Void ex) {
    }

    @Override
    public void onComplete(Void result) {
    }
}
