/*
 * Turns strings into Base64 text and back with one key fixed in the class, so every party to the
 * protocol must hold the same key; ENPCommon.postRequest decrypts the arrResult of each accepted
 * reply here. Both methods keep no state besides the shared random source.
 */
package com.NORRETIX.mobileplatform.sidekick.common;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the request/response protocol: AES-128/CBC/PKCS5Padding with a fresh random
 * IV put in front of the cipher text, the whole Base64 encoded.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES accepts 16, 24 or 32 key bytes; these 16 bytes select AES-128.
     */
    private static final byte[] KEY = "ENPSiDeKickKey16".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per call makes equal plain texts encrypt to different outputs.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // copyOf places the IV first and zero-fills the rest, which arraycopy then overwrites;
            // a 5-byte text pads to one 16-byte block, so 32 bytes become 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /**
     * Returns null when the text is not a cipher text of this key.
     */
    public static String decrypt(String cipherText) {
        try {
            byte[] in = Base64.getDecoder().decode(cipherText);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, input shorter than the IV, or a padding error all land here.
            return null;
        }
    }
}
