/*
 * Reads the sign-in response fields that UsersTable stores: access token, email and numeric user
 * id.
 */
package c.d.i.model;

import org.json.JSONObject;

/**
 * 
 * User info response included access token
 */
public class UserInfo extends BaseJsonModel {
    
    public UserInfo(JSONObject json) {
        super(json);
    }
    
    public String getAccessToken() {
        return getStringByPath("accessToken");
    }
    
    public String getEmail() {
        return getStringByPath("email");
    }
    
    public int getUserId() {
        // 0 when userId is absent or not a number.
        return getInt("userId");
    }
    
    
}
