/*
 * Lists the media kinds a file record can have and maps their names back to constants, falling
 * back to Undefined.
 */
package c.d.i.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Media type
 */
public enum MediaType {
    Music("Music"), Video("Video"), Photo("Photo"), Playlist("Playlist"),
        /**
         * Undefined stands for no kind or an unknown kind, and ChangesTable leaves the mediaType
         * column unset for it.
         */
        Project("Project"), Undefined("Undefined");

    public static final String TAG = MediaType.class.getSimpleName();

    public final String value;

    // Map media type name strings to corresponding MediaType
    public static Map<String, MediaType> valuesByName = new HashMap<String, MediaType>();

    static {
        for (MediaType mediaType : MediaType.values()) {
            valuesByName.put(mediaType.getName(), mediaType);
        }
    }

    // Hidden constructor
    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String name) {
        if (TextUtils.isEmpty(name)) {
            return Undefined;
        }
        // Matching is case-sensitive, unlike ActionType.parse: "Music" resolves, but "music" is
        // logged and becomes Undefined, as does an empty or null name.
        MediaType type = valuesByName.get(name);
        if (type == null) {
            Log.e(TAG, "Unsupported media type: " + name);
            return Undefined;
        }
        return type;
    }

    public String getName() {
        return value;
    }
}
