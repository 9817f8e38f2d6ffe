/*
 * Names the two kinds of change a file record can carry and converts their lowercase wire names
 * back to constants.
 */
package c.d.i.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum ActionType {
    
    UPDATE("update"), DELETE("delete");
    
    public static final String TAG = ActionType.class.getSimpleName();
    
    public final String value;
    
    // Map action type name strings to corresponding ActionType
    public static Map<String, ActionType> valuesByName = new HashMap<String, ActionType>();
    
    static {
        for (ActionType mediaType : ActionType.values()) {
            valuesByName.put(mediaType.getName(), mediaType);
        }
    }
    
    // Hidden constructor
    private ActionType(String value) {
        this.value = value;
    }
    
    public static ActionType parse(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException(
                "Action type should not be empty.");
        }
        // The name is lowercased with Locale.US so "DELETE" and "Delete" both resolve. An empty
        // name, or an unknown one such as "move", throws instead of returning null.
        ActionType type = valuesByName.get(name.toLowerCase(Locale.US));
        if (type == null) {
            Log.e(TAG, "Unsupported action type: " + name);
            throw new EnumConstantNotPresentException(ActionType.class, name);
        }
        return type;
    }
    
    public String getName() {
        return value;
    }
}
