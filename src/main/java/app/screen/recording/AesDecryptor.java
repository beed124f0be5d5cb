/*
 * Decrypts a hex-encoded ciphertext into a string with AES, under a key derived from a fixed
 * static seed. decrypt passes the seed and the text to decryptBytes. decryptBytes derives the raw
 * key through getRawKey, turns the hex into bytes and runs one AES decryption. Any exception along
 * the way is printed and becomes a null result.
 */
package app.screen.recording;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private static String key = "CONFIG_KEY_PLACEHOLDER";


    /**
     * Returns null when any step throws, including a malformed hex string or a bad padding, so
     * callers must test for null rather than catch.
     */
    public static String decrypt(String encryptedText) {
        String dec = null;
        try {
            dec = decryptBytes(key, encryptedText);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dec;
    }


    private static String decryptBytes(String seed, String encrypted) throws
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] enc = hexToBytes(encrypted);
        byte[] result = aesDecrypt(rawKey, enc);
        // The plaintext bytes are decoded with the platform default charset.
        return new String(result);
    }

    private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The bare "AES" transformation leaves the mode and padding to the provider's defaults.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    // Derives the AES key from the seed through a seeded SHA1PRNG
    private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        // kgen takes its 128 key bits from sr, which was seeded before its first use, so the key
        // depends on the seed.
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }


    private static byte[] hexToBytes(String str) {
        // Each pair of hex digits becomes one byte, and an odd trailing digit is dropped: "0a1"
        // gives len 1 and the single byte 0x0A, while "ff" parses to 255 and casts to -1.
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) Integer.parseInt(
                    str.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}
