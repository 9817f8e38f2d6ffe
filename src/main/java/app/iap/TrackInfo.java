/*
 * Time range with its subtitle segments and an extra JSON array, all stored as passed in. The list
 * is kept by reference, so later changes to it show through getSegments.
 */
package app.iap;

import java.util.ArrayList;

import org.json.JSONArray;

public class TrackInfo {
    public long startTime;
    public long endTime;
    public JSONArray extra;
    public ArrayList<SubtitleEntry> segments;

    public TrackInfo(long start, long end, ArrayList<SubtitleEntry> subs, JSONArray o) {
        startTime = start;
        endTime = end;
        segments = subs;
        extra = o;
    }

    public ArrayList<SubtitleEntry> getSegments() {
        return segments;
    }
}
