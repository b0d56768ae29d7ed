/*
 * Shows the user's downloaded ebooks in a list that can be sorted by title or by last read. The
 * chosen sort is stored in DownloadSortType and is applied again on every resume. Loading goes
 * through DownloadPresenter.loadEbooks (swipe refresh, reloadData), and the presenter's LiveData
 * comes back into handleViewState: list data fills the adapter, and wrapped base states go to the
 * inherited handleEbookViewState. EventBus events, which the base class registers for, change the
 * adapter in place: they remove or add a book, update its favourite flag, or reload it once its
 * download finishes. The order matters: onCreate creates the presenter, the base onViewCreated
 * finds the views, and only then are the adapter and the observer set up.
 */
package com.priviza.rheinwerk_reader.navigation.ui.download;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.event.UpdateFavoriteStatusEvent;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.DownloadAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.base.Reloadable;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.BaseBookFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookContainFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.search.SearchActivity;
import com.priviza.rheinwerk_reader.navigation.util.DownloadSortType;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookUIEvent;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends BaseBookFragment<DownloadAdapter> implements BaseEbookAdapter.LibraryItemClickListener, Reloadable {

    /**
     * Injected in onCreate. It is used straight away to report this screen.
     */
    @Inject
    GoogleAnalyticManager googleAnalyticManager;

    /**
     * Null until onCreate, which is why reloadData checks it.
     */
    private DownloadPresenter viewModel;

    /**
     * Only a default. onViewCreated replaces it with the stored sort type before the adapter is
     * built.
     */
    private int sortingType = R.id.downloads_sort_last_read;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DownloadsFragment.
     */
    public static DownloadsFragment newInstance() {
        DownloadsFragment fragment = new DownloadsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public EbookPresenter getEbookViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Injection has to come before the analytics call on the next line, or the field would
        // still be null.
        App.getAppComponent().inject(this);
        googleAnalyticManager.sendScreen(getScreenName());
        // ViewModelProvider scoped to this fragment returns the same presenter when the fragment
        // is recreated, so its LiveData and last value survive.
        viewModel = new ViewModelProvider(this).get(DownloadPresenter.class);
    }

    private void bindViews(View view) {
        // The button in the empty view asks the parent container to switch to the library.
        view.findViewById(R.id.btn_discover_empty_download).setOnClickListener(view1 -> discoverBooks());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_down_loads, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The super call has to come first: the base class fills recyclerView and emptyView, and
        // setUpViews uses both.
        super.onViewCreated(view, savedInstanceState);
        //restore the stored sorting type for the first load
        sortingType = DownloadSortType.getSortType();
        setUpViews();
        // The observer is tied to the view lifecycle, so it is dropped in onDestroyView. A new
        // view gets the LiveData's latest value again when it starts observing.
        viewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::handleViewState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //re-apply the stored sorting type each time the fragment resumes
        sortEbookByType(DownloadSortType.getSortType(), false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before inflating, so only this fragment's items are shown.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_downloads_book, menu);
        // Only items with a submenu are searched. The first submenu entry whose id equals
        // sortingType is checked, for example the title entry when sortingType is
        // downloads_sort_title.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getSubMenu() != null) {
                SubMenu subMenu = menuItem.getSubMenu();
                for (int j = 0; j < subMenu.size(); j++) {
                    if (sortingType == subMenu.getItem(j).getItemId()) {
                        subMenu.getItem(j).setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item also goes through sortEbookByType, which opens SearchActivity for it.
        sortEbookByType(id, true);
        //reset checked after sorting
        if (id == R.id.downloads_sort_title || id == R.id.downloads_sort_last_read) {
            item.setChecked(true);
            recyclerView.scrollToPosition(0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on a menu item id, and any other id does nothing. Both sort branches store the id
     * before sorting, so the next onResume applies the same order again. The menu path passes true
     * as isNeedNotify and onResume passes false.
     */
    private void sortEbookByType(int itemId, boolean isNeedNotify) {
        if (itemId == R.id.menu_download_search) {
            if (getActivity() != null) {
                // Search opens only while the fragment is attached to an activity.
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        } else if (itemId == R.id.downloads_sort_title) {
            sortingType = itemId;
            DownloadSortType.setSortType(sortingType);
            //keep the adapter's sorting type in sync with the stored one
            mAdapter.setSortType(sortingType);
            if (mAdapter != null) {
                mAdapter.sortByTitle(isNeedNotify);
            }
        } else if (itemId == R.id.downloads_sort_last_read) {
            sortingType = itemId;
            DownloadSortType.setSortType(sortingType);
            //keep the adapter's sorting type in sync with the stored one
            mAdapter.setSortType(sortingType);
            // Unlike the title sort, the last-read sort is skipped when the adapter holds no
            // books.
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mAdapter.sortByLastRead(isNeedNotify);
            }
        }
    }

    /**
     * Only these two state types are handled, and any other DownloadViewState is ignored.
     */
    private void handleViewState(DownloadViewState downloadViewState) {
        if (downloadViewState instanceof DownloadViewState.Data) {
            setData(((DownloadViewState.Data) downloadViewState).getEbooks());
        } else if (downloadViewState instanceof DownloadViewState.WrappedEbookState) {
            handleEbookViewState(((DownloadViewState.WrappedEbookState) downloadViewState).getEbookViewState());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUIEvent(UpdateBookUIEvent event) {
        try {
            // A negative download progress means the book is taken out of the list, and the empty
            // view shows once the last book is gone. Any other progress adds the book at the
            // event's position and shows the list.
            if (event.getEbook().getDownloadProgress() < 0) {
                mAdapter.removeItemFromList(event.getEbook().getId(), event.getPosition());

                if (mAdapter.getItemCount() == 0) {
                    showEmpty();
                }
            } else {
                mAdapter.addItemIntoList(event.getEbook(), event.getPosition());

                showContent();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadingEvent(DownloadingEvent event) {
        // Only downloads that DownloadManager reports as finished make the presenter reload that
        // book by its id.
        if (DownloadManager.isFinishDownload(event.getEbook().getDownloadProgress())) {
            viewModel.reloadAfterDownloadFinished(event.getEbook().getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFavoriteStatusEvent(UpdateFavoriteStatusEvent event) {
        // Only the favourite flag of the matching book is changed. The list is not reloaded.
        mAdapter.updateFavoriteBookInList(event.getEbook().getId(), event.getEbook().isFavoriten());
    }

    private void setUpViews() {
        // setup adapter
        mAdapter = new DownloadAdapter(getActivity(), sortingType, this);
        //setup list view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // attach adapter to the list
        recyclerView.setAdapter(mAdapter);
        ((TextView) emptyView.findViewById(R.id.empty_download_instruction)).setText(
                getEmptyInstructionMessage(
                        R.string.empty_download_desc1,
                        R.string.empty_download_desc2,
                        R.drawable.ic_download_empty
                )
        );
    }

    private void discoverBooks() {
        // The parent is expected to be an EbookContainFragment. Without a parent, the click does
        // nothing.
        if (getParentFragment() != null) {
            ((EbookContainFragment) getParentFragment()).gotoLibrary();
        }
    }

    private void setData(List<Ebook> downloadBook) {
        // The loading indicator and the swipe-refresh spinner are both cleared whether the result
        // is empty or not.
        hideLoading();

        // An empty result shows the empty view, and the adapter's list is emptied too.
        if (downloadBook.size() > 0) {
            updateData(downloadBook);
        } else {
            mAdapter.updateBookList(downloadBook);
            showEmpty();
        }

        stopRefreshing();
    }

    private void updateData(List<Ebook> downloadBook) {
        // The content is shown before the adapter gets the new list.
        showContent();

        mAdapter.updateBookList(downloadBook);
    }

    @Override
    public void loadData(boolean showLoading) {
        // Called by the base class's swipe-refresh listener with true.
        viewModel.loadEbooks(showLoading);
    }

    @Override
    public void updateEbookListAfterDeleted(int ebookId) {
        if (mAdapter != null) {
            // The id is known here but not the row, so -1 is passed as the position, unlike the
            // position that UpdateBookUIEvent supplies.
            mAdapter.removeItemFromList(ebookId, -1);
            if (mAdapter.getItemCount() == 0) {
                showEmpty();
            }
        }
    }

    @Override
    public void reloadData() {
        if (viewModel == null) { //view model is only created in onCreate
            return;
        }
        // Reloads quietly, with no loading indicator.
        viewModel.loadEbooks(false);
    }

    @Override
    public String getScreenName() {
        // Used for the analytics screen report in onCreate and as the screen name for the base
        // class's dialogs.
        return "Downloads";
    }
}
