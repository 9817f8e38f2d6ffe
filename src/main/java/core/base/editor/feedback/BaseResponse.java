/*
 * parse makes the object with the type's public no-argument constructor. It walks getFields, so
 * inherited public fields count too. A field gets a value only if it is marked and its key is
 * present, through the JSONObject getter for its type: String, int, long or boolean, boxed or not.
 * Fields of any other type stay untouched.
 */
package core.base.editor.feedback;

import android.util.Log;

import app.marker.JsonField;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * A server reply. Each public field marked with JsonField is filled from the JSON key of the same
 * name; keys the reply lacks leave their field untouched.
 */
public class BaseResponse {
    public static final String TAG = "BaseResponse";

    /**
     * Null input gives null. Malformed JSON, a missing constructor or a value of the wrong kind is
     * logged and also gives null.
     */
    public static <T extends BaseResponse> T parse(String json, Class<T> type) {
        if (json == null)
            return null;
        try {
            T response = type.newInstance();
            JSONObject object = new JSONObject(json);
            for (Field field : type.getFields()) {
                if (field.getAnnotation(JsonField.class) == null || !object.has(field.getName()))
                    continue;
                Class<?> t = field.getType();
                if (t == String.class)
                    field.set(response, object.getString(field.getName()));
                else if (t == int.class || t == Integer.class)
                    field.set(response, object.getInt(field.getName()));
                else if (t == long.class || t == Long.class)
                    field.set(response, object.getLong(field.getName()));
                else if (t == boolean.class || t == Boolean.class)
                    field.set(response, object.getBoolean(field.getName()));
            }
            return response;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
