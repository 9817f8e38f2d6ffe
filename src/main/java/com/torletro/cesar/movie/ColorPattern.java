/*
 * Holds one int background color, 0xFF000000 until setBackgroundColor replaces it with any value.
 */
package com.torletro.cesar.movie;

public class ColorPattern {
    private int backgroundColor = 0xFF000000;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
