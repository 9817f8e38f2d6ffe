/*
 * Media that also holds one ColorPattern reference, which stays null until setColorPattern is
 * called.
 */
package com.torletro.cesar.movie;

public class MediaColorPattern extends Media {
    private ColorPattern colorPattern;

    public ColorPattern getColorPattern() {
        return colorPattern;
    }

    public void setColorPattern(ColorPattern colorPattern) {
        this.colorPattern = colorPattern;
    }
}
