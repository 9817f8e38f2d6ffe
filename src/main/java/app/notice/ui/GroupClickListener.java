/*
 * Turns a tap on a child's action button into opening that notice. The notice's position comes
 * from the Integer tag that getChildView sets.
 */
package app.notice.ui;

import android.view.View;

public class GroupClickListener implements View.OnClickListener {
    public final NoticeAdapter adapter;

    public GroupClickListener(NoticeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        NoticeAdapter.selectGroup(this.adapter, ((Integer) view.getTag()).intValue());
    }
}
