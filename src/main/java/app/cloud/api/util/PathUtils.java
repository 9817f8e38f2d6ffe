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
     * The folder the path names or, for a file's path, holds it (the upload folder CloudClient2
     * creates): a leading "/", no empty or "." segments and no trailing "/" (except the root);
     * null for an empty path or one that climbs with "..".
     */
    public static String normalize(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] segs = path.split("/");
        for (String seg : isFile(path) ? java.util.Arrays.copyOf(segs, segs.length - 1) : segs) {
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
