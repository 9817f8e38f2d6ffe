/*
 * Turns an API reply's "fonts" JSON array into FontInfo entries. The HttpEntity constructor lets
 * ApiResponse fill status and json first, then parses them. Only .ttf and .otf URLs become
 * entries, and an element that fails to parse leaves a null in the list.
 */
package app.net.fonts;

import java.util.ArrayList;

import app.iap.FontInfo;
import app.network.NetworkManager;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontListResponse extends ApiResponse {
    /**
     * Stays null until parseFonts runs with an OK status.
     */
    public ArrayList<FontInfo> fonts = null;

    public FontListResponse()
    {

    }

    public final void parseFonts(HttpEntity response) throws JSONException {
        // A non-OK status leaves fonts null, not empty, so callers must test for null.
        if(status != NetworkManager.Status.OK ) {
            fonts = null;
            return;
        }
        JSONArray searchJSON = json.getJSONArray("fonts");
        fonts = new ArrayList<FontInfo>(searchJSON.length());

        for(int i=0; i < searchJSON.length(); i++) {
            FontInfo info;
            try {
                JSONObject fontJSON = (JSONObject) searchJSON.get(i);

                String path = fontJSON.getString("url");
                // The extension runs from the last dot, so "x/Font.TTF" gives ".TTF", which
                // lowercases to ".ttf". A URL without a dot throws here and lands in the catch.
                String extName = path.substring(path.lastIndexOf("."));
                if (".ttf".equals(extName.toLowerCase())) { // only support ttf and otf files
                    info = new FontInfo(FontInfo.FontType.TTF);
                } else if (".otf".equals(extName.toLowerCase())) {
                    info = new FontInfo(FontInfo.FontType.OTF);
                } else {
                    continue;
                }
                info.resourceName = fontJSON.getString("fontId");
                info.fileName = fontJSON.getString("name");
                info.fontPath = path;
                info.displayName = FontInfo.displayNames.get(info.fileName);
                fonts.add(info);
            } catch (Exception e) {
                fonts.add(null);
            }
        }
    }

    public ArrayList<FontInfo> getFonts() {
        return fonts;
    }

    public FontListResponse(HttpEntity httpEntity) throws JSONException {
        super(httpEntity);
        this.parseFonts(httpEntity);
    }

}
