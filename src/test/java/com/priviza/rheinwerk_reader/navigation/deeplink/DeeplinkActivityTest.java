/*
 * Starts AppDeeplinkActivity with a link while no other activity runs, expects it to finish at
 * once and open the login screen, logs in there, then checks where the app lands. A library link
 * must open the library with the link's topic and sort, a reader link must open the book, and a
 * link whose book id is not a number must leave the usual start with its continue-reading prompt.
 * After each test, waiting link events are dropped and the sort is reset, so no state carries into
 * the next test.
 */
package com.priviza.rheinwerk_reader.navigation.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.gallelio.ui.folio.activity.FolioActivity;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEvent;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEventBus;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragmentTest;
import com.priviza.rheinwerk_reader.navigation.ui.login.LoginActivity;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.util.LibrarySortType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Links that arrive while the app has no task: the link's activity starts the login, and the link waits for the library. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest extends RobolectricTestBase {

    /** Starts the link's activity, checks that it finishes and leaves the login screen, and logs in there. */
    private Activity openAndLogIn(Intent link) throws Exception {
        // setup() takes the activity through create, start and resume, so a finish it calls during
        // those steps is already visible on the next line.
        Activity deeplink = track(Robolectric.buildActivity(AppDeeplinkActivity.class, link).setup());
        assertTrue(deeplink.isFinishing());
        // follow returns the activity that the link's activity started, which must be the login.
        Activity login = follow(deeplink);
        assertTrue(login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.edt_email)).setText("reader@example.com");
        ((TextView) login.findViewById(R.id.edt_password)).setText("reader123");
        login.findViewById(R.id.btn_login).performClick();
        // The screen reached after login is what each test checks.
        return follow(login);
    }

    private static DeeplinkEvent pending() {
        // The sticky event is a link still waiting to be handled; null means none is waiting.
        return DeeplinkEventBus.Companion.getInstance().getStickyEvent(DeeplinkEvent.class);
    }

    @After
    public void noPendingLinkAndDefaultSort() {
        // Both the sticky events and the sort type are reached through static calls, so a test's
        // waiting link or chosen sort would otherwise reach the next test.
        DeeplinkEventBus.Companion.getInstance().removeAllStickyEvents();
        LibrarySortType.setSortType(R.id.sort_last_read);
    }

    @Test
    public void aLibraryLinkOpensTheLibraryWithItsTopicAndSortAfterLoginWithoutTheContinueReadingPrompt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rheinwerk://library?topicId=11&sort=title"));
        // The manifest must route the rheinwerk scheme to AppDeeplinkActivity, or the link would
        // never start it.
        assertEquals(AppDeeplinkActivity.class.getName(),
                link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());

        Activity main = openAndLogIn(link);
        assertTrue(main instanceof MainActivity);
        // topicId=11 shows as the "Java" topic, and sort=title orders its two books
        // alphabetically.
        assertEquals("Java", ((TextView) main.findViewById(R.id.title_select)).getText().toString());
        assertEquals(Arrays.asList("Clean Code in Practice", "Java for Beginners"), LibraryFragmentTest.titles(main));
        // No dialog at all means the continue-reading prompt did not show.
        assertNull(ShadowDialog.getLatestDialog());
        // The link was used up once the library handled it.
        assertNull(pending());
    }

    @Test
    public void aReaderLinkInTheTargetExtraOpensTheBookAfterLogin() throws Exception {
        // Here the link arrives as the "target" string extra on an intent with no action or data.
        Activity reader = openAndLogIn(new Intent().putExtra("target", "rheinwerk://reader?bookId=103"));
        assertTrue(reader instanceof FolioActivity);
        // bookId=103 from the link reaches the reader as the id of the Ebook extra.
        assertEquals(103, ((Ebook) reader.getIntent().getParcelableExtra(FolioActivity.EXTRA_EBOOK)).getId());
        assertNull(pending());
    }

    @Test
    public void aLinkWithoutANumericBookIdPostsNothingAndTheAppStartsAsUsual() throws Exception {
        // "first" is not a number, so no link event is posted.
        Activity main = openAndLogIn(new Intent(Intent.ACTION_VIEW, Uri.parse("rheinwerk://reader?bookId=first")));
        assertTrue(main instanceof MainActivity);
        assertNull(pending());
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Without a link, the usual continue-reading prompt shows.
        assertEquals(main.getString(R.string.continue_reading_msg), prompt.getText().toString());
        // "All books" shows that no topic filter was applied.
        assertEquals("All books", ((TextView) main.findViewById(R.id.title_select)).getText().toString());
    }
}
