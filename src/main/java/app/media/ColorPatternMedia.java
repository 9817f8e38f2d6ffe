/*
 * Media that carries a ColorPattern.
 */
package app.media;

public class ColorPatternMedia extends Media {
    public ColorPattern colorPattern;

    public void setColorPattern(ColorPattern model) {
        this.colorPattern = model;
    }

    public ColorPattern getColorPattern() {
        return colorPattern;
    }

    @Override
    public String toString() {
        // colorPattern must be set before this is called; the color prints as uppercase hex, so
        // Color.BLACK gives 0xFF000000.
        return String.format("[MediaColorPattern %d 0x%X]", this.hashCode(), colorPattern.getColor());
    }
}
