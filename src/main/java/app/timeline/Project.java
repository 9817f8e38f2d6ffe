/*
 * Holds a saved editing project: name, save counter, aspect ratio, watermark margins, a format
 * version and an ordered list of tracks, all serialized by Gson. Track list changes go through
 * synchronized methods, though getTrack reads the list without locking. setTrack may pad the list
 * with nulls, so callers of getTrack must expect null for unfilled slots as well as for bad
 * indexes.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Project {

    @SerializedName("projectName")
    public String projectName = null;

    @SerializedName("countSave")
    public long countSave = 0;

    @SerializedName("aspectRatio")
     public int aspectRatio = 0;

    @SerializedName("isFirstTimeAddParticle")
    public boolean isFirstTimeAddParticle = false;

    @SerializedName("waterMarkRightMargin")
    public float waterMarkRightMargin = -1f;

    @SerializedName("waterMarkBottomMargin")
    public float waterMarkBottomMargin = -1f;

    @SerializedName("version")
    public long version = 20180703L;

    @SerializedName("tracks")
    public ArrayList<Track> tracks;

    public Project(int initialNbTracks) {
        tracks = new ArrayList<>(initialNbTracks);
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public Track getTrack(int trackIndex) {
        // Indexes at or past the end give null directly; a negative index throws inside get, which
        // the catch turns into null too.
        if (trackIndex >= tracks.size()) return null;
        try {
            return tracks.get(trackIndex);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized boolean removeTrack(int trackIndex) {
        // Unlike getTrack, an out-of-range index throws here. remove(Object) then drops the first
        // element equal to the fetched track per Track.equals, and a null slot returns false.
        Track trackToRemove = tracks.get(trackIndex);
        return trackToRemove != null && tracks.remove(trackToRemove);
    }

    public void setAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public synchronized int getTrackCount() {
        return tracks.size();
    }

    public long getVersion() {
        return this.version;
    }

    public float getWaterMarkBottomMargin() {
        return waterMarkBottomMargin;
    }

    public float getWaterMarkRightMargin() {
        return waterMarkRightMargin;
    }

    public long nextSaveCount() {
        // Pre-increment, so the first call on a new project returns 1.
        this.countSave++;
        return this.countSave;
    }

    public synchronized void addTrack(int kind) {
        tracks.add(new Track(kind));
    }

    public String getProjectName() {
        return projectName;
    }

    public long getCountSave () {
        return countSave;
    }

    public boolean isFirstTimeAddParticle() {
        return isFirstTimeAddParticle;
    }

    public synchronized void setTrack(int index, Track track) {
        // Pads with nulls up to the index: with 2 tracks and index 4, nulls are added at 2, 3 and
        // 4, then slot 4 is replaced.
        for (int i = tracks.size() ; i <= index; i++) {
            tracks.add(null);
        }
        tracks.set(index, track);
    }

    public void setWaterMarkRightMargin(float waterMarkRightMargin) {
        this.waterMarkRightMargin = waterMarkRightMargin;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public String setProjectName(String pName) {
        this.projectName = pName;
        return projectName;
    }

    public void setFirstTimeAddParticle(boolean firstTimeAddParticle) {
        isFirstTimeAddParticle = firstTimeAddParticle;
    }

    public void setWaterMarkBottomMargin(float waterMarkBottomMargin) {
        this.waterMarkBottomMargin = waterMarkBottomMargin;
    }
}
