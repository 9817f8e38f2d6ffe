/*
 * Keeps the raw reply body in text without JSON parsing; the implicit super() leaves json null and
 * status OK.
 */
package app.net.fonts;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class TextResponse extends ApiResponse {

    public TextResponse(HttpEntity entity) throws IOException {
        text = EntityUtils.toString(entity);
    }

    public String getText() {
        return text;
    }

}
