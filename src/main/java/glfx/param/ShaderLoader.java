/*
 * Reads text assets such as shader sources line by line into one string, ending every line with
 * '\n'. It keeps up to ten results in a static, access-ordered cache keyed by asset path. A cache
 * hit skips the asset read entirely. A failed read returns the partial text uncached, so the next
 * call for that path tries again.
 */
package glfx.param;

import android.content.res.Resources;
import android.util.Log;

import app.diagnostics.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShaderLoader {

    public static final String LOG_TAG = "F";
    /**
     * When the cache holds more than ten entries, cacheCode evicts the least recently used one.
     */
    private static final int CACHE_MAXSIZE = 10;

    // access-ordered, so the first entry is the least recently used one
    public static Map<String, String> cache = new LinkedHashMap<String, String>(CACHE_MAXSIZE, 0.75F, true);

    public static String readAsset(Resources res, String path) {
        // On an access-ordered map, get also moves a hit to the most-recent end, so often-used
        // shaders avoid eviction.
        String res2 = cache.get(path);
        if (res2 != null) {
            return res2;
        }

        StringBuilder codeBuffer = new StringBuilder();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            is = res.getAssets().open(path);
            isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);
            for (;;) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Line endings are normalized to '\n', and a final '\n' is added even when the
                // file ends without one.
                codeBuffer.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            return codeBuffer.toString();
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, e.toString());
            return codeBuffer.toString();
        } finally {
            IoUtils.close(reader);
            IoUtils.close(isr);
            IoUtils.close(is);
        }

        String code = codeBuffer.toString();

        cacheCode(path, code);

        return code;
    }

    /**
     * Each put adds at most one entry, so removing a single eldest entry keeps the size at ten or
     * fewer. For example, an eleventh path evicts the entry accessed longest ago.
     */
    public static void cacheCode(String path, String code) {
        cache.put(path, code);

        log("cacheCode put: %s", path);

        if (cache.size() > CACHE_MAXSIZE) {
            Iterator<Map.Entry<String, String>> it = cache.entrySet().iterator();
            if (it.hasNext()) {
                String key = it.next().getKey();
                log("cacheCode remove: %s", key);
                it.remove();
            }
        }
    }

    /**
     * This does nothing, so cache puts and evictions are not reported.
     */
    public static void log(String format, Object... args) {
        // no-op
    }
}
