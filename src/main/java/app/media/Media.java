/*
 * Abstract base for media items that keeps all descriptive data, such as path and orientation, as
 * strings in one metadata map under fixed keys. Subclasses add their own fields and toString, and
 * can override release, which does nothing here.
 */
package app.media;

import java.util.HashMap;
import java.util.Map;

abstract public class Media {

    public final Map<String, String> metadata = new HashMap<String, String>();

    public enum Orientation {
        ORIENTATION_0(0), ORIENTATION_90(90), ORIENTATION_180(180), ORIENTATION_270(270);
        public final int degrees;

        Orientation(int degree) {
            this.degrees = degree;
        }

        public int getDegrees() {
            return degrees;
        }
    }

    /**
     * An absent key and a key mapped to null both read as an empty string, so callers never get
     * null.
     */
    public String getMetadataValue(String key) {
        if (!metadata.containsKey(key)) {
            return "";
        }

        String value = metadata.get(key);

        if (value == null) {
            return "";
        }

        return value;
    }

    public String getPath() {
        return this.getMetadataValue("clmeta-path");
    }

    public void setPath(String path) {
        metadata.put("clmeta-path", path);
    }

    public void setOrientation(Orientation orientation) {
        metadata.put("clmeta-orientation", Integer.toString(orientation.getDegrees()));
    }

    /**
     * Reads the stored degrees and maps them to a constant. With no entry, or a number other than
     * 0, 90, 180 or 270, the result is ORIENTATION_0, and a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    public Orientation getOrientation() {
        Orientation orientation = Orientation.ORIENTATION_0;
        if (!metadata.containsKey("clmeta-orientation")) {
            return orientation;
        }
        switch (Integer.parseInt(metadata.get("clmeta-orientation"))) {
            case 0:
                orientation = Orientation.ORIENTATION_0;
                break;
            case 90:
                orientation = Orientation.ORIENTATION_90;
                break;
            case 180:
                orientation = Orientation.ORIENTATION_180;
                break;
            case 270:
                orientation = Orientation.ORIENTATION_270;
                break;
        }
        return orientation;
    }

    public void release() {
        // do nothing
    }
}
