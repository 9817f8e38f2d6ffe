/*
 * A RelativeLayout for a project item that changes how the pressed and selected states reach its
 * children.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torletro.powerdirector.DRA140414_02.R;

public class ProjectItemView extends RelativeLayout {

    public ProjectItemView(Context context) {
        super(context);
    }

    public ProjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void dispatchSetPressed(boolean pressed) {
        // The pressed state is not passed on to the children.
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        // Only the child with id project_item_border receives the selected state, and the other
        // children keep theirs; the layout must contain that child.
        findViewById(R.id.project_item_border).setSelected(selected);
    }
}
