/*
 * Shared RelativeLayout base for the store units below, offering the one-argument and
 * three-argument view constructors that each subclass forwards to.
 */
package com.torletro.powerdirector.rooms.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class IapAbsUnit extends RelativeLayout {

  public IapAbsUnit(Context context) {
    super(context);
  }

  public IapAbsUnit(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

}
