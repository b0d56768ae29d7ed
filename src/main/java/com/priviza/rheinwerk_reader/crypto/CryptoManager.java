package com.priviza.rheinwerk_reader.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts book content in memory. Keys are Base64 strings: the user key decodes to a 16-byte AES
 * key; a book's content key decodes to IV(16) || AES/CBC/PKCS5Padding(userKey, bookKey), and each
 * chapter file is stored as IV(16) || AES/CBC/PKCS5Padding(bookKey, UTF-8 XHTML).
 */
public class CryptoManager {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Decrypts the content key with the user key, then the file with the content key, and returns
     * the file's text. A "#fragment" on the path is ignored. Failures throw IllegalStateException.
     */
    public static String decryptContentKey(String contentKey, String userKey, String encryptedFilePath) {
        int fragment = encryptedFilePath.indexOf('#');
        String path = fragment < 0 ? encryptedFilePath : encryptedFilePath.substring(0, fragment);
        try {
            byte[] bookKey = decrypt(Base64.decode(userKey, Base64.DEFAULT), Base64.decode(contentKey, Base64.DEFAULT));
            return new String(decrypt(bookKey, readFile(new File(path))), StandardCharsets.UTF_8);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Cannot decrypt " + path, e);
        }
    }

    private static byte[] decrypt(byte[] key, byte[] ivAndData) throws GeneralSecurityException {
        if (ivAndData.length < IV_LENGTH) {
            throw new GeneralSecurityException("data too short");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOf(ivAndData, IV_LENGTH)));
        return cipher.doFinal(ivAndData, IV_LENGTH, ivAndData.length - IV_LENGTH);
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        return data;
    }
}
