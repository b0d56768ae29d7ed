/*
 * Runs the in-book search screen. onCreate reads the book identifiers from the arguments, opens
 * the search database instance and gets the presenter. The view then loads the spine and table of
 * contents into the presenter and restores the last query, rows and scroll position stored in
 * SearchResultData under the book title. Submitting a query gets matching file names from the
 * database and hands them to the presenter; the rows it publishes replace the adapter's list and
 * hide the loading view. Tapping a result stores its position and returns chapter, query and
 * chapter position as the activity result before finishing.
 */
package com.gallelio.ui.search;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.R;
import com.gallelio.model.event.ClearSearchHighLightEvent;
import com.gallelio.model.sqlite.SearchDatabaseAccess;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.ui.search.model.SearchResultData;
import com.gallelio.ui.search.model.Section;
import com.priviza.rheinwerk_reader.core.BaseFragment;
import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SearchFullTextFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    private SearchView searchView;
    private LinearLayout loadingView;
    private SearchFullTextAdapter adapter;
    private RecyclerView recyclerView;
    private String bookTitle;
    private String bookFilePath;
    private String contentKey;
    private String userKey;
    private GoogleAnalyticManager analyticManager;
    private SearchDatabaseAccess databaseAccess;
    private String bookName;
    /**
     * The rows currently shown; they are saved into SearchResultData together with the query and
     * scroll position.
     */
    private List<Section> list = null;
    private SearchFullTextPresenter viewModel;

    /**
     * The values go into the arguments, which a fragment that the system recreates keeps; onCreate
     * reads them back into the fields.
     */
    public static SearchFullTextFragment newInstance(String bookTitle, String bookFilePath, String contentKey, String userKey, String bookName) {
        SearchFullTextFragment fragment = new SearchFullTextFragment();
        Bundle arguments = new Bundle();
        arguments.putString("bookTitle", bookTitle);
        arguments.putString("bookFilePath", bookFilePath);
        arguments.putString("contentKey", contentKey);
        arguments.putString("userKey", userKey);
        arguments.putString("bookName", bookName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so the fragment has to be built
        // through newInstance.
        Bundle arguments = requireArguments();
        bookTitle = arguments.getString("bookTitle");
        bookFilePath = arguments.getString("bookFilePath");
        contentKey = arguments.getString("contentKey");
        userKey = arguments.getString("userKey");
        bookName = arguments.getString("bookName");
        analyticManager = GoogleAnalyticManager.getInstance(getContext());
        // This instance is released by clearInstance in onDestroy.
        databaseAccess =  SearchDatabaseAccess.getInstance(getContext(),bookFilePath,"searchindex.db");
        viewModel = new ViewModelProvider(this).get(SearchFullTextPresenter.class);
        // Without a file path the presenter keeps its null keys and path.
        if (bookFilePath != null) {
            viewModel.setDataForCurrentView(contentKey, userKey, bookFilePath);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_full_text, container, false);
        searchView = view.findViewById(R.id.search_view);
        loadingView = view.findViewById(R.id.search_loading_view);
        // The casts below assume the host is an AppCompatActivity; the toolbar becomes its action
        // bar so that the up arrow can be shown.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Tinting comes after the up arrow is enabled, since that is when the toolbar gets a
        // navigation icon to tint.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        recyclerView = view.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy>>>");
        // Pairs with getInstance in onCreate.
        databaseAccess.clearInstance();
        viewModel = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter needs the spine and table of contents before any search. This load runs on
        // the calling thread and finishes before setupView attaches the query listener.
        viewModel.loadSpineReference(bookFilePath, bookTitle);
        setupView();
    }


    private void setupView() {
        // Restores the rows from the last visit to this book, keyed by its title.
        list = SearchResultData.getSectionList(bookTitle);
        adapter = new SearchFullTextAdapter(getContext(), list, this::onSearchTextEventListener);
        recyclerView.setAdapter(adapter);
        // Passing false avoids a submit. Because the listener is attached only at the end of this
        // method, this restore does not go through onQueryTextChange either.
        searchView.setQuery(SearchResultData.getQuery(bookTitle), false);
        searchView.setFocusable(list.isEmpty());
        if(list.size() > 0) {
            // Scrolls back to the row stored when a result was last tapped.
            recyclerView.scrollToPosition(SearchResultData.getPositionInView(bookTitle));
        }
        searchView.setOnQueryTextListener(this);
    }
    private String getGoogleAnalyticCategory() {
        return String.format("Search-in-Book-%s", FolioActivity.getOnOffStatusLabel(getContext()));
    }
    /**
     * Observer for the presenter's LiveData. It stores the new rows with position 0, so a later
     * visit starts at the top, then shows them and hides the loading view.
     */
    private void searchTextSuccess(List<Section> sections) {
        String searchTerm = searchView.getQuery() + "/ " + bookName;
        analyticManager.sendEvent(getGoogleAnalyticCategory(), "search term", searchTerm);
        list = sections;
        SearchResultData.setData(bookTitle, 0, searchView.getQuery().toString(), list);
        adapter.setItems(sections);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadingView.setVisibility(View.VISIBLE);
        // Clears the old rows first so they don't stay visible while the new search runs.
        list = new ArrayList<>();
        adapter.setItems(new ArrayList<>());
        adapter.notifyDataSetChanged();
        // This database lookup runs on the calling thread. The presenter matches the returned
        // names against spine chapter names.
        List<String> searchItems = databaseAccess.searchText(query);
        String searchTerm = query + "/ " + bookName;
        analyticManager.sendEvent(getGoogleAnalyticCategory(), "search start", searchTerm);
        LiveData<List<Section>> liveData = viewModel.searchFullText(searchItems,query);
        // The observer is tied to this fragment's lifecycle, so it receives updates only while the
        // fragment is active.
        liveData.observe(this, this::searchTextSuccess);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text empties the rows and the stored data and posts an event to remove
        // search highlights.
        if(TextUtils.isEmpty(newText)) {
            list = new ArrayList<>();
            adapter.setItems(new ArrayList<>());
            adapter.notifyDataSetChanged();
            SearchResultData.clearData();
            EventBus.getDefault().post(new ClearSearchHighLightEvent());
        }
        // Runs on every change, so the stored query follows the typed text even without a submit;
        // the stored position goes back to 0.
        SearchResultData.setData(bookTitle, 0, newText, list);
        return false;
    }


    /**
     * Stores the tapped position so that setupView scrolls back to it on the next visit.
     */
    private void onSearchTextEventListener(String chapter, String query, int positionInChapter, int positionInView) {
        String searchTerm = query + "/ " + bookName + "/ " + chapter;
        analyticManager.sendEvent(getGoogleAnalyticCategory(), "search result select", searchTerm);
        SearchResultData.setData(bookTitle, positionInView, query, list);
        Intent intent = new Intent();
        intent.putExtra("ARG_SEARCH_CHAPTER", chapter);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        intent.putExtra("ARG_SEARCH_POSITION_CHAPTER", positionInChapter);
        // The extras carry the chapter, query and position in chapter back to the activity that
        // started this one.
        getActivity().setResult(1, intent);
        getActivity().finish();
    }
}
