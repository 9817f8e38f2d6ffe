package app.crypto;

/**
 * Would turn the hidden billing key resource into the store's public key. The key material and its scheme are
 * not in this tree, so nothing is decoded: it returns null, and Security2 then refuses every purchase
 * signature (purchases stay unverified).
 */
public class KeyDecoder {
    public static String decode(String encoded, byte[] secret) {
        return null;
    }
}
