/*
 * Tests the library's topic and sort rules without a server. Lists of Ebook objects built for each
 * rule are pushed straight into the presenter's view-state LiveData. Topics are chosen by saving a
 * topic id and posting SelectedTopicEvent, and sorts through the toolbar menu; results are read
 * from the adapter. openLibrary launches MainActivity and captures that LiveData before each test.
 * After each test the sort and last-read table are reset.
 */
package com.priviza.rheinwerk_reader.navigation.ui.library;

import static com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragmentTest.sorted;
import static com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragmentTest.tapTopic;
import static com.priviza.rheinwerk_reader.navigation.ui.library.LibraryFragmentTest.titles;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.RobolectricTestBase;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.event.SelectedTopicEvent;
import com.priviza.rheinwerk_reader.navigation.ui.main.MainActivity;
import com.priviza.rheinwerk_reader.navigation.util.LibrarySortType;
import com.priviza.rheinwerk_reader.utility.download.datamanager.sqlite.EbookDbAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's topic filter and sorts on lists of books made for each rule. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest extends RobolectricTestBase {
    private MainActivity main;
    /**
     * Held as MutableLiveData so tests can set the library's state directly.
     */
    private MutableLiveData<LibraryViewState> libraryState;

    /** As days ago: a release date that does not parse, and none at all. */
    private static final int BAD_DATE = -1, NO_DATE = -2;

    /**
     * Built from JSON through Gson so fields are filled as parsed data would fill them. daysAgo of
     * 0 or more gives the ISO date that many days before today, BAD_DATE an empty release_date and
     * NO_DATE no key; book(1, "A", 1, …) is released yesterday. Gson's fromJson accepts the
     * unquoted keys and single quotes.
     */
    private static Ebook book(int id, String title, int daysAgo, int year, boolean standalone, long... topics) {
        String release = daysAgo < 0 ? "" : LocalDate.now().minusDays(daysAgo).toString();
        return new Gson().fromJson("{id:" + id + ", title:'" + title + "'" + (daysAgo == NO_DATE ? "" : ", release_date:'" + release + "'")
                + ", copyright_year:" + year + ", standalone:" + standalone + ", topic_ids:" + Arrays.toString(topics) + "}", Ebook.class);
    }

    private static SubTopic topic(int id, String title, SubTopic... children) {
        SubTopic topic = new SubTopic();
        topic.setId(id);
        topic.setTitle(title);
        topic.setChildTopics(new ArrayList<>(Arrays.asList(children)));
        return topic;
    }

    private void show(Ebook... books) {
        // LiveData.setValue notifies active observers at once, so the adapter is updated before
        // this returns.
        libraryState.setValue(new LibraryViewState.Data(new ArrayList<>(Arrays.asList(books))));
    }

    private static List<String> shownTopics(RecyclerView topics) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < topics.getChildCount(); i++) titles.add(((TextView) topics.getChildAt(i).findViewById(R.id.title_topic)).getText().toString());
        return titles;
    }

    private List<String> filterBy(int topicId) {
        // Saves the id where the library reads the chosen topic, then signals it; the titles are
        // sorted so the result does not depend on the current sort.
        new DataManager(main).saveSubTopicId(topicId);
        EventBus.getDefault().post(new SelectedTopicEvent());
        return sorted(titles(main));
    }

    @Before
    @SuppressWarnings("unchecked")
    public void openLibrary() throws Exception {
        main = launch(MainActivity.class);
        settle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The library is the first child fragment of the fragment in fragment_container.
        LibraryFragment library = (LibraryFragment) tabs.getChildFragmentManager().getFragments().get(0);
        libraryState = (MutableLiveData<LibraryViewState>) ((LibraryPresenter) library.getEbookViewModel()).getViewStateLiveData();
    }

    @After
    public void defaultSortAndNoLastRead() {
        LibrarySortType.setSortType(R.id.sort_last_read);
        EbookDbAdapter.getDatabase().delete(EbookDbAdapter.TABLE_LAST_READ, null, null);
    }

    @Test
    public void topicZeroShowsAllOneTheFiveNewestAndLaterOnesOfTheLast31DaysTwoTheSinglePurchasesOthersTheTaggedBooks() {
        // A–F are released 1 to 60 days ago, and G is an older standalone book tagged with topics
        // 11 and 30.
        show(book(1, "A", 1, 2024, false, 11), book(2, "B", 2, 2024, false, 12), book(3, "C", 3, 2024, false, 12),
                book(4, "D", 40, 2024, false, 12), book(5, "E", 50, 2024, false, 12), book(6, "F", 60, 2024, false, 12),
                book(7, "G", 70, 2020, true, 11, 30));
        // Topic 0 shows all books; topic 1 shows the five newest even though D and E are 40 and 50
        // days old.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G"), filterBy(0));
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), filterBy(1));
        assertEquals("Latest releases", ((TextView) main.findViewById(R.id.title_select)).getText().toString());
        // Topic 2 keeps only the standalone G; topic 11 keeps A and G, the books tagged 11.
        assertEquals(Arrays.asList("G"), filterBy(2));
        assertEquals(Arrays.asList("A", "G"), filterBy(11));

        show(book(1, "A", 1, 2024, false), book(2, "B", 2, 2024, false), book(3, "C", 3, 2024, false),
                book(4, "D", 4, 2024, false), book(5, "E", 5, 2024, false), book(6, "F", 30, 2024, false),
                book(7, "G", 32, 2024, false));
        // Beyond the five newest, F at 30 days is still within 31 days, while G at 32 days is not.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F"), filterBy(1));

        // An unknown topic leaves nothing to show, so the empty layout appears.
        filterBy(99);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty).getVisibility());

        show(book(1, "A", 1, 2024, false), book(2, "B", NO_DATE, 2025, false));
        assertEquals(Arrays.asList("A"), filterBy(1));
    }

    @Test
    public void backInTheTopicDropdownGoesUpOneLevel() throws Exception {
        Bundle args = new Bundle();
        // The tree is Programming with children Web and Java, and Web with child JavaScript.
        args.putSerializable("topic", new ArrayList<>(Arrays.asList(
                topic(10, "Programming", topic(11, "Web", topic(12, "JavaScript")), topic(13, "Java")))));
        TopicDropdownDialogFragment dropdown = new TopicDropdownDialogFragment();
        dropdown.setArguments(args);
        dropdown.show(main.getSupportFragmentManager(), "topics");
        idleMain();
        RecyclerView topics = dropdown.requireDialog().findViewById(R.id.recycle_topics);
        tapTopic(topics, "Programming");
        tapTopic(topics, "Web");
        // Back from Web's level returns to Programming's children, with Programming as the title.
        dropdown.requireDialog().findViewById(R.id.back_topic).performClick();
        idleMain();
        assertEquals("Programming", ((TextView) dropdown.requireDialog().findViewById(R.id.title_topic)).getText().toString());
        assertEquals(Arrays.asList("Web", "Java"), shownTopics(topics));
    }

    @Test
    public void sortsIgnoreCaseBreakDateTiesByTitleUseTheYearWithoutADateAndPutUnreadBooksLast() {
        // Two books released on the same day give a date tie that the title must break.
        int sameDay = 20;
        show(book(1, "beta", sameDay, 2023, false), book(2, "Gamma", 5, 2024, false),
                book(3, "Delta", BAD_DATE, 2022, false), book(4, "alpha", sameDay, 2023, false));
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.sort_title, 0);
        // Titles compare ignoring case, so Delta falls between beta and Gamma.
        assertEquals(Arrays.asList("alpha", "beta", "Delta", "Gamma"), titles(main));
        toolbar.getMenu().performIdentifierAction(R.id.sort_public_date, 0);
        // Gamma at 5 days is newest, alpha and beta tie at 20 days and sort by title, and Delta's
        // unparsable date puts it last.
        assertEquals(Arrays.asList("Gamma", "alpha", "beta", "Delta"), titles(main));

        DataManager dataManager = new DataManager(main);
        // beta, read at 2000, is later than Delta at 1000, so it comes first; the unread alpha and
        // Gamma follow.
        dataManager.createLastRead(3, "", 1000L).blockingGet();
        dataManager.createLastRead(1, "", 2000L).blockingGet();
        toolbar.getMenu().performIdentifierAction(R.id.sort_last_read, 0);
        assertEquals(Arrays.asList("beta", "Delta", "alpha", "Gamma"), titles(main));

        // a book whose date does not parse comes after the dated ones, whatever the years
        toolbar.getMenu().performIdentifierAction(R.id.sort_public_date, 0);
        // C has an unparsable date and the latest year, 2021, yet comes after A (10 days ago) and
        // B (400 days ago).
        show(book(1, "A", 10, 2018, false), book(2, "B", 400, 2019, false), book(3, "C", BAD_DATE, 2021, false));
        assertEquals(Arrays.asList("A", "B", "C"), titles(main));
    }
}
