package com.torletro.cesar.mediamanager;

import android.graphics.Canvas;

/***
* The Class DrawColorCmd is used by {@link ImageCanvas} to draw color.
*/
class DrawColorCmd implements DrawCmd {
    final ImageCanvas canvas;

    private int color;

    /**
     * Instantiates a new draw color command.
     *
     * @param canvas the canvas
     * @param color the color
     */
    public DrawColorCmd(ImageCanvas canvas, int color) {
        this.canvas = canvas;
        this.color  = color;
    }

    @Override
    public void draw(Canvas canvas) {
        // Fills the whole clip of the target canvas, covering anything drawn earlier.
        canvas.drawColor(color);
    }

}
