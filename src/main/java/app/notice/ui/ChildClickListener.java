/*
 * Wraps another click listener and reports the stored grid child as the clicked view: onClick
 * ignores the view it receives and passes childView on instead.
 */
package app.notice.ui;

import android.view.View;

import com.torletro.powerdirector.notification.widget.NoticeGridItemChild;

public class ChildClickListener implements View.OnClickListener {
    public final NoticeGridItemChild childView;
    public final View.OnClickListener listener;

    public ChildClickListener(NoticeGridItemChild childView, View.OnClickListener listener) {
        this.childView = childView;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        this.listener.onClick(this.childView);
    }
}
