/*
 * Shows search results in a list and lets the user sort them by relevance or publication date from
 * the options menu. A search goes to SearchPresenter with the keyword from the hosting
 * SearchActivity and the current sort key; the presenter's LiveData returns either a result list,
 * handled by setData, or a wrapped ebook state passed to the base fragment. Each result list is
 * also stored in SearchResultData, so a recreated view shows the last results right away. Event
 * bus messages keep download progress and favorite marks in the adapter current.
 */
package com.priviza.rheinwerk_reader.navigation.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.event.UpdateFavoriteStatusEvent;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.SearchAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.BaseBookFragment;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState;
import com.priviza.rheinwerk_reader.navigation.ui.search.model.SearchResultData;
import com.priviza.rheinwerk_reader.navigation.ui.search.model.TypeSearchSort;
import com.priviza.rheinwerk_reader.utility.download.DownloadManager;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;
import com.priviza.rheinwerk_reader.utility.download.events.UpdateBookUIEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import javax.inject.Inject;

public class SearchFragment extends BaseBookFragment<SearchAdapter> implements BaseEbookAdapter.LibraryItemClickListener {

  private LinearLayout layoutEmpty;
  private RecyclerView recyclerView;

  private SearchPresenter viewModel;
  /**
   * Holds the name of a TypeSearchSort constant; TypeSearchSort.valueOf in onCreateOptionsMenu
   * needs it to match one exactly, as the start value score does.
   */
  private String typeSort = "score";
  /**
   * Set in onViewCreated; it decides whether an empty result shows the empty layout or the base
   * fragment's empty screen.
   */
  private boolean userHasEbook = false;

  @Inject
  GoogleAnalyticManager googleAnalyticManager;
  @Inject
  DataManager dataManager;

  public static SearchFragment newInstance() {
    return new SearchFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.getAppComponent().inject(this);
    googleAnalyticManager.sendScreen(getScreenName());
    // The presenter comes from a ViewModelProvider scoped to this fragment, so it and its last
    // state survive a configuration change.
    viewModel = new ViewModelProvider(this).get(SearchPresenter.class);
  }

  @Override
  public EbookPresenter getEbookViewModel() {
    return viewModel;
  }

  private String getAnalyticAction() {
    return String.format("sorting select (%s)", "Search Title");
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search, container, false);
    recyclerView = view.findViewById(R.id.search_recycler_view);
    layoutEmpty = view.findViewById(R.id.search_layout_empty);
    // Called while the view is built so that the search field, not a title, shows in the toolbar.
    showSearchView();
    return view;
  }

  private void showSearchView() {
    if (getActivity() != null) {
      ((SearchActivity) getActivity()).updateTitle("", false);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Read before the adapter is set up; without loaded ebooks the empty screen shows at once.
    userHasEbook = dataManager.checkEbookIsLoaded();

    mAdapter = new SearchAdapter(getActivity(), this);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(mAdapter);
    if (!userHasEbook) {
      showEmpty();
    }

    List<Ebook> ebooks = SearchResultData.getEbookSearchResults();
    // Shows the results cached from the last search, which lets a recreated view come back with
    // the same list before any new request.
    setData(ebooks);

    // Observing with the view lifecycle owner stops updates once the view is destroyed while the
    // presenter lives on.
    viewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::handleViewState);
  }

  /**
   * Result lists go to setData; any other ebook state is passed to the base class through
   * handleEbookViewState.
   */
  private void handleViewState(SearchViewState searchViewState) {
    if (searchViewState instanceof SearchViewState.Data) {
      List<Ebook> ebooks = ((SearchViewState.Data) searchViewState).getEbooks();
      setData(ebooks);
    } else if (searchViewState instanceof SearchViewState.WrappedEbookState) {
      EbookViewState ebookViewState = ((SearchViewState.WrappedEbookState) searchViewState).getEbookViewState();
      handleEbookViewState(ebookViewState);
    }
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The menu is cleared first so this screen's items replace any already there.
    menu.clear();
    inflater.inflate(R.menu.menu_search_result, menu);

    // The loop checks the submenu item titled as the current sort, ignoring case, so a rebuilt
    // menu keeps the sort of the shown results.
    String currentSort = convertTypeSortToString(TypeSearchSort.valueOf(typeSort));

    for (int i = 0; i < menu.size(); i++) {
      MenuItem menuItem = menu.getItem(i);

      if (menuItem.getSubMenu() != null) {
        SubMenu subMenu = menuItem.getSubMenu();
        for (int j = 0; j < subMenu.size(); j++) {
          if (currentSort.equalsIgnoreCase(subMenu.getItem(j).getTitle().toString())) {
            subMenu.getItem(j).setChecked(true);
            break;
          }
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Cancel removes the options menu and hands focus back to the search field for a new keyword.
    if (itemId == R.id.ic_search_cancel) {
      hideOptionMenu();
    } else if (itemId == R.id.public_date) {
      // Each sort item stores its key, reruns the search for the current keyword with the loading
      // indicator on, and logs the choice as the analytics label.
      typeSort = TypeSearchSort.release_date.toString();
      viewModel.searchEbooks(getKeyWord(), typeSort, true);
      googleAnalyticManager.sendEvent("List-Sorting", getAnalyticAction(), "Publication date");
      item.setChecked(true);
    } else if (itemId == R.id.relevance) {
      typeSort = TypeSearchSort.score.toString();
      viewModel.searchEbooks(getKeyWord(), typeSort, true);
      googleAnalyticManager.sendEvent("List-Sorting", getAnalyticAction(), "Relevance");
      item.setChecked(true);
    }

    return super.onOptionsItemSelected(item);
  }

  private String getKeyWord() {
    return ((SearchActivity) getActivity()).getKeyWord();
  }

  /**
   * Every result list passes through here: it ends loading and refreshing, shows the menu and
   * caches the list. With an empty list and loaded ebooks, the empty layout appears only when a
   * keyword was typed, so an empty search field leaves the screen as it is.
   */
  private void setData(List<Ebook> ebookList) {
    hideLoading();
    showOptionMenu();
    SearchResultData.setEbookSearchResultsList(ebookList);
    if (!ebookList.isEmpty()) {
      updateData(ebookList);
    } else if (userHasEbook) {
      if (!TextUtils.isEmpty(getKeyWord())) {
        layoutEmpty.setVisibility(View.VISIBLE);
      }
    } else {
      showEmpty();
    }
    stopRefreshing();
  }

  /**
   * The empty layout is hidden again, so a result after an earlier empty search replaces the
   * message.
   */
  private void updateData(List<Ebook> listEbooks) {
    showContent();
    mAdapter.updateBookList(listEbooks);
    layoutEmpty.setVisibility(View.GONE);
  }

  private void showOptionMenu() {
    setHasOptionsMenu(true);
  }

  /**
   * The cast assumes the host is SearchActivity, as it is for every method that calls into the
   * activity.
   */
  private void hideOptionMenu() {
    setHasOptionsMenu(false);
    ((SearchActivity) getActivity()).enableSearch();
  }

  @Override
  public String getScreenName() {
    return "Search Title";
  }

  @Override
  public void loadData(boolean loadMore) {
    viewModel.searchEbooks(getKeyWord(), typeSort, false);
  }

  /**
   * Maps a sort to its menu title: score gives Relevance and release_date gives Publication date,
   * with Relevance as the fallback. It also writes the matching name back into typeSort.
   */
  private String convertTypeSortToString(TypeSearchSort typeSort) {
    String typeSortStr = "Relevance";

    switch (typeSort) {
      case score:
        this.typeSort = TypeSearchSort.score.toString();
        break;
      case release_date:
        this.typeSort = TypeSearchSort.release_date.toString();
        typeSortStr = "Publication date";
        break;
      default:
        break;
    }
    return typeSortStr;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownloadingEvent(DownloadingEvent event) {
    // Only a finished download reloads the book, through the presenter, by its id.
    if (DownloadManager.isFinishDownload(event.getEbook().getDownloadProgress())) {
      viewModel.reloadAfterDownloadFinished(event.getEbook().getId());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateFavoriteFromDetailEvent(UpdateFavoriteStatusEvent event) {
    // Favorite changes made elsewhere are copied into this list by ebook id.
    mAdapter.updateFavoriteBookInList(event.getEbook().getId(), event.getEbook().isFavoriten());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateUIEvent(UpdateBookUIEvent event) {
    // Progress updates carry the list position as well as the ebook id.
    mAdapter.updateProgressBookInList(event.getEbook().getId(), event.getEbook().getDownloadProgress(), event.getPosition());
  }

  @Override
  public void updateEbookListAfterDeleted(int position) {
    if (mAdapter != null) {
      mAdapter.updateBookInList(position);
    }
  }

  @Override
  public void openBookDetail(){
    super.openBookDetail();
  }

  /**
   * Entry point for SearchActivity: it keeps the sort chosen here and passes the loading flag on.
   */
  public void searchEbooks(String searchText, boolean isShowLoading) {
    viewModel.searchEbooks(searchText, typeSort, isShowLoading);
  }
}
