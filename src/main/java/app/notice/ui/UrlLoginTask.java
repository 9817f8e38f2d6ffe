/*
 * Callback given to the activity's store-page path from notice links. Its completion and error
 * handlers do nothing.
 */
package app.notice.ui;

import app.diagnostics.AsyncCallback;

public class UrlLoginTask extends AsyncCallback {
    public final NoticeAdapter adapter;

    public UrlLoginTask(NoticeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(Object ex) {
    }

    @Override
    public void onComplete(Object result) {
    }
}
