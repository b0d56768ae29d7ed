/*
 * Part of the stand-in for the app's REST server (not the real one): builds the files the
 * stand-in serves for a book (content.opf, toc.ncx, chapter files encrypted for the requesting
 * user, searchindex.db, a one-colour cover) and the service pages. Key scheme as CryptoManager
 * reads it: content-key = Base64(IV || AES/CBC/PKCS5(userKey, bookKey)); chapter file =
 * IV || AES/CBC/PKCS5(bookKey, UTF-8 XHTML). searchindex.db is written with android.database.sqlite,
 * so that file needs Robolectric's JVM.
 */
package com.priviza.rheinwerk_reader.stubs.server;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class BookFiles {

    static final int COVER_WIDTH = 200, COVER_HEIGHT = 280;

    private BookFiles() {
    }

    static byte[] randomKey() {
        byte[] key = new byte[16];
        StandInServer.RANDOM.nextBytes(key);
        return key;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** IV(16) || AES/CBC/PKCS5Padding(key, plain) */
    static byte[] encrypt(byte[] key, byte[] plain) {
        try {
            byte[] iv = randomKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            ByteBuffer out = ByteBuffer.allocate(iv.length + encrypted.length);
            return out.put(iv).put(encrypted).array();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String href(int chapter) {
        return String.format("OEBPS/ch%02d.xhtml", chapter + 1);
    }

    /** A book file at its path relative to the book folder, or null if the book has none there. */
    static byte[] file(StandInServer.Book book, String path, byte[] userKey) {
        if (path.equals("content.opf")) return utf8(opf(book, userKey));
        if (path.equals("OEBPS/toc.ncx")) return utf8(ncx(book));
        if (path.equals("searchindex.db")) return searchIndex(book);
        for (int i = 0; i < book.chapters.length; i++)
            if (path.equals(href(i))) return encrypt(book.key, utf8(xhtml(book, i)));
        return null;
    }

    static long sizeInKb(StandInServer.Book book) {
        long bytes = 0;
        for (int i = 0; i < book.chapters.length; i++) bytes += utf8(xhtml(book, i)).length + 32;
        return bytes / 1024 + 1;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String opf(StandInServer.Book book, byte[] userKey) {
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder();
        for (int i = 0; i < book.chapters.length; i++) {
            manifest.append(String.format("    <item id=\"ch%02d\" href=\"%s\" media-type=\"application/xhtml+xml\"/>\n", i + 1, href(i)));
            spine.append(String.format("    <itemref idref=\"ch%02d\"/>\n", i + 1));
        }
        StringBuilder creators = new StringBuilder();
        for (java.util.Map<String, String> author : book.authors)
            creators.append("    <dc:creator>").append(esc(author.get("first_name") + " " + author.get("last_name"))).append("</dc:creator>\n");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
                + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                + "    <dc:identifier id=\"bookid\">urn:isbn:" + book.isbn + "</dc:identifier>\n"
                + "    <dc:title>" + esc(book.title) + "</dc:title>\n" + creators
                + "    <dc:language>en</dc:language>\n"
                + "    <meta name=\"content-key\" content=\"" + Base64.getEncoder().encodeToString(encrypt(userKey, book.key)) + "\"/>\n"
                + "  </metadata>\n  <manifest>\n"
                + "    <item id=\"ncx\" href=\"OEBPS/toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n" + manifest
                + "  </manifest>\n  <spine toc=\"ncx\">\n" + spine + "  </spine>\n</package>\n";
    }

    private static String ncx(StandInServer.Book book) {
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < book.chapters.length; i++)
            points.append(String.format("    <navPoint id=\"nav%d\" playOrder=\"%d\"><navLabel><text>%s</text></navLabel><content src=\"%s\"/></navPoint>\n",
                    i + 1, i + 1, esc(book.chapters[i][0]), href(i).substring(6)));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
                + "  <head><meta name=\"dtb:uid\" content=\"urn:isbn:" + book.isbn + "\"/></head>\n"
                + "  <docTitle><text>" + esc(book.title) + "</text></docTitle>\n"
                + "  <navMap>\n" + points + "  </navMap>\n</ncx>\n";
    }

    private static String xhtml(StandInServer.Book book, int chapter) {
        String[] c = book.chapters[chapter];
        StringBuilder body = new StringBuilder("<h1 id=\"title\">" + esc(c[0]) + "</h1>\n");
        for (int i = 1; i < c.length; i++) body.append("<p>").append(esc(c[i])).append("</p>\n");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(c[0]) + "</title></head>\n"
                + "<body>\n" + body + "</body></html>\n";
    }

    /** SQLite file with search_index(file_name = spine href, content = the chapter's plain text). */
    private static byte[] searchIndex(StandInServer.Book book) {
        try {
            File file = File.createTempFile("searchindex", ".db");
            file.delete();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                db.execSQL("CREATE TABLE search_index(file_name TEXT, content TEXT)");
                for (int i = 0; i < book.chapters.length; i++)
                    db.execSQL("INSERT INTO search_index(file_name, content) VALUES (?, ?)",
                            new Object[]{href(i), String.join("\n", book.chapters[i])});
            } finally {
                db.close();
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) new File(file.getPath() + suffix).delete();
            return bytes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A PNG of one solid colour. */
    static byte[] coverPng(StandInServer.Book book) {
        int rowLength = 1 + 3 * COVER_WIDTH;
        byte[] raw = new byte[COVER_HEIGHT * rowLength];
        for (int y = 0; y < COVER_HEIGHT; y++)
            for (int x = 0; x < COVER_WIDTH; x++) {
                int o = y * rowLength + 1 + 3 * x;
                raw[o] = (byte) (book.color >> 16);
                raw[o + 1] = (byte) (book.color >> 8);
                raw[o + 2] = (byte) book.color;
            }
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
                deflater.write(raw);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(COVER_WIDTH).putInt(COVER_HEIGHT).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The service pages, /v1/service/{faq|privacy|terms|legal}.html */
    static byte[] servicePage(String name, String date) {
        String title, text;
        switch (name) {
            case "faq":
                title = "Frequently asked questions";
                text = "Books you download stay readable offline until your subscription ends. Highlights, notes, "
                        + "reading lists and your last reading position are kept in step on all your devices.";
                break;
            case "privacy":
                title = "Privacy policy";
                text = "We store your account data, your devices and your reading data (highlights, notes, reading "
                        + "lists, last reading position) only to provide this service.";
                break;
            case "terms":
                title = "Terms of use";
                text = "Books are licensed for personal reading on the devices registered to your account, up to the "
                        + "device limit of your account.";
                break;
            default:
                title = "Legal notice";
                text = "This service is run by the publisher named in your contract.";
        }
        return utf8("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + "<h1>" + title + "</h1>\n<p>" + text + "</p>\n"
                + "<p>Questions? Write to <a href=\"mailto:support@reader.example\">support@reader.example</a>.</p>\n"
                + "<p>As of " + date + "</p>\n</body></html>\n");
    }
}
