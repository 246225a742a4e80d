/*
 * XORs each character of the text with the key bytes in turn, restarting at the first key byte
 * after the last, and returns the result.
 */
package com.mivelix.decoder;

public class StringDecoder {
    static final byte[] key = {};

    public static String decode(String text) {
        StringBuffer s = new StringBuffer(text);
        for (int i = 0, j = 0, l = text.length(), length = key.length;
             i < l; i++, j++) {
            j = (j >= length) ? 0 : j;
            s.setCharAt(i, (char) (text.charAt(i) ^ key[j]));
        }
        return s.toString();
    }
}
