package app.cloud.api.util;

/** Paths on the cloud drive: absolute, "/"-separated; a folder path may end with "/". */
public final class PathUtils {
    /** The folder that holds uploaded projects. */
    private static final String REMOTE_ROOT = "/Projects/";

    private PathUtils() {
    }

    public static String getRemoteRoot() {
        return REMOTE_ROOT;
    }

    /** A path ends with "/" only when it names a folder. */
    public static boolean isFile(String path) {
        return path != null && !path.endsWith("/");
    }

    /**
     * The path with a leading "/", no empty or "." segments and no trailing "/" (except the root);
     * null for an empty path or one that climbs with "..".
     */
    public static String normalize(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.isEmpty() || seg.equals(".")) {
                continue;
            }
            if (seg.equals("..")) {
                return null;
            }
            sb.append('/').append(seg);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }
}
