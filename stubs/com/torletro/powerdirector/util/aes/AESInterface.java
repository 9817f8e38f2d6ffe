/*
 * Stand-in for the vendor's AESInterface: the key material (AES key and IV, hex as AesUtil reads them)
 * that pairs the app with its content server, which is not in this tree. This one pairs the app with the
 * content server stand-in (stubs/server, server.ContentServer), which encrypts the sound clips it serves
 * with AesUtil.getKey/getIv for the clip's mode. The strings are random ones made for this stand-in, the
 * same for every mode: a 16-byte key and a 16-byte IV (AES-128, CBC).
 */
package com.torletro.powerdirector.util.aes;

public class AESInterface {
    public static String getKindles(int mode) {
        return "00205a7fa04424d0aabbc591ef5f16df";
    }

    public static String getImages(int mode) {
        return "67ce0af1b221c02ae2f8c770be7d97ef";
    }
}
