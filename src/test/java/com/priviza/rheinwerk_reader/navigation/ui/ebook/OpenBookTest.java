/*
 * Opens books in FolioActivity: a downloaded one from its local files, and one that is not
 * downloaded, read online chapter by chapter. The first test also checks that the chapter file on
 * disk lacks the page's plain text, and that the reader's Settings menu returns a result the main
 * screen uses to show Settings. The second checks that chapters are fetched only when needed, that
 * a missing page shows a message while offline and loads after reconnecting, and that reading is
 * refused offline.
 */
package com.priviza.rheinwerk_reader.navigation.ui.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallelio.ReaderTestBase;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.setting.SettingFragment;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenBookTest extends ReaderTestBase {

    @Test
    public void aDownloadedBookOpensAtItsFirstChapterWhoseFileStaysEncryptedAndTheReaderLeadsToTheSettings() throws Exception {
        library("reading@example.com", false);
        download(101);
        FolioActivity reader = read(101);
        assertTrue(page(reader), page(reader).startsWith("Getting Started\n\nJava programs are compiled to bytecode"));
        File chapter = new File(FileUtil.getEbookPath(reader, "101"), "OEBPS/ch01.xhtml");
        // The file is decoded as ISO-8859-1 so any bytes map to characters, and a word shown on
        // the page must not appear in them.
        assertFalse(new String(Files.readAllBytes(chapter.toPath()), StandardCharsets.ISO_8859_1).contains("bytecode"));

        Intent opened = reader.getIntent();
        menu(reader, R.string.folio_settings);
        assertTrue(reader.isFinishing());
        // The reader's result code and intent are passed to main by hand, paired with the intent
        // that opened the reader.
        shadowOf(main).receiveResult(opened, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        idleMain();
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingFragment);
    }

    @Test
    public void aBookNotDownloadedIsReadOnlineEachChapterFetchedWhenItIsNeededAndNotAtAllOffline() throws Exception {
        library("reading@example.com", false);
        FolioActivity reader = read(105);
        assertTrue(page(reader).startsWith("Addresses\n\nEvery device on a network has an address"));
        assertEquals("Addresses", reader.getSupportActionBar().getSubtitle().toString());
        // Opening fetches only the package file and the first chapter, and the second chapter is
        // absent until it is needed.
        File book = new File(FileUtil.getEbookPath(reader, "105"));
        assertTrue(new File(book, "content.opf").isFile() && new File(book, "OEBPS/ch01.xhtml").isFile());
        assertFalse(new File(book, "OEBPS/ch02.xhtml").exists());

        setOnline(false);
        reader.findViewById(R.id.folio_next).performClick();
        TextView message = reader.findViewById(R.id.folio_message);
        assertTrue(message.isShown());
        assertEquals(reader.getString(R.string.folio_page_not_available), message.getText().toString());
        setOnline(true);
        // connectivityChanged announces that the network is back, after which the reader loads the
        // next page and hides the message.
        connectivityChanged();
        idleMainUntil(() -> page(reader).startsWith("Protocols\n\nTCP delivers a reliable stream of bytes"));
        assertFalse(message.isShown());

        close(reader);
        setOnline(false);
        // Book 102 was not downloaded here, so reading it offline shows the offline dialog and
        // starts no activity.
        card(102).findViewById(R.id.read_book).performClick();
        dialogWith(R.string.download_offline_message);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
