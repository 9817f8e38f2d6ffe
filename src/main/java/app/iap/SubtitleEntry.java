/*
 * One timed text segment with public start time, end time and text. Only the start time has a
 * getter.
 */
package app.iap;

public class SubtitleEntry {
    public long startTime;
    public long endTime;
    public String text;

    public SubtitleEntry(long startTime, long endTime,  String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }

    public long getStartTime() {
        return startTime;
    }
}
