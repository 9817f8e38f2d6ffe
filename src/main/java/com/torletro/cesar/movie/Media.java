/*
 * Stores media attributes as strings in a key-value map, with typed accessors for the path and for
 * a rotation of 0, 90, 180 or 270 degrees. Setters write to the map and getters read back with
 * defaults, so toString shows exactly what has been set.
 */
package com.torletro.cesar.movie;

import java.util.HashMap;
import java.util.Map;

public class Media {
    private static final String CLMETA_PATH = "clmeta-path";
    private static final String CLMETA_ORIENTATION = "clmeta-orientation";

    public enum Orientation {
        ORIENTATION_0   (0),
        ORIENTATION_90  (90),
        ORIENTATION_180 (180),
        ORIENTATION_270 (270);

        private final int value;
        Orientation(int value) {
            this.value = value;
        }
        public final int getValue() {
            return this.value;
        }
    }

    /**
     * Starts empty, so getPath returns an empty string and getOrientation returns ORIENTATION_0
     * until the setters store values.
     */
    protected final Map<String, String> mMeta = new HashMap<String, String>();
    public String getPath() {
        if (mMeta.containsKey(CLMETA_PATH)) {
            return mMeta.get(CLMETA_PATH);
        } else {
            return "";
        }
    }

    public void setPath(String path) {
        mMeta.put(CLMETA_PATH, path);
    }

    public void setOrientation(Orientation orientation) {
        mMeta.put(CLMETA_ORIENTATION, Integer.toString(orientation.getValue()));
    }

    public Orientation getOrientation() {
        Orientation orientation = Orientation.ORIENTATION_0;
        if (mMeta.containsKey(CLMETA_ORIENTATION)) {
            // The value is stored as decimal degrees, so 90 maps to ORIENTATION_90; a number
            // outside the four cases leaves ORIENTATION_0, and a non-numeric string makes parseInt
            // throw NumberFormatException.
            int o = Integer.parseInt(mMeta.get(CLMETA_ORIENTATION));
            switch (o) {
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
        }
        return orientation;
    }


    public void release()
    {
    }

    @Override
    public String toString() {
        return mMeta.toString();
    }
}
