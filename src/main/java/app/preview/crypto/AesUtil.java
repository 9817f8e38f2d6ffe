/*
 * Decrypts a whole file with AES in CBC mode, using a key and IV chosen by mode. decryptFile reads
 * the input fully into memory, passes it to aesDecrypt with getKey and getIv, and writes the
 * plaintext to the output path. Key and IV strings come from AESInterface, are reordered by
 * unscramble and are turned into bytes by hexToBytes.
 */
package app.preview.crypto;

import android.util.Log;

import com.torletro.powerdirector.util.aes.AESInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * Constant false, so the timing and logging in decryptFile are skipped.
     */
    public static final Boolean DEBUG = false;

    public static void decryptFile(String inputFileName, String outputFileName, int mode)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        long start = 0;
        if (DEBUG) {
            Log.d("AESUtil", "Start decrypt.");
            start = System.currentTimeMillis();
        }

        byte[] encryptedBuf = readFileBytes(inputFileName);
        byte[] plainBuf = aesDecrypt(getKey(mode), getIv(mode), encryptedBuf);
        writeFileBytes(plainBuf, outputFileName);

        if (DEBUG) {
            long time = System.currentTimeMillis() - start;
            Log.d("AESUtil", "Decrypt success: " + outputFileName + ", time: " + time + " ms.");
        }
    }

    public static byte[] aesDecrypt(byte[] key, IvParameterSpec iv, byte[] encryptedBuf)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes or init throws; a wrong key or
        // damaged input usually fails in doFinal with a padding error.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(encryptedBuf);
    }

    public static byte[] readFileBytes(String fileName)  throws IOException {
        File f = new File(fileName);
        // The buffer is sized once from the file length; if fewer bytes arrive, the rest stay
        // zero.
        byte[] buf = new byte[(int) f.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            int off = 0, n;
            while (off < buf.length && (n = fis.read(buf, off, buf.length - off)) > 0) off += n;
        } finally {
            if (fis != null) fis.close();
        }
        return buf;
    }

    public static void writeFileBytes(byte[] buf, String fileName) throws IOException {
        FileOutputStream fos = null;
        try {
            // Creates the output file, or truncates an existing one, before writing.
            fos = new FileOutputStream(fileName);
            fos.write(buf);
        } finally {
            if (fos != null) fos.close();
        }
    }

    public static byte[] getKey(int mode) {
        String key = unscramble(mode, AESInterface.getKindles(mode));
        return hexToBytes(key);
    }

    public static IvParameterSpec getIv(int mode) {
        String iv = unscramble(mode, AESInterface.getImages(mode));
        return new IvParameterSpec(hexToBytes(iv));
    }

    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        // Each pair of hex digits makes one byte, so the input needs an even length; "3f" gives
        // 0x3F.
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                    + Character.digit(hex.charAt(i+1), 16));
        }
        return bytes;
    }

    public static String unscramble(int mode, String key) {
        char[] temp = new char[key.length()];
        for (int i = 0; i < key.length(); i++) {
            int j;
            // In odd modes, character i moves to 2i+1, wrapping to 2i mod length past the end; for
            // length 4 the result reads c2 c0 c3 c1.
            if(mode % 2 != 0) {
                j = i * 2 + 1;
                if(j >= key.length()) {
                    j = i * 2 % key.length();
                }
            } else {
                // In even modes, character i moves to 2i, wrapping to (2i+1) mod length; for
                // length 4 the result reads c0 c2 c1 c3.
                j = i * 2;
                if(j >= key.length()) {
                    j++;
                    j %= key.length();
                }
            }
            temp[j] = key.charAt(i);
        }
        return String.valueOf(temp);
    }

}
