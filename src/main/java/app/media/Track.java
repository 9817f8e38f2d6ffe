/*
 * Holds a list of cuts; getCuts returns the stored list itself, and MovieValidator matches
 * transition cuts against it by identity.
 */
package app.media;

import java.util.List;

public class Track {
    public List<Cut> cuts;

    public List<Cut> getCuts() {
        return cuts;
    }

    public void setCuts(List<Cut> cuts) {
        this.cuts = cuts;
    }

    @Override
    public String toString() {
        return "[Track " + this.hashCode() + "]";
    }
}
