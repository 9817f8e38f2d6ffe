package ad.projectlist;

import android.view.MotionEvent;
import android.view.View;

public class AdTouchListener implements View.OnTouchListener {
    public final ProjectListPanel panel;

    public AdTouchListener(ProjectListPanel projectListPanel) {
        panel = projectListPanel;
    }

    /**
     * Down and move set the scrolling flag, and up or cancel clears it. Any other action
     * leaves it unchanged. Returning false lets the view handle the touch normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                ProjectListPanel.setTouching(panel, true);
                break;
            case MotionEvent.ACTION_MOVE:
                ProjectListPanel.setTouching(panel, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ProjectListPanel.setTouching(panel, false);
                break;
        }
        return false;
    }
}
