/*
 * Checks the two-step decryption of a chapter: the user's key opens the book's content key, and
 * that key opens the chapter file. The test data is built with AES/CBC/PKCS5Padding, with a random
 * IV written ahead of each ciphertext. A key from another user must not open the chapter.
 */
package com.priviza.rheinwerk_reader.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoManagerTest extends RobolectricTestBase {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns 16 random bytes, used both as an AES-128 key and as an IV.
     */
    private static byte[] key() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    /** IV(16) || AES/CBC/PKCS5Padding(key, plain), as the server stores keys and chapters. */
    private static byte[] encrypt(byte[] key, byte[] plain) throws Exception {
        byte[] iv = key();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(plain);
        // PKCS5 padding adds a full block to a 16-byte book key, so that output is 16 + 32 = 48
        // bytes.
        byte[] out = new byte[16 + data.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(data, 0, out, 16, data.length);
        return out;
    }

    @Test
    public void aChapterOpensWithTheUsersKeyThroughTheBooksContentKeyAndNotWithAnotherUsersKey() throws Exception {
        byte[] userKey = key(), bookKey = key();
        // The content key is the book key encrypted with the user's key, in Base64 without line
        // breaks.
        String contentKey = Base64.encodeToString(encrypt(userKey, bookKey), Base64.NO_WRAP);
        File chapter = File.createTempFile("ch01", ".xhtml");
        // The umlauts check that the text is decoded as UTF-8.
        String xhtml = "<html><body><p>Größe über alles</p></body></html>";
        Files.write(chapter.toPath(), encrypt(bookKey, xhtml.getBytes(StandardCharsets.UTF_8)));

        // The path carries a fragment such as #s2, and decryption must still return the file's
        // text.
        assertEquals(xhtml, CryptoManager.decryptContentKey(contentKey, Base64.encodeToString(userKey, Base64.NO_WRAP), chapter.getPath() + "#s2"));
        // A different user key must fail with an IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> CryptoManager.decryptContentKey(contentKey, Base64.encodeToString(key(), Base64.NO_WRAP), chapter.getPath()));
    }
}
