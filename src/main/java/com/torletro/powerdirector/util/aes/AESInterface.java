package com.torletro.powerdirector.util.aes;

/**
 * Supplies the scrambled AES key (getKindles) and IV (getImages) for AesUtil's downloaded content. The key
 * material is not in this tree: both return an empty string, so no downloaded content decrypts.
 */
public class AESInterface {
    public static String getKindles(int mode) {
        return "";
    }

    public static String getImages(int mode) {
        return "";
    }
}
