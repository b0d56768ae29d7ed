/*
 * Drives the library and the reader through their views the way a user would, for Robolectric
 * tests built on the login helpers. Tests call library first, which sets main; card, download and
 * read then work on its book list. Each reader that read opens is kept in readers until close or
 * the @After method destroys it, because these activities are built outside the base class's
 * tracking. The page, script, menu and highlight helpers work on the reader's WebView through its
 * shadow, since Robolectric does not run the page itself.
 */
package com.gallelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.Screens;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginTestBase;
import com.priviza.rheinwerk_reader.utility.download.DownloadService;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.LibraryTable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Library and reader steps as a person takes them: log in, download, tap Read, use the reader, close it. */
public abstract class ReaderTestBase extends LoginTestBase {
    protected Activity main;
    /**
     * Readers that are still open; closeReaders destroys any that a test leaves.
     */
    private final List<ActivityController<FolioActivity>> readers = new ArrayList<>();

    /** Logs in with storage allowed, answers the first-start continue-reading prompt and waits for the books. */
    protected void library(String email, boolean continueReading) throws Exception {
        // Storage access is granted before login, so the app finds it already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = loginAs(email, "reader123");
        ((AlertDialog) dialogWith(R.string.continue_reading_msg))
                .getButton(continueReading ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        RecyclerView books = main.findViewById(R.id.rcv_books);
        // The list fills from background work, so the main looper runs until the first card
        // appears.
        idleMainUntil(() -> books.getAdapter() != null && books.getAdapter().getItemCount() > 0);
    }

    protected View card(int bookId) {
        RecyclerView books = main.findViewById(R.id.rcv_books);
        // Robolectric does no layout pass by itself, so measuring and laying out at 1080 by 4000
        // px creates the card views. Only cards within that height exist, and a book further down
        // ends in the AssertionError below.
        books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 1080, 4000);
        for (int i = 0; i < books.getChildCount(); i++) {
            View card = books.getChildAt(i);
            // getChildAdapterPosition maps the view back to its index in the adapter's ebook list.
            if (((BaseEbookAdapter) books.getAdapter()).getEbookList().get(books.getChildAdapterPosition(card)).getId() == bookId) {
                return card;
            }
        }
        throw new AssertionError("no card for book " + bookId);
    }

    /** Taps Download and runs the download service the app starts. */
    protected void download(int bookId) throws Exception {
        card(bookId).findViewById(R.id.view_download).performClick();
        // Lets the click's work run until the app has asked to start the download service.
        settle();
        // Robolectric records a started service without running it, so the test builds the service
        // from that intent and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The download is done once the library table shows 100 percent.
        idleMainUntil(() -> LibraryTable.getEbook(bookId).getDownloadProgress() >= 100);
    }

    /** Taps Read on the book's card and opens the reader the app starts; waits for its first page. */
    protected FolioActivity read(int bookId) throws Exception {
        card(bookId).findViewById(R.id.read_book).performClick();
        settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails early if the Read button opened anything other than the reader.
        assertEquals(FolioActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        ActivityController<FolioActivity> controller = Robolectric.buildActivity(FolioActivity.class, started).setup();
        readers.add(controller);
        // The page loads asynchronously; a page text that is not null means the first page is
        // shown.
        idleMainUntil(() -> page(controller.get()) != null);
        return controller.get();
    }

    /** The up arrow, then what Android does to a finishing activity. */
    protected void close(FolioActivity reader) throws Exception {
        // Selecting home makes the reader finish itself. Robolectric does not then run the
        // lifecycle, so the matching controller does it.
        reader.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (ActivityController<FolioActivity> c : readers) {
            if (c.get() == reader) {
                c.pause().stop().destroy();
                readers.remove(c);
                // Leaving the loop right after the removal avoids a
                // ConcurrentModificationException from the list iterator.
                break;
            }
        }
        // Gives the closing reader's background work, such as saving the position, time to finish.
        settle();
    }

    /** The text of the page the reader shows. */
    protected static String page(FolioActivity reader) {
        return Screens.pageText(reader.findViewById(R.id.folio_web_view));
    }

    /** What the page runs once it has loaded (highlights, scroll, search mark). */
    protected static String pageScript(FolioActivity reader) {
        WebView web = reader.findViewById(R.id.folio_web_view);
        ShadowWebView shadow = shadowOf(web);
        // Firing onPageFinished with the last loaded base URL makes the reader's client evaluate
        // its script, which is then read back. Each call fires the event again.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadDataWithBaseURL().baseUrl);
        return shadow.getLastEvaluatedJavascript();
    }

    /** Chooses the reader's menu item with that title. */
    protected static void menu(FolioActivity reader, int title) {
        Menu menu = ((androidx.appcompat.widget.Toolbar) reader.findViewById(R.id.folio_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their visible title against the string resource.
            if (menu.getItem(i).getTitle().toString().equals(reader.getString(title))) {
                reader.onOptionsItemSelected(menu.getItem(i));
                idleMain();
                return;
            }
        }
        throw new AssertionError("no menu item " + reader.getString(title));
    }

    /** Highlight in the text selection menu of a long press; the page answers with the selection [start, end, text]. */
    protected static void highlightSelection(FolioActivity reader, String selection, int style) {
        RoboMenu menu = new RoboMenu(reader);
        // A minimal ActionMode whose only working part is its menu, so the reader can add its
        // items to it as it does on a long press.
        reader.onActionModeStarted(new ActionMode() {
            public void setTitle(CharSequence title) { }
            public void setTitle(int resId) { }
            public void setSubtitle(CharSequence subtitle) { }
            public void setSubtitle(int resId) { }
            public void setCustomView(View view) { }
            public void invalidate() { }
            public void finish() { }
            public Menu getMenu() { return menu; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public View getCustomView() { return null; }
            public MenuInflater getMenuInflater() { return null; }
        });
        menu.findMenuItem(reader.getString(R.string.folio_highlight)).click();
        // Clicking Highlight makes the reader ask the page for the selection. Answering that
        // JavaScript callback with a JSON array such as [20,28,"programs"] (start 20, end 28, then
        // the text) plays the page's part.
        shadowOf((WebView) reader.findViewById(R.id.folio_web_view)).getLastEvaluatedJavascriptCallback().onReceiveValue(selection);
        // The style is then chosen from the dialog that follows.
        pick(style);
    }

    /** A tap on a highlight in the page (its script calls the reader). */
    protected static void tapHighlight(FolioActivity reader, String uniqueId) throws Exception {
        // The page calls the reader through the object registered under the name Folio, and
        // reflection invokes its onHighlightClick as the page's script would.
        Object page = shadowOf((WebView) reader.findViewById(R.id.folio_web_view)).getJavascriptInterface("Folio");
        Method tap = page.getClass().getMethod("onHighlightClick", String.class);
        // setAccessible allows the call even when the interface class itself is not public.
        tap.setAccessible(true);
        tap.invoke(page, uniqueId);
        idleMain();
    }

    /** Picks the item of the dialog's list that is showing. */
    protected static void pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list is not laid out, so the adapter makes a view for the item to pass along with
        // the click.
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(item, null, dialog.getListView()), item, item);
        idleMain();
    }

    @After
    public void closeReaders() {
        // Destroys readers the test left open so that they do not outlive it.
        for (ActivityController<FolioActivity> c : readers) {
            c.pause().stop().destroy();
        }
        readers.clear();
    }
}
