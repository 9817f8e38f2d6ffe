/*
 * Orders cuts by comparing the paths of their media as strings, so cuts from the same file sort
 * next to each other.
 */
package media.playback;

import app.media.VirtualCut;

import java.util.Comparator;

public class TrackOrderComparator implements Comparator<VirtualCut> {
    public final VideoProducer owner;

    public TrackOrderComparator(VideoProducer producer) {
        this.owner = producer;
    }

    @Override
    public int compare(VirtualCut a, VirtualCut b) {
        return a.getMedia().getPath().compareTo(b.getMedia().getPath());
    }
}
