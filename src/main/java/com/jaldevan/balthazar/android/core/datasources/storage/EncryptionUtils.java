/*
 * Works as encrypt-then-MAC. encrypt draws a fresh 16-byte IV, encrypts the UTF-8 bytes, then
 * takes a MAC over IV followed by cipher text. decryptString recomputes that MAC and compares it
 * before it decrypts anything. Both need the SecretKeys returned by getGeneratedKey, which reads
 * the pair from the preferences or makes and saves one. SecretKeys and CipherTextIvMac turn into
 * colon-separated Base64 strings so they can be stored as text.
 */
package com.jaldevan.balthazar.android.core.datasources.storage;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts small strings (the user's refresh token) with AES-CBC and authenticates them with an
 * HMAC-SHA256 over iv and cipher text. The two keys are generated once per install and kept in the
 * shared preferences.
 */
public class EncryptionUtils {

    private static final String PREF_SECRET_KEYS = "encryption_secret_keys";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String HMAC = "HmacSHA256";
    private static final int IV_LENGTH = 16;

    private EncryptionUtils() {
    }

    /**
     * Holds the AES key for encryption and the HMAC key for authentication. Its string form,
     * "aesKey:hmacKey" in Base64, is what getGeneratedKey stores and later splits again.
     */
    public static class SecretKeys {
        private final SecretKey confidentialityKey;
        private final SecretKey integrityKey;

        SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }

        @Override
        public String toString() {
            return encode(confidentialityKey.getEncoded()) + ":" + encode(integrityKey.getEncoded());
        }
    }

    /**
     * Cipher text with its iv and mac; its string form is "iv:mac:cipherText", each part in Base64.
     */
    public static class CipherTextIvMac {
        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }

        /**
         * Parses what toString writes and refuses any string without exactly three parts. NO_WRAP
         * Base64 uses no colon, so the split cannot cut inside a part.
         */
        public CipherTextIvMac(String base64IvAndMacAndCipherText) {
            String[] parts = base64IvAndMacAndCipherText.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:cipherText");
            }
            iv = decode(parts[0]);
            mac = decode(parts[1]);
            cipherText = decode(parts[2]);
        }

        @Override
        public String toString() {
            return encode(iv) + ":" + encode(mac) + ":" + encode(cipherText);
        }
    }

    /**
     * The keys stored in the preferences, generated and stored on the first call.
     */
    public static synchronized SecretKeys getGeneratedKey(SharedPreferences sharedPreferences) {
        String stored = sharedPreferences.getString(PREF_SECRET_KEYS, null);
        // Once keys are stored they are reused on every call, so text encrypted earlier stays
        // readable; a new pair would make each stored value fail its MAC check.
        if (stored != null) {
            String[] parts = stored.split(":");
            return new SecretKeys(new SecretKeySpec(decode(parts[0]), "AES"), new SecretKeySpec(decode(parts[1]), HMAC));
        }
        try {
            KeyGenerator aes = KeyGenerator.getInstance("AES");
            // The AES key is 256 bits; the HMAC generator keeps its provider's default size.
            aes.init(256);
            KeyGenerator hmac = KeyGenerator.getInstance(HMAC);
            SecretKeys keys = new SecretKeys(aes.generateKey(), hmac.generateKey());
            // apply() writes in the background; because the method is synchronized, two first
            // callers in this process cannot each generate and store a different pair.
            sharedPreferences.edit().putString(PREF_SECRET_KEYS, keys.toString()).apply();
            return keys;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not generate the encryption keys", e);
        }
    }

    public static CipherTextIvMac encrypt(String plainText, SecretKeys secretKeys) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on each call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return new CipherTextIvMac(cipherText, iv, mac(iv, cipherText, secretKeys));
    }

    /**
     * Throws when the mac does not match, that is when the text was altered or made with other keys.
     */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys) throws GeneralSecurityException {
        // The MAC is checked before any decryption. MessageDigest.isEqual compares the arrays
        // without stopping at the first byte that differs.
        if (!MessageDigest.isEqual(mac(civ.iv, civ.cipherText, secretKeys), civ.mac)) {
            throw new GeneralSecurityException("Cipher text does not match its mac");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(civ.iv));
        return new String(cipher.doFinal(civ.cipherText), StandardCharsets.UTF_8);
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKeys secretKeys) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC);
        mac.init(secretKeys.integrityKey);
        // Builds iv followed by cipherText. copyOf keeps the 16 IV bytes and pads with zeros, and
        // arraycopy then overwrites that padding; for example, 16 + 32 gives 48 bytes.
        byte[] ivAndCipherText = Arrays.copyOf(iv, iv.length + cipherText.length);
        System.arraycopy(cipherText, 0, ivAndCipherText, iv.length, cipherText.length);
        return mac.doFinal(ivAndCipherText);
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps each encoded part on one line, so the stored string has no line breaks
        // inside it.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }
}
