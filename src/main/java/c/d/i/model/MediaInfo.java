/*
 * Builds a JSON description of a media file through setters; times arrive in milliseconds and are
 * stored as whole seconds.
 */
package c.d.i.model;

import java.util.Calendar;

import org.json.JSONObject;

public class MediaInfo extends BaseJsonModel {
    
    public MediaInfo(JSONObject json) {
        super(json);
    }
    
    public static final MediaInfo createEmpty() {
        return new MediaInfo(new JSONObject());
    }

    public void setDuration(Long durationMill) {
        // Integer division truncates, so 1999 ms is stored as 1. A null argument throws
        // NullPointerException.
        put("duration", durationMill.longValue() / 1000);
    }
    
    public void setResolutionY(Integer resolutionY) {
        put("resolutionY", resolutionY);
    }
    
    public void setFilePath(String filePath) {
        put("filePath", filePath);
    }
    
    public void setName(String name) {
        put("name", name);
    }
    
    public void setOrientation(Integer orientation) {
        put("orientation", orientation);
    }
    
    public void setResolutionX(Integer resolutionX) {
        put("resolutionX", resolutionX);
    }
    
    public void setYear(int year) {
        put("year", year);
    }
    
    public void setDay(int day) {
        put("day", day);
    }
    
    public void setTakenDate(Long takenDateMill) {
        // Besides the seconds value, this splits the same instant into year, month and day using
        // the device's default time zone. Those fields can therefore differ by a day between
        // zones.
        put("takenDate", takenDateMill.longValue() / 1000);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(takenDateMill);
        
        setYear(calendar.get(Calendar.YEAR));
        setMonth(calendar.get(Calendar.MONTH) + 1); // Starts from ZERO (0-11)
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
    }
    
    public void setMonth(int month) {
        put("month", month);
    }
}
