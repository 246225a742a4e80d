package com.mivelix.decoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class that provides supporting cryptographic functions for the SDK.
 *
 */
public class CryptoHelper {

    private final byte[] ivBytes = {};
    private final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
    private Cipher cipher = null;
    private SecretKeySpec keySpec = null;
    private String keyAlgorithm = StringDecoder.decode("");
    private String transformation = StringDecoder.decode("");

    /**
     * Converts a byte array to an equivalent hexadecimal string.
     *
     *
     * @param buf Byte array
     */
    public static String toHex(byte[] buf) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[buf.length * 2];
        int v;
        for (int j = 0; j < buf.length; j++) {
            v = buf[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Converts a hex string into an equivalent byte array.
     *
     * @param s Hex string
     * @return Byte array
     */
    public static byte[] fromHex(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Converts a byte array to an equivalent string.
     *
     * @param data Byte array
     * @return String
     */
    public String bytesToString(byte[] data) throws UnsupportedEncodingException {
        return new String(data, "UTF-8");
    }

    /**
     * Returns a byte array containing a randomly generated key.
     *
     * @return Byte array
     */
    public byte[] generateKey() {
        byte[] key = null;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(keyAlgorithm);
            keyGen.init(new SecureRandom());
            key = keyGen.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Converts a string to a UTF-8 byte array.
     *
     * @param data String
     * @return Byte array
     */
    public byte[] stringToBytes(String data) throws UnsupportedEncodingException {
        return data.getBytes("UTF-8");
    }

    /**
     * Using a given byte array holding an encryption key, returns an encrypted
     * version of a byte array holding payload data.
     *
     * @param key Byte array that holds the encryption key used to encrypt the
     *            output.
     * @param cleartext Unencrypted input data.
     * @return Encrypted output data.
     */
    public byte[] encrypt(byte[] key, byte[] cleartext)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        keySpec = new SecretKeySpec(key, this.keyAlgorithm);
        cipher = Cipher.getInstance(this.transformation);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(cleartext);
    }

    /**
     * Verifies that a hex string is exactly 32 characters long, the length
     * of a 128-bit key in hex.
     *
     * @param key_32_char_hex A 32-character hex string.
     * @return Boolean that is true if the string length is the required length.
     */
    public boolean isHexKeyLength(String key_32_char_hex) {
        return key_32_char_hex.length() == 32;
    }

    /**
     * Verifies that a byte array is exactly 16 bytes long, the length
     * of a 128-bit key.
     *
     * @param key_16_byte_buffer A 16-byte array.
     * @return Boolean that is true if the array length is the required length.
     */
    public boolean isKeyLength(byte[] key_16_byte_buffer) {
        return key_16_byte_buffer.length == 16;
    }

    /**
     * Using a given byte array holding an encryption key, returns a decrypted
     * version of a byte array holding payload data.
     *
     * @param key Byte array that holds the encryption key used to encrypt the
     *            input.
     * @param ciphertext Encrypted input data.
     * @return Decrypted output data, or null on failure.
     */
    public byte[] decrypt(final byte[] key, final byte[] ciphertext) {
        byte[] cleartext = null;
        keySpec = new SecretKeySpec(key, this.keyAlgorithm);
        try {
            cipher = Cipher.getInstance(this.transformation);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            SdkLog.log(Level.SEVERE, "decrypt() NoSuchAlgorithmException");
            return cleartext;
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
            SdkLog.log(Level.SEVERE, "decrypt() NoSuchPaddingException");
            return cleartext;
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            SdkLog.log(Level.SEVERE, "decrypt() InvalidKeyException");
            return cleartext;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            SdkLog.log(Level.SEVERE, "decrypt() InvalidAlgorithmParameterException");
            return cleartext;
        }

        byte[] output = new byte[cipher.getOutputSize(ciphertext.length)];
        int i = 0;
        try {
            i = cipher.update(ciphertext, 0, ciphertext.length, output, 0);
            i += cipher.doFinal(output, i);
        } catch (ShortBufferException e) {
            e.printStackTrace();
            SdkLog.log(Level.SEVERE, "decrypt() ShortBufferException");
            return cleartext;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            SdkLog.log(Level.SEVERE, "decrypt() IllegalBlockSizeException");
            return cleartext;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            SdkLog.log(Level.SEVERE, "decrypt() BadPaddingException");
            return cleartext;
        }
        cleartext = new byte[i];
        System.arraycopy(output, 0, cleartext, 0, cleartext.length);
        return cleartext;
    }

    /**
     * Sets the key algorithm used for key generation and key specs.
     *
     * @param keyAlgorithm Key algorithm.
     */
    public void setKeyAlgorithm(String keyAlgorithm) {
            this.keyAlgorithm = keyAlgorithm;
    }

    /**
     * Sets the cryptographic transformation algorithm for ENCRYPTION and
     * DECRYPTION.
     *
     * @param transformation Transformation algorithm.
     */
    public void setTransformation(String transformation) {
        this.transformation = transformation;
    }

}
