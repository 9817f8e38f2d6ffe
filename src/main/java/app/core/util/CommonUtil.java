/*
 * Static helpers: a null-or-empty string check passed through to StringUtils, the signing
 * certificate's SHA-1 fingerprint, and a byte-for-byte file copy that reports failure as false
 * instead of throwing.
 */
package app.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

import app.diagnostics.IoUtils;
import app.diagnostics.StringUtils;

/** Small helpers for the splash and project screens. */
public final class CommonUtil {
    private CommonUtil() {
    }

    public static boolean isNullOrEmpty(String s) {
        return StringUtils.isNullOrEmpty(s);
    }

    /** SHA-1 of the app's first signing certificate, in upper-case hex; null when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static String getApkCert(Context context) {
        try {
            // Only the first signature is hashed, so an app signed with several certificates gets
            // the fingerprint of the first one the package manager lists.
            Signature[] sigs = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (sigs == null || sigs.length == 0) {
                return null;
            }
            byte[] d = MessageDigest.getInstance("SHA-1").digest(sigs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            // Masking turns each byte into 0 to 255, so byte -1 prints as FF; SHA-1's 20 bytes
            // give 40 characters.
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies src over dst; returns false when either file cannot be used. */
    public static boolean copyFile(File src, File dst) {
        // Both streams start as null so the finally block can close whichever one was opened, for
        // example the input when opening dst fails.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Opening dst truncates an existing file before the copy begins.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop; a missing src fails when it is
            // opened and yields false.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
