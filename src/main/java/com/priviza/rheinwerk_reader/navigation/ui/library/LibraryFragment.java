/*
 * Shows the user's ebooks as a list that can be narrowed to one topic and sorted by title, release
 * date or last reading. LibraryPresenter sends view states through LiveData, and a Data state goes
 * to setData. setData stores the books, builds the topic tree for the topic dropdown from stored
 * topics plus synthetic entries with ids 0, 1 and 2, then calls updateData. updateData reads the
 * selected topic id from DataManager, picks the matching books and hands them to LibraryAdapter,
 * which also applies the sort chosen in the options menu and saved through LibrarySortType. Event
 * subscriptions update download progress, favourites and the selected topic, and a sticky deeplink
 * subscription, registered with DeeplinkEventBus only between onResume and onPause, can switch the
 * topic, change the sort or open a book.
 */
package com.priviza.rheinwerk_reader.navigation.ui.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEvent;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkEventBus;
import com.priviza.rheinwerk_reader.core.deeplink.DeeplinkTarget;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.event.SelectedTopicEvent;
import com.priviza.rheinwerk_reader.navigation.event.UpdateFavoriteStatusEvent;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.LibraryAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity;
import com.priviza.rheinwerk_reader.navigation.ui.base.Reloadable;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.BaseBookFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchActivity;
import com.priviza.rheinwerk_reader.navigation.ui.select.SelectFragment;
import com.priviza.rheinwerk_reader.navigation.ui.sync.SyncActivity;
import com.priviza.rheinwerk_reader.navigation.util.ApiErrorUtil;
import com.priviza.rheinwerk_reader.navigation.util.CurrentFragmentUtil;
import com.priviza.rheinwerk_reader.navigation.util.LibrarySortType;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookUIEvent;
import com.priviza.rheinwerk_reader.utility.utils.FileUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryFragment extends BaseBookFragment<LibraryAdapter> implements Reloadable {
    /**
     * Last list delivered by a Data state, and the source that updateData filters for topics 0 and
     * 2 and for real topics; addLatestReleases sorts this same list in place.
     */
    private List<Ebook> completeEbookList = new ArrayList<>();
    /**
     * Top-level dropdown entries in this order: all topics (id 0), latest releases (id 1), all
     * purchases (id 2, only if a standalone book exists), then the pruned stored topics. setTitle
     * searches it recursively.
     */
    private List<SubTopic> subTopicList = new ArrayList<>();
    /**
     * Refers to the list that addLatestReleases last sorted, newest release first; updateData's
     * case 1 relies on that order to stop early.
     */
    private List<Ebook> sortedReleaseList = new ArrayList<>();
    /**
     * Scoped to this fragment by ViewModelProvider, so it outlives configuration changes; the same
     * instance is returned as the EbookPresenter.
     */
    private LibraryPresenter viewModel;
    /**
     * Starts as last-read and is overwritten in onViewCreated with the saved sort type.
     * onCreateOptionsMenu uses it to check the matching submenu item.
     */
    private int sortingType = R.id.sort_last_read;

    @Inject
    DataManager dataManager;
    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    /**
     * Uses an empty argument bundle; nothing is read back from the arguments in this class.
     */
    public static LibraryFragment newInstance() {
        Bundle args = new Bundle();
        LibraryFragment libraryFragment = new LibraryFragment();
        libraryFragment.setArguments(args);
        return libraryFragment;
    }

    /**
     * Injection runs before super.onCreate, so dataManager and googleAnalyticManager are set
     * before onCreateView sends the analytics screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        App.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LibraryPresenter.class);
    }

    @NonNull
    @Override
    public EbookPresenter getEbookViewModel() {
        return viewModel;
    }

    /**
     * Only the select label is wired here; the recycler view comes from the base fragment and is
     * set up in onViewCreated.
     */
    private void bindViews(View view) {
        TextView selectItemsText = view.findViewById(R.id.library_select);
        selectItemsText.setOnClickListener(v -> selectItems());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        bindViews(view);
        setHasOptionsMenu(true);

        //Google Analytics Tracking
        googleAnalyticManager.sendScreen("Library");
        return view;
    }

    /**
     * The adapter is built before the LiveData observer is attached, so handleViewState always
     * finds mAdapter set. Observing with the view lifecycle owner stops updates once the view is
     * destroyed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sortingType = LibrarySortType.getSortType();
        mAdapter = new LibraryAdapter(getActivity(), sortingType, this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        viewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::handleViewState);
    }

    /**
     * Reapplies the saved sort each time the fragment resumes. Registering here also delivers a
     * sticky deeplink posted before the fragment came to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        sortEbookByType(LibrarySortType.getSortType(), false);
        DeeplinkEventBus.Companion.getInstance().register(this);
    }

    /**
     * Unregisters before super.onPause, so no deeplink is handled while the fragment is paused.
     */
    @Override
    public void onPause() {
        DeeplinkEventBus.Companion.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Forwards the book id, its download progress and the list position to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUIEvent(UpdateBookUIEvent updateUIEvent) {
        mAdapter.updateProgressBookInList(updateUIEvent.getEbook().getId(),
                updateUIEvent.getEbook().getDownloadProgress(),
                updateUIEvent.getPosition());
    }

    /**
     * The event's content is never read, which is why handleDeeplink can pass null. After
     * updateData refilters, the list is scrolled back to the top and fully redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedTopicEvent(SelectedTopicEvent selectedTopicEvent) {
        updateData();

        if(recyclerView != null){
            recyclerView.scrollToPosition(0);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFavoriteFromDetailEvent(UpdateFavoriteStatusEvent event) {
        mAdapter.updateFavoriteBookInList(event.getEbook().getId(), event.getEbook().isFavoriten());
    }

    /**
     * Builds the list for the selected topic and shows either it or the empty state; refreshing is
     * stopped on both paths. With no books at all, every case yields an empty list, so showEmpty
     * runs.
     */
    private void updateData() {
        List<Ebook> ebooks = new ArrayList<>();

        // Ids 0, 1 and 2 match the synthetic entries that setData adds; any other value is treated
        // as a real topic id.
        int subTopicId = dataManager.getSubTopicId();
        setTitle(subTopicId);

        switch (subTopicId) {
            case 0:
                // Hands the stored list itself to the adapter, not a filtered copy.
                ebooks = completeEbookList;
                break;
            case 1:
                // The pattern matches the date strings that addLatestReleases compares as text.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date currentDate = new Date();
                boolean limitReached = false;
                // Example: at index 3, a book released 40 days ago is still added because i < 5.
                // At index 6 the same book ends the loop, since today is not before its release
                // date plus 31 days. Later books are not older-checked one by one because the list
                // is sorted newest first.
                for (int i = 0; i < sortedReleaseList.size() && !limitReached; i++) {
                    try {
                        // A book without a release date is skipped, as one whose date does not parse.
                        if (sortedReleaseList.get(i).getReleaseDate() == null) continue;
                        Date releaseDate = formatter.parse(sortedReleaseList.get(i).getReleaseDate());
                        // Always the first five, afterwards only releases of the last 31 days
                        if (currentDate.before(new Date(releaseDate.getTime() + TimeUnit.DAYS.toMillis(31))) || i < 5) {
                            ebooks.add(sortedReleaseList.get(i));
                        } else {
                            limitReached = true;
                        }
                    } catch (ParseException e) {
                        // A date that does not parse is logged and skipped, and the loop goes on
                        // with the next book.
                        e.printStackTrace();
                    }
                }
                break;
            case 2: // All purchases
                for (Ebook ebook : completeEbookList) {
                    if (ebook.isStandalone()) {
                        ebooks.add(ebook);
                    }
                }
                break;
            default:
                // A book is added once, on its first topic id equal to the selected id. For a
                // child "All" entry, which carries its parent's id, this shows the books tagged
                // with the parent topic.
                for (Ebook ebook : completeEbookList) {
                    for (int j = 0; j < ebook.getTopicIds().size(); j++) {
                        if (ebook.getTopicIds().get(j).longValue() == subTopicId) {
                            ebooks.add(ebook);
                            break;
                        }
                    }
                }
                break;
        }

        if (ebooks.size() > 0) {
            showContent();

            mAdapter.updateBookList(ebooks);
        } else {
            showEmpty();
        }
        stopRefreshing();
    }

    /**
     * Silently leaves the title unchanged when the activity, the title view or the topic cannot be
     * found.
     */
    private void setTitle(int subTopicId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        TextView titleText = activity.findViewById(R.id.title_select);
        if (titleText == null) {
            return;
        }
        SubTopic topic = findTopic(subTopicId);
        if (topic == null) {
            return;
        }
        titleText.setText(topic.getTitle());
    }

    private SubTopic findTopic(int topicId) {
        return findTopic(topicId, subTopicList);
    }

    /**
     * Depth-first search that checks each topic before its children. For a child "All" entry that
     * shares its parent's id, the parent is found first, so the title shows the parent's name.
     */
    @Nullable
    private SubTopic findTopic(int topicId, List<SubTopic> topics) {
        if (topics == null) {
            return null;
        }
        for (SubTopic topic : topics) {
            if (topic.getId() == topicId) {
                return topic;
            }
            SubTopic candidate = findTopic(topicId, topic.getChildTopics());
            if (candidate != null) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that repeated calls do not add the items twice.
        menu.clear();
        inflater.inflate(R.menu.menu_library_book, menu);

        // Preselect the former sorting type
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SubMenu subItem = item.getSubMenu();
            if (subItem != null) {
                // Only items that own a submenu are searched, and the first id equal to
                // sortingType gets the check mark.
                for (int j = 0; j < subItem.size(); j++) {
                    if (sortingType == subItem.getItem(j).getItemId()) {
                        subItem.getItem(j).setChecked(true);
                        break;
                    }
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every selected id goes through sortEbookByType, which ignores ids other than search and
        // the three sorts.
        int id = item.getItemId();

        sortEbookByType(id, true);

        // Search is left out here, so it opens the search screen without checking an item or
        // scrolling.
        if (id == R.id.sort_title || id == R.id.sort_public_date || id == R.id.sort_last_read) {
            item.setChecked(true);
            recyclerView.scrollToPosition(0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the search item as well as the three sorts. A sort id is kept in sortingType, saved
     * through LibrarySortType and passed to the adapter. animationBlocked is true from the menu
     * and false from onResume and deeplinks.
     */
    private void sortEbookByType(int id, boolean animationBlocked) {
        if (id == R.id.menu_search) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Intent ebookSearchIntent = new Intent(getContext(), SearchActivity.class);
            startActivity(ebookSearchIntent);
        } else if (id == R.id.sort_title) {
            sortingType = id;
            LibrarySortType.setSortType(id);
            mAdapter.setSortType(id);
            if (mAdapter != null) {
                mAdapter.sortByTitle(animationBlocked);
            }
        } else if (id == R.id.sort_public_date) {
            sortingType = id;
            LibrarySortType.setSortType(id);
            if (mAdapter != null) {
                mAdapter.setSortType(id);
                mAdapter.sortByPublicDate(animationBlocked);
            }

        } else if (id == R.id.sort_last_read) {
            sortingType = id;
            LibrarySortType.setSortType(id);
            mAdapter.setSortType(id);
            // Sorting by last read is skipped while no books have been loaded.
            if (completeEbookList.size() > 0) {
                if (mAdapter != null) {
                    mAdapter.sortByLastRead(animationBlocked);
                }
            }
        }
    }

    /**
     * The four LibraryViewState kinds are routed by type; any other state is ignored.
     */
    private void handleViewState(LibraryViewState state) {
        if (state instanceof LibraryViewState.Data) {
            setData(((LibraryViewState.Data) state).getEbooks());
        } else if (state instanceof LibraryViewState.Error) {
            showError(((LibraryViewState.Error) state).getStatusCode());
        } else if (state instanceof LibraryViewState.SubscriptionExpired) {
            showSubscriptionExpiredScreen(((LibraryViewState.SubscriptionExpired) state).getListExpired());
        } else if (state instanceof LibraryViewState.WrappedEbookState) {
            handleEbookViewState(((LibraryViewState.WrappedEbookState) state).getEbookViewState());
        }
    }

    /**
     * Hides loading, stores the books and rebuilds subTopicList before updateData filters with the
     * current topic id. Topics loaded from storage are pruned to those that some book carries.
     */
    private void setData(List<Ebook> ebooks) {
        hideLoading();

        completeEbookList = ebooks;

        if (completeEbookList.size() > 0) {
            subTopicList = new ArrayList<>();
            List<SubTopic> topics = FileUtil.getTopicsListIntoStorage(getContext());
            SubTopic all = new SubTopic();
            all.setId(0);
            all.setTitle(getResources().getString(R.string.topic_all_topics));
            all.setChildTopics(new ArrayList<>());

            if (completeEbookList.size() > 0) {
                // Drops top-level topics without a matching book; child lists are then pruned by
                // filterTopicByEbook, but only for topics that have children.
                removeTopicsIfNeeded(completeEbookList, topics);
                for (int i = 0; i < topics.size(); i++) {
                    SubTopic topic = topics.get(i);
                    List<SubTopic> childTopics = topic.getChildTopics();
                    if (childTopics.size() > 0) {
                        filterTopicByEbook(childTopics, completeEbookList, topic);
                    }
                }
            }

            subTopicList.add(all);
            addLatestReleases(completeEbookList);
            addAllPurchasesIfNeeded(completeEbookList);
            subTopicList.addAll(topics);

            // The topic bar is shown only while the library is the current fragment; the click
            // listener is set in every case where books exist.
            if (getActivity() != null && CurrentFragmentUtil.getCurrentFragment() == CurrentFragmentUtil.CurrentFragment.LIBRARY) {
                getActivity().findViewById(R.id.linear_topic).setVisibility(View.VISIBLE);
            }
            getActivity().findViewById(R.id.linear_topic).setOnClickListener(v -> {
                Bundle args = new Bundle();
                // The listener reads subTopicList when clicked, so the dialog always receives the
                // tree built by the latest setData.
                args.putSerializable("topic", (Serializable) subTopicList);

                TopicDropdownDialogFragment topicDropdownDialogFragment = new TopicDropdownDialogFragment();
                topicDropdownDialogFragment.setArguments(args);
                topicDropdownDialogFragment.show(getChildFragmentManager(), "123");
            });
        } else {
            if (getActivity() != null) {
                // With no books the topic bar is hidden, and updateData then shows the empty
                // state.
                getActivity().findViewById(R.id.linear_topic).setVisibility(View.GONE);
            }
        }
        updateData();
    }

    /**
     * The all-purchases entry (id 2) is added only when at least one book is standalone, matching
     * the books that updateData's case 2 shows.
     */
    private void addAllPurchasesIfNeeded(List<Ebook> ebooks) {
        boolean addAllPurchasesTopic = false;
        for (Ebook ebook : ebooks) {
            if (ebook.isStandalone()) {
                addAllPurchasesTopic = true;
                break;
            }
        }
        if (addAllPurchasesTopic) {
            SubTopic allPurchases = new SubTopic();
            allPurchases.setId(2);
            allPurchases.setTitle(getResources().getString(R.string.topic_all_purchases));
            allPurchases.setChildTopics(new ArrayList<>());
            subTopicList.add(allPurchases);
        }
    }

    /**
     * Sorts the given list in place, so in setData completeEbookList itself is reordered, and
     * keeps a reference to it for updateData's case 1.
     */
    private void addLatestReleases(List<Ebook> ebooks) {
        sortedReleaseList = ebooks;
        Collections.sort(sortedReleaseList, (o1, o2) -> {
            if(o1.getReleaseDate() != null && o2.getReleaseDate() != null){
                // Both dates present: compared as text, descending, which for yyyy-MM-dd strings
                // gives newest first.
                return o2.getReleaseDate().compareTo(o1.getReleaseDate());
            }
            // Books with a release date come first, so that every pair is ordered alike.
            if ((o1.getReleaseDate() == null) != (o2.getReleaseDate() == null)) {
                return o1.getReleaseDate() == null ? 1 : -1;
            }
            return o2.getCopyrightYear() - o1.getCopyrightYear();
        });

        // Latest releases
        SubTopic latestReleases = new SubTopic();
        latestReleases.setId(1);
        latestReleases.setTitle(getResources().getString(R.string.topic_latest_releases));
        latestReleases.setChildTopics(new ArrayList<>());
        subTopicList.add(latestReleases);
    }


    /**
     * Removes each top-level topic whose id appears in no book's topic ids. Example: topic 17 with
     * books tagged [3] and [17, 4] is kept on the second book. Child topics are not examined, and
     * an empty book list removes nothing.
     */
    private void removeTopicsIfNeeded(List<Ebook> ebooks, List<SubTopic> topics) {
        Iterator<SubTopic> topicIterator = topics.iterator();

        while (topicIterator.hasNext()) {
            SubTopic topic = topicIterator.next();
            for (int ebookPosition = 0; ebookPosition < ebooks.size(); ebookPosition++) {
                boolean found = false;
                List<Long> topicIds = ebooks.get(ebookPosition).getTopicIds();
                for (int topicPosition = 0; topicPosition < topicIds.size(); topicPosition++) {
                    if (topicIds.get(topicPosition).longValue() == topic.getId()) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
                // Removal happens only after the last book has been checked without a match.
                if (ebookPosition + 1 == ebooks.size()) {
                    topicIterator.remove();
                }
            }
        }
    }

    /**
     * Inserts an "All" entry with the parent's id at the head of the child list, changing that
     * list, then removes each leaf that no book carries. Entries with children are kept and
     * handled recursively, where they get their own "All" entry. The inserted "All" is itself a
     * leaf and is removed when no book carries the parent's id.
     */
    private void filterTopicByEbook(List<SubTopic> childTopicList, List<Ebook> ebooks, SubTopic parentTopic) {
        SubTopic all = new SubTopic();
        all.setId(parentTopic.getId());
        all.setTitle("All");
        all.setChildTopics(new ArrayList<>());
        childTopicList.add(0, all);

        for (int i = 0; i < childTopicList.size(); i++) {
            SubTopic subTopic = childTopicList.get(i);
            List<SubTopic> newchildTopicList = subTopic.getChildTopics();

            if (newchildTopicList.size() <= 0) {
                for (int j = 0; j < ebooks.size(); j++) {
                    Ebook ebook = ebooks.get(j);
                    boolean found = false;
                    List<Long> topicIds = ebook.getTopicIds();
                    for (int k = 0; k < topicIds.size(); k++) {
                        if (topicIds.get(k).longValue() == subTopic.getId()) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                    if (j + 1 == ebooks.size()) {
                        childTopicList.remove(subTopic);
                        // Steps the index back because removing the current entry shifts the next
                        // one into its place.
                        i = i - 1;
                    }
                }
            } else {
                filterTopicByEbook(newchildTopicList, ebooks, subTopic);
            }
        }
    }

    @Override
    public void loadData(boolean pullToRefresh) {
        viewModel.pullToRefreshData(pullToRefresh);
    }

    /**
     * Hands the full unfiltered list to the select screen, whatever topic is currently chosen.
     */
    public void selectItems() {
        if (getActivity() != null) {
            ((NavigationActivity) getActivity()).replaceFragment(SelectFragment.newInstance(completeEbookList));
        }
    }

    @Override
    public void updateEbookListAfterDeleted(int bookPositionInList) {
        if (mAdapter != null) {
            mAdapter.updateBookInList(bookPositionInList);
        }
    }

    private void showError(int statusCode) {
        String screenName = getScreenName();
        String errorText = getResources().getString(R.string.library_error_massage);

        // Passes the library screen name, the library error text and the HTTP status code to
        // ApiErrorUtil.showApiErrorDialogNo403.
        ApiErrorUtil.showApiErrorDialogNo403(screenName, getActivity(), getContext(), statusCode, errorText, dataManager);
    }

    /**
     * Opens the sync screen with the expired subscriptions and closes the hosting activity.
     */
    private void showSubscriptionExpiredScreen(List<Subscription> listExpired) {
        SyncActivity.startSyncActivity(getActivity(), null, listExpired);
        getActivity().finish();
    }

    @Override
    public void openBookDetail() { super.openBookDetail(); }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadingEvent(DownloadingEvent downloadEvent) {
        // Progress events are ignored until DownloadManager reports the download as finished; then
        // only that book is reloaded.
        if (DownloadManager.isFinishDownload(downloadEvent.getEbook().getDownloadProgress())) {
            viewModel.reloadAfterDownloadFinished(downloadEvent.getEbook().getId());
        }
    }

    @Override
    public String getScreenName() {
        return "Library";
    }

    @Override
    public void reloadData() {
        // Guards against a reload request that arrives before onCreate has created the view model.
        if (viewModel == null) {
            return;
        }
        viewModel.reloadEbook(false);
    }

    /**
     * Priority 1 and sticky delivery let a deeplink posted before registration reach this
     * fragment. Handled targets are removed from the sticky store so they act once; other targets
     * stay stored.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void handleDeeplink(@Nullable DeeplinkEvent deeplinkEvent) {
        if (deeplinkEvent == null || deeplinkEvent.getDeeplinkTarget() == null) {
            return;
        }
        DeeplinkTarget target = deeplinkEvent.getDeeplinkTarget();

        if (target instanceof DeeplinkTarget.Library) {
            DeeplinkTarget.Library library = (DeeplinkTarget.Library) target;
            DeeplinkEventBus.Companion.getInstance().removeStickyEvent(deeplinkEvent);

            Integer topicId = library.getTopicId();
            Integer sort = library.getSort();

            if (topicId != null) {
                // The topic id is saved before the refresh, because updateData reads it back from
                // DataManager.
                dataManager.saveSubTopicId(topicId);
                onSelectedTopicEvent(null);
            }

            if (sort != null) {
                // Any sort id is accepted; sortEbookByType ignores values that match neither
                // search nor one of the three sorts.
                sortEbookByType(sort, false);
            }
        } else if (target instanceof DeeplinkTarget.Reader) {
            DeeplinkTarget.Reader reader = (DeeplinkTarget.Reader) target;
            DeeplinkEventBus.Companion.getInstance().removeStickyEvent(deeplinkEvent);

            Ebook book = dataManager.getEbookById(reader.getBookId());
            FragmentActivity activity = getActivity();
            if (book != null && activity != null) {
                // The book is opened only when DataManager knows the id and the fragment is still
                // attached.
                viewModel.openEbook(activity, book, 0);
            }

        }
    }
}
