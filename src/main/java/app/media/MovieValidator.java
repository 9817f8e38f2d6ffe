/*
 * Checks a stream's structure by walking its groups to their layers and, for each layer, checking
 * every cut named by its transitions. It stops at the first failure and returns false. Null
 * streams, null layers and layers without transitions pass.
 */
package app.media;

import android.util.Log;

import java.util.List;

public class MovieValidator {
    final String TAG         = "MovieValidator";
    final String TAGCUTERROR = "ERROR: cut is not in track1 or track2";
    public MovieValidator() {}

    /**
     * A null stream only logs a warning and counts as valid.
     */
    public boolean validate(MediaStream s) {
        if (s == null) {
            Log.w(TAG, "validate: stream == null");
            return true;
        }
        for (Group g : s.getGroups()) {
            if (!validateGroup(g)) {
                return false;
            }
        }
        return true;
    }

    public final boolean validateGroup(Group g) {
        Layer l = g.getLayer();
        if (l != null) {
            if (!validateLayer(l)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by identity, so a copy made by Cut.clone with identical fields is not found.
     */
    public final boolean containsCut(Cut cut, Track t) {
        for(Cut ref : t.getCuts()) {
            if(cut == ref) {
                return true;
            }
        }

        return false;
    }

    public final boolean validateLayer(Layer l) {
        if (l == null) {
            return true;
        }

        final Track [] tracks = {l.getTrack1(), l.getTrack2()};
        for(Track track : tracks) {
            if (track == null) {
                continue;
            }

            track.getCuts();
        }

        // Cuts in Transition should have the same cut in Track1 or Track2
        if (l != null && l.getTransitions() != null) {
            for (Transition t : l.getTransitions()) {
                List<Cut> cuts = t.getCuts();
                for (Cut c : cuts) {
                    // Fails only when no present track holds c, because a null track counts as not
                    // holding it; with track2 null, for example, c must be in track1.
                    if ((l.getTrack1() == null || !containsCut(c, l.getTrack1()))
                            && (l.getTrack2() == null || !containsCut(c, l.getTrack2()))) {
                        Log.e(TAG, "[" + c.getMedia().getPath() + "] " + TAGCUTERROR);
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
