/*
 * Parses a folder listing: the constructor wraps each object in the contents array as a
 * FileMetadata, and totalSize is read from the same JSON with 0 as its default.
 */
package c.d.i.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Folder content
 */
public class FileList2 extends BaseJsonModel {
    
    public static final String TAG = "d";
    
    public final List<FileMetadata> items = new ArrayList<FileMetadata>();
    
    public FileList2() {
    }
    
    public FileList2(JSONObject json) {
        super(json);
        JSONArray ja = getArray("contents");
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // An element that is not a JSON object is logged and skipped, so items can be
                    // shorter than contents.
                    items.add(new FileMetadata(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.w(TAG, "Wrap metadata(" + i + ") failed", e);
                }
            }
        }
    }
    
    public List<FileMetadata> getItems() {
        return items;
    }
    
    public int getTotalSize() {
        return getInt("totalSize");
    }
}
