package com.torletro.cesar.mediamanager;

import android.graphics.Canvas;

/***
* The Interface DrawCmd is the template for all draw commands.
*/
interface DrawCmd {

    /**
     * Draw on the specified canvas.
     *
     * @param canvas the canvas
     */
    public void draw(Canvas canvas);

}
