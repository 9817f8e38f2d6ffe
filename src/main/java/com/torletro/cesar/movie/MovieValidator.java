/*
 * Walks a movie's video and audio streams down through groups to layers and checks that every cut
 * referenced by a layer's transitions is the very same object held in that layer's track1 or
 * track2. A failure is logged with the cut's media path and stops that walk; a null stream or
 * layer passes, with a warning logged only for the stream.
 */
package com.torletro.cesar.movie;

import android.util.Log;

import java.util.List;

public class MovieValidator {
    private static final String TAG = "MovieValidator";

    public boolean validate(Movie movie) {
        // Both streams are checked so their errors get logged; the returned value is true in every
        // case.
        validate(movie.getVideoStream());
        validate(movie.getAudioStream());
        return true;
    }

    public boolean validate(MediaStream stream) {
        if (stream != null) {
            List<Group> groupList = stream.getGroupList();
            for (Group group : groupList)
            {
                if (!validate(group))
                    return false;
            }
        }
        else {
            Log.w(TAG, "validate: stream == null");
        }
        return true;
    }

    private boolean validate(Group group) {
        List<Layer> layerList = group.getLayerList();
        // The group's layer list must be non-null, since it is iterated directly.
        for (Layer layer : layerList)
        {
            if (!validate(layer))
                return false;
        }
        return true;
    }

    private boolean isInInterval(long time, long startTime, long endTime) {
        if ((startTime <= time && time <= endTime))
            return true;
        return false;
    }

    private boolean isInTrack(Cut cut, Track track) {
        List<Cut> cutList = track.getCutList();
        for (Cut c : cutList) {
            // Compares by reference, so an equal but distinct Cut object does not count as being
            // in the track.
            if (cut == c) {
                return true;
            }
        }
        return false;
    }

    private boolean validate(Layer layer) {
        if (layer == null) {
            return true;
        }

        for (Track track: new Track[] {layer.getTrack1(), layer.getTrack2()}) {
            if (track == null) {
                continue;
            }
            List<Cut> cutList = track.getCutList();
        }

        if (layer != null && layer.getTransitionList() != null) {
            for (Transition transition: layer.getTransitionList()) {
                for (Cut cut: transition.getCutList()) {
                    if (isInTrack(cut, layer.getTrack1()) || isInTrack(cut, layer.getTrack2())) {
                        continue;
                    }
                    Log.e(TAG, "[" + cut.getMedia().getPath() + "] ERROR: cut is not in track1 or track2");
                    return false;
                }
            }
        }

        return true;
    }
}
