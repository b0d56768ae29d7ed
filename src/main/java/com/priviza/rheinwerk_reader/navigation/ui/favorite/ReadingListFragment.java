/*
 * Shows the ebooks of one selected favorite list, lets the user pick another list from a dropdown,
 * choose a sort order, and drag books into a custom order. Data flows from the presenter's
 * view-state LiveData into handleViewState, then setLiveData, then setData, and finally a per-list
 * ebook LiveData that feeds the adapter through setEbookListData. Edit mode attaches an
 * ItemTouchHelper and disables swipe refresh. Leaving edit mode writes the adapter's current order
 * back through the presenter's DAO. The editing flag survives recreation through the saved-state
 * bundle, and download and favorite-selection events arrive on the main thread through EventBus
 * subscriptions.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite;

import android.content.Context;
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
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.base.Reloadable;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.BaseBookFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.ItemMoveCallback;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.FavoriteListViewStateData;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.ReadingListSortOrder;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.ReadingListViewState;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.select.FavoriteDropdownDialogFragment;
import com.priviza.rheinwerk_reader.navigation.ui.favorite.select.FavoriteSelectEvent;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchActivity;
import com.priviza.rheinwerk_reader.navigation.util.ApiErrorUtil;
import com.priviza.rheinwerk_reader.navigation.util.CurrentFragmentUtil;
import com.priviza.rheinwerk_reader.room.favorite.book.FavoriteSortBook;
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookUIEvent;
import com.priviza.rheinwerk_reader.utility.utils.Util;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import javax.inject.Inject;

public class ReadingListFragment extends
        BaseBookFragment<ReadingListAdapter>
        implements View.OnClickListener, Reloadable {

    /**
     * The list whose books are on screen; its client id keys the saved custom order, and it is
     * passed to the dropdown dialog as the current entry.
     */
    private FavoriteList currentDisplayedFavorite;

    /*********
     * Setup *
     *********/

    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    private ReadingListPresenter viewModel;

    /**
     * Hands the reading-list presenter to the base class, so shared ebook actions run against the
     * same presenter that drives this screen.
     */
    @Override public EbookPresenter getEbookViewModel() {
        return viewModel;
    }

    /**
     * The outer LiveData being observed, kept so its observers can be removed before a newer one
     * from the presenter replaces it.
     */
    private LiveData<FavoriteListViewStateData> currentFavoriteListLiveData;

    public static ReadingListFragment newInstance() {
        ReadingListFragment fragment = new ReadingListFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to run before the analytics call below, because googleAnalyticManager is
        // only set by it.
        App.getAppComponent().inject(this);

        // Restores only the flag here; edit mode itself is re-entered later in
        // setupCustomSortEdit, once the menu items and touch helper exist.
        if (savedInstanceState != null) {
            isEditing = savedInstanceState.getBoolean(BUNDLE_KEY_IS_EDITING);
        }

        setHasOptionsMenu(true);
        googleAnalyticManager.sendScreen(getScreenName());

        viewModel =
                new ViewModelProvider(this)
                        .get(ReadingListPresenter.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_reading_list, container, false);
    }

    @Override
    public void onViewCreated(
            View view,
            @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_discover_empty_favorite)
                .setOnClickListener(this);

        setupRecyclerView();
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added again for each new view.
        viewModel
                .getViewStateLiveData()
                .observe(
                        getViewLifecycleOwner(),
                        this::handleViewState);

        // The helper is only built here; it stays detached from the RecyclerView until
        // startEditingOrder, so dragging is only possible in edit mode.
        ItemMoveCallback itemTouchHelperCallback = new ItemMoveCallback(mAdapter);
        touchHelper = new ItemTouchHelper(itemTouchHelperCallback);

        setupEmptyInstructionSpan();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu so that only this fragment's reading-list menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_favorites_book, menu);
        setupSortMenu(menu);

        setupCustomSortEdit(menu);
    }

    /******************
     * Resume actions *
     ******************/

    @Override
    public void onResume() {
        super.onResume();
        refreshEbookSorting();
    }

    /**
     * Only the last-read order is reloaded when the fragment resumes; the other orders are left as
     * they were.
     */
    private void refreshEbookSorting() {
        if (viewModel.getSortOrder() == ReadingListSortOrder.LAST_READ) {
            viewModel.reloadFavoriteList();
        }
    }

    /*****************
     * Sorting logic *
     *****************/

    private void setupSortMenu(Menu menu) {
        MenuItem sortMenuItem = menu.findItem(R.id.menu_favorites_sort);

        if (sortMenuItem == null) {
            return;
        }

        SubMenu sortSubMenu = sortMenuItem.getSubMenu();

        if (sortSubMenu == null) {
            return;
        }

        // Marks the submenu entry whose id matches the presenter's current sort order as checked;
        // nothing is checked if no item has that id.
        MenuItem selectedSortItem =
                sortSubMenu.findItem(
                        viewModel.getSortOrder().getSortId()
                );

        if (selectedSortItem != null) {
            selectedSortItem.setChecked(true);
        }
    }

    private MenuItem sortMenuEdit;
    private MenuItem sortMenuEditDone;

    private void setupCustomSortEdit(Menu menu) {
        MenuItem menuEdit = menu.findItem(R.id.menu_favorites_edit);
        MenuItem menuEditDone = menu.findItem(R.id.menu_favorites_edit_done);

        if (menuEdit == null || menuEditDone == null) {
            return;
        }

        sortMenuEdit = menuEdit;
        sortMenuEditDone = menuEditDone;

        // The edit entry is only offered while the custom sort order is active, since only that
        // order can be rearranged by dragging.
        menuEdit.setVisible(viewModel.getSortOrder() == ReadingListSortOrder.CUSTOM);

        if (isEditing) {
            startEditingOrder();
        }
    }

    private void setupEmptyInstructionSpan() {
        TextView emptyInstruction = emptyView.findViewById(R.id.empty_favorite_instruction);
        emptyInstruction.setText(getEmptyInstructionMessage(
                R.string.empty_favorite_desc1,
                R.string.empty_favorite_desc2,
                R.drawable.ic_favorit_active
        ));
    }

    /*************
     * Edit mode *
     *************/

    private boolean isEditing = false;

    /**
     * Hides the edit item, shows the done item, lets the adapter enter edit mode, enables drag,
     * and turns off pull-to-refresh so a reload cannot replace the list mid-drag.
     */
    private void startEditingOrder() {
        isEditing = true;

        if (sortMenuEdit != null && sortMenuEditDone != null) {
            sortMenuEdit.setVisible(false);
            sortMenuEditDone.setVisible(true);
        }

        mAdapter.setEditing(true);
        touchHelper.attachToRecyclerView(recyclerView);

        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Persists the order first and detaches drag afterwards; it is called before any reload, sort
     * change, list switch or view teardown so a rearranged order is saved before the list can
     * change.
     */
    private void stopEditingOrder() {
        isEditing = false;

        if (sortMenuEdit != null && sortMenuEditDone != null) {
            sortMenuEdit.setVisible(true);
            sortMenuEditDone.setVisible(false);
        }

        // Reads the order straight from the adapter, which reflects the positions after dragging,
        // and writes it to the DAO.
        List<Ebook> currentList = mAdapter.getEbookList();
        List<FavoriteSortBook> sortBookList = mapToFavoriteList(currentList);
        viewModel.favoriteDao.updateFavoriteBooksForSort(sortBookList);

        mAdapter.setEditing(false);
        touchHelper.attachToRecyclerView(null);

        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Each book's position in the list becomes its sort index, e.g. books A, B, C become (listId,
     * A, 0), (listId, B, 1), (listId, C, 2); this needs currentDisplayedFavorite to be set.
     */
    private List<FavoriteSortBook> mapToFavoriteList(List<Ebook> currentList) {
        return CollectionsKt.mapIndexed(currentList, (index, ebook) ->
                new FavoriteSortBook(
                        currentDisplayedFavorite.getClientId(),
                        ebook.getId(),
                        index
                )
        );
    }

    private static final String BUNDLE_KEY_IS_EDITING = "isEditing";
    private static final String BUNDLE_KEY_FAVORITE_LIST = "FAVORITE_LISTS";
    private static final String BUNDLE_KEY_CURRENT_FAVORITE_ENTRY = "CURRENT_FAVORITE_ENTRY";
    private static final String DIALOG_FAVORITE = "FavoriteDropdownDialog";

    /****************/
    /* Menu actions */
    /****************/

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handles search, the edit toggle and sort choices in turn; any other id falls through to
        // the base class.
        int itemId = item.getItemId();

        if (itemId == R.id.menu_favorites_search) {
            if (getActivity() != null) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
            return true;
        }

        // Edit and done share one handler; the isEditing flag, not the tapped item, decides
        // whether editing starts or stops.
        if (itemId == R.id.menu_favorites_edit
                || itemId == R.id.menu_favorites_edit_done) {
            if (isEditing) {
                stopEditingOrder();
            } else {
                startEditingOrder();
            }

            return true;
        }

        // fromId yields null for ids that are not sort entries, which sends them on to the base
        // class.
        ReadingListSortOrder sortOrder = ReadingListSortOrder.Companion.fromId(itemId);

        if (sortOrder != null) {

            // Leaving edit mode first saves any rearranged custom order before the presenter
            // switches to the new sort.
            if (isEditing) {
                stopEditingOrder();
            }

            sortMenuEdit.setVisible(sortOrder == ReadingListSortOrder.CUSTOM);
            sortMenuEditDone.setVisible(false);

            // Jumps to the top, since the first item of the new order is the most relevant one to
            // show.
            recyclerView.scrollToPosition(0);
            viewModel.updateSortOrder(sortOrder);
            // The action text reads, for example, "sorting select (Reading-List)", taken from
            // getScreenName.
            googleAnalyticManager.sendEvent(
                    "List-Sorting",
                    getSortAnalyticAction(),
                    sortOrder.getAnalyticLabel()
            );
            item.setChecked(true);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the analytics action text from the screen name.
     */
    private String getSortAnalyticAction() {
        return String.format(
                "sorting select (%s)",
                getScreenName()
        );
    }

    /* ************
     * Lifecycle  *
     **************/

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The flag is saved as true before editing is stopped, so the order is written now and
        // edit mode is restored after recreation.
        outState.putBoolean(BUNDLE_KEY_IS_EDITING, isEditing);

        if (isEditing) {
            stopEditingOrder();
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Stops editing while touchHelper is still set, because stopEditingOrder detaches it;
        // clearing it first would leave nothing to detach.
        if (isEditing) {
            stopEditingOrder();
        }

        touchHelper = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The dropdown button lives in the activity and can outlive this fragment, so its click
        // listener, which refers to this fragment, is removed here.
        View selectButton = findActivityViewById(R.id.favorite_dropdown_select);
        if (selectButton != null) {
            selectButton.setOnClickListener(null);
        }
        favoriteLists = null;
        currentDisplayedFavorite = null;
        currentFavoriteListLiveData = null;
        sortMenuEdit = null;
        super.onDestroy();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created for each new view and attached to the RecyclerView at once, since
        // later steps such as ItemMoveCallback rely on mAdapter.
        mAdapter = new ReadingListAdapter(getActivity(), -1, this);
        recyclerView.setAdapter(mAdapter);
    }

    /*********
     * Views *
     *********/

    private ItemTouchHelper touchHelper = null;

    @Override
    public String getScreenName() {
        return "Reading-List";
    }

    @Override
    public void openBookDetail() {
        super.openBookDetail();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_discover_empty_favorite) {
            discoverBooks();
        }
    }

    /**
     * Moves to the library through the parent container; this only works when the parent is an
     * EbookContainFragment.
     */
    public void discoverBooks() {
        if (getParentFragment() != null) {
            ((EbookContainFragment) getParentFragment()).gotoLibrary();
        }
    }

    @Override
    public void onClicked(int position, Ebook ebook, int bookListType) {
        if (isEditing) {
            return;
        }

        super.onClicked(position, ebook, bookListType);
    }

    /**********
     * Events *
     **********/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadingEvent(DownloadingEvent event) {
        // Only a finished download triggers a reload for that book id; progress updates are
        // handled by onUpdateUIEvent.
        if (DownloadManager.isFinishDownload(event.getEbook().getDownloadProgress())) {
            viewModel.reloadAfterDownloadFinished(event.getEbook().getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUIEvent(UpdateBookUIEvent event) {
        // Updates only the progress shown for that book at the given position, with no reload.
        mAdapter.updateProgressBookInList(event.getEbook().getId(),
                event.getEbook().getDownloadProgress(), event.getPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectFavoriteEvent(FavoriteSelectEvent event) {
        // A different list was chosen in the dropdown, so any custom order is saved before the
        // presenter reloads.
        if (isEditing) {
            stopEditingOrder();
        }

        showLoading();
        viewModel.reloadFavoriteList();
    }

    /****************
     * Data updates *
     ****************/

    private ArrayList<FavoriteList> favoriteLists;
    /**
     * The ebook LiveData for the displayed list, kept so its observer can be removed when another
     * list is selected.
     */
    private LiveData<List<Ebook>> currentEbookListLiveData;

    /**
     * Data states swap in a new list source, Error states may show a dialog, and wrapped states go
     * to the shared ebook handling in the base class.
     */
    private void handleViewState(ReadingListViewState state) {
        if (state instanceof ReadingListViewState.Data) {
            setLiveData(
                    ((ReadingListViewState.Data) state).getLiveData()
            );
        } else if (state instanceof ReadingListViewState.Error) {
            showError(
                    ((ReadingListViewState.Error) state).getStatusCode()
            );
        } else if (state instanceof ReadingListViewState.WrappedEbookState) {
            handleEbookViewState(
                    ((ReadingListViewState.WrappedEbookState) state).getEbookViewState()
            );
        }
    }

    /**
     * Removes observers from the previous source first, so that only one source at a time can push
     * data into setData.
     */
    private void setLiveData(LiveData<FavoriteListViewStateData> newLiveData) {
        if (currentFavoriteListLiveData != null) {
            currentFavoriteListLiveData.removeObservers(getViewLifecycleOwner());
        }

        currentFavoriteListLiveData = newLiveData;
        newLiveData.observe(
                getViewLifecycleOwner(),
                this::setData
        );
    }

    private void setData(FavoriteListViewStateData viewStateData) {
        // Copies the lists into an ArrayList because the dropdown passes them to the dialog as a
        // parcelable array list.
        favoriteLists = new ArrayList<>(viewStateData.getFavoriteLists());

        setupDropdown();
        updateCurrentFavoriteList(
                viewStateData.getCurrentFavoriteList(),
                viewStateData.getCurrentEbooks()
        );
    }

    private void setupDropdown() {
        View selectButton = findActivityViewById(R.id.favorite_dropdown_select);

        if (selectButton == null) {
            return;
        }

        // The button is only made visible while the favorite tab is current; its click listener is
        // set in either case.
        if (CurrentFragmentUtil.getCurrentFragment() == CurrentFragmentUtil.CurrentFragment.FAVORITE) {
            selectButton.setVisibility(View.VISIBLE);
        }

        // The lambda reads the fields when clicked, so the dialog always receives the latest lists
        // and current entry.
        selectButton.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putParcelableArrayList(BUNDLE_KEY_FAVORITE_LIST, favoriteLists);
            args.putParcelable(
                    BUNDLE_KEY_CURRENT_FAVORITE_ENTRY,
                    currentDisplayedFavorite
            );

            FavoriteDropdownDialogFragment fragment = new FavoriteDropdownDialogFragment();
            fragment.setArguments(args);
            fragment.show(getChildFragmentManager(), DIALOG_FAVORITE);
        });
    }

    /**
     * Shows the list title in the activity toolbar view and re-points the ebook observer to the
     * new list.
     */
    private void updateCurrentFavoriteList(
            FavoriteList currentFavoriteList,
            LiveData<List<Ebook>> currentEbooksLiveData
    ) {
        currentDisplayedFavorite = currentFavoriteList;
        TextView titleTextView = findActivityViewById(R.id.favorite_select);
        titleTextView.setText(currentFavoriteList.getTitle());

        // This observer is tied to the fragment lifecycle, not the view lifecycle, so it has to be
        // removed with the same owner when the list changes.
        if (currentEbookListLiveData != null) {
            currentEbookListLiveData.removeObservers(this);
        }

        currentEbookListLiveData = currentEbooksLiveData;
        currentEbooksLiveData.observe(
                this,
                this::setEbookListData
        );
    }

    /**
     * An empty list shows the empty-state view instead of the RecyclerView; in both cases the
     * loading indicator and refresh spinner are stopped.
     */
    private void setEbookListData(List<Ebook> ebooks) {
        hideLoading();
        if (ebooks.size() > 0) {
            showContent();
            mAdapter.updateBookList(ebooks);
        } else {
            showEmpty();
        }

        stopRefreshing();
    }

    @Override
    public void loadData(boolean doSync) {
        // Shows the loading view and asks the presenter for the lists; results come back through
        // the view-state observer, not a return value.
        showLoading();
        viewModel.loadFavoriteListOfLists(doSync);
    }

    @Override
    public void reloadData() {
        // May be called before onCreate has created the presenter, in which case there is nothing
        // to reload yet.
        if (viewModel == null) {
            return;
        }

        if (isEditing) {
            stopEditingOrder();
        }

        // A full reload always syncs, unlike loadData calls made with doSync false.
        loadData(true);
    }

    /*********
     * Hooks *
     *********/

    @Override
    public void updateEbookListAfterDeleted(int position) {
        // Forwards the deleted position to the adapter when it exists.
        if (mAdapter != null) {
            mAdapter.updateBookInList(position);
        }
    }

    /**
     * No dialog is shown when the fragment is detached or the device is offline; otherwise an API
     * error dialog is shown with a screen-specific prefix, through the helper that treats status
     * 403 separately.
     */
    private void showError(int statusCode) {
        Context context = getContext();

        if (context == null) {
            return;
        }

        if (!Util.isOnline(context)) {
            return;
        }

        String prefix = getResources().getString(R.string.reading_error_massage);

        ApiErrorUtil.showApiErrorDialogNo403(
                getScreenName(),
                getActivity(),
                context,
                statusCode,
                prefix,
                viewModel.dataManager
        );
    }
}
