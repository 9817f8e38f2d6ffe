package app.diagnostics;

/** Array helpers. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The elements of a followed by those of b, in a new array. */
    public static String[] concat(String[] a, String[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
