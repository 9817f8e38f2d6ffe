/*
 * A store tile for the unlock-all offer: its field initializer inflates the layout into the view
 * after the base constructor runs, and the class adds no other behavior.
 */
package com.torletro.powerdirector.rooms.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torletro.powerdirector.DRA140414_02.R;

public class IapUnlockUnit extends IapAbsUnit {

  public View rootView = RelativeLayout.inflate(getContext(), R.layout.layout_unlock_all_contents, this);

  public IapUnlockUnit(Context context) {
    super(context);
  }

  public IapUnlockUnit(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

}
