/*
 * Hands a RectF to whatever implements accept.
 */
package app.gl.render;

import android.graphics.RectF;

public interface RectCallback {
  public void accept(RectF rect);
}
