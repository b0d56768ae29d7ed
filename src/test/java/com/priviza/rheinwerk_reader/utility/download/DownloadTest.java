/*
 * Robolectric tests of a download as the user sees it on the library card and in the downloads
 * tab. They cover a complete download whose listed files all arrive, aborting a running download,
 * retrying a failed one, and removing a downloaded book. Each step taps a view, then calls
 * runService so the recorded DownloadService does its work, then checks the label, LibraryTable
 * and the book folder.
 */
package com.priviza.rheinwerk_reader.utility.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends DownloadTestBase {

    @Test
    public void aBookDownloadedFromItsCardLandsInItsFolderWithProgressOnTheCardAndInTheDownloadsTab() throws Exception {
        openLibrary();
        int id = book(library, 0).getId();
        tapDownload(library, 0);
        // Right after the tap the card shows 0%, because the service has not run yet.
        assertEquals("0%", state(library, 0));
        RecyclerView downloads = downloadsTab();
        // The downloads tab fills asynchronously and must end up listing exactly this one book.
        waitFor(() -> downloads.getAdapter().getItemCount() == 1);
        assertEquals("0%", state(downloads, 0));

        runService();
        waitDownloaded(id);
        assertEquals("Downloaded", state(downloads, 0));
        File opf = new File(folder(id), "content.opf");
        assertTrue(new File(folder(id), "searchindex.db").isFile());
        // Every href in content.opf (the ncx and each chapter) must name a file in the book
        // folder; the assertion message names any href that is missing.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(opf.toPath()), StandardCharsets.UTF_8));
        int files = 0;
        for (; href.find(); files++) assertTrue(href.group(1), new File(folder(id), href.group(1)).isFile());
        // The loop alone would also pass if the regex found no href at all, so at least three
        // files are required.
        assertTrue(files > 2);
    }

    @Test
    public void aRunningDownloadIsAbortedAndAFailedOneIsTriedAgain() throws Exception {
        openLibrary();
        int aborted = book(library, 0).getId();
        tapDownload(library, 0);
        // A second tap on a running download asks whether to abort, and the positive button
        // confirms.
        tapDownload(library, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !LibraryTable.checkEbookDownload(aborted));
        // The record is cleared first. The service started by the first tap still has to run, and
        // it must leave no folder behind.
        runService(); // the service that the first tap started
        assertEquals("Download", state(library, 0));
        assertFalse(folder(aborted).exists());

        // The server lacks a file that the package document lists.
        Ebook failing = book(library, 1);
        // The opf is written into the book's folder before the tap; the download is expected to
        // read its manifest and fail on the file it lists.
        File opf = new File(folder(failing.getId()), "content.opf");
        assertTrue(opf.getParentFile().mkdirs());
        Files.write(opf.toPath(), "<package><manifest><item href=\"OEBPS/gone.xhtml\"/></manifest></package>".getBytes(StandardCharsets.UTF_8));
        tapDownload(library, 1);
        runService();
        assertEquals(app.getString(R.string.text_failed_dialog_message, failing.getTitle()), message());
        // A failed download is labelled Paused on the card, not reset to Download.
        assertEquals("Paused", state(library, 1));

        // Deleting the planted opf lets the retry fetch the real package; the positive button on
        // the failure dialog starts that retry.
        assertTrue(opf.delete());
        press(DialogInterface.BUTTON_POSITIVE);
        runService();
        waitDownloaded(failing.getId());
        assertEquals("Downloaded", state(library, 1));
    }

    @Test
    public void removingADownloadedBookDeletesItsFilesAndKeepsItInTheLibrary() throws Exception {
        openLibrary();
        Ebook ebook = book(library, 0);
        tapDownload(library, 0);
        runService();
        waitDownloaded(ebook.getId());

        tapDownload(library, 0);
        // Tapping a downloaded card asks to delete its download, and the message names the book's
        // title.
        assertEquals(app.getString(R.string.dialog_delete_download_message, ebook.getTitle()), message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !folder(ebook.getId()).exists() && !LibraryTable.checkEbookDownload(ebook.getId()));
        // settle lets the adapter rebind before the label is read.
        settle();
        assertEquals("Download", state(library, 0));
        // All five books stay listed; only the files and the download flag are removed.
        assertEquals(5, library.getAdapter().getItemCount());
        assertFalse(LibraryTable.getEbook(ebook.getId()).hasDownload());
    }
}
