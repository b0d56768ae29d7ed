/*
 * Runs title searches against the server for SearchFragment and publishes the outcome as
 * SearchViewState through LiveData. Each search cancels the one before, fetches on an IO thread
 * and, back on the main thread, maps the returned results to locally stored ebooks; a failure
 * publishes an empty list. States from the EbookPresenter base are wrapped so that one LiveData
 * carries both kinds.
 */
package com.priviza.rheinwerk_reader.navigation.ui.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.search.SearchResult;
import com.priviza.rheinwerk_reader.navigation.App;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookPresenter;
import com.priviza.rheinwerk_reader.navigation.ui.ebook.EbookViewState;
import com.priviza.rheinwerk_reader.utility.download.datamanager.tables.EbookTable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class SearchPresenter extends EbookPresenter {
  @Inject CompositeDisposable compositeSubscription;
  @Inject EbookService ebookService;

  @Inject DataManager dataManager;

  /**
   * Remembered so that the result-click analytics event can name the search that produced the
   * result.
   */
  private String currentKeyword = "";

  private final MutableLiveData<SearchViewState> viewState = new MutableLiveData<>();

  public SearchPresenter() {
    App.getAppComponent().inject(this);
  }

  @Override
  protected void setViewState(EbookViewState viewState) {
    // Base-class states are wrapped, so the fragment tells them apart from result lists by type.
    this.viewState.setValue(new SearchViewState.WrappedEbookState(viewState));
  }

  public LiveData<SearchViewState> getViewStateLiveData() {
    return viewState;
  }
  public void searchEbooks(String keyword, String sortOption, boolean showLoading) {
    // The keyword and token are read before the request is built, so the request uses the values
    // current at this call.
    this.showLoading(showLoading);
    this.currentKeyword = keyword;
    String token = dataManager.getAccessToken();
    // An earlier search still waiting for its answer is cancelled, so it cannot replace this one.
    compositeSubscription.clear();
    // The sort key gets a leading minus, so score is sent as -score. The subscribeOn runs the
    // request on the IO scheduler wherever it sits in the chain, and observeOn brings the results
    // to the main thread, where setValue is allowed.
    Disposable disposable = ebookService.searchEbooksFromServer(token, keyword, "-" + sortOption)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                    response -> handleSuccess(response, keyword),
                    this::handleError);
    compositeSubscription.add(disposable);
  }
  private void handleSuccess(SearchResult searchResult, String keyword) {
    // The number of results goes to analytics as the event value along with the keyword.
    googleAnalyticManager.sendEvent("Search-for-Titles-Online", "search term", keyword, searchResult.getResults().size());
    // The server results are mapped to ebooks through EbookTable, and the fragment receives that
    // list.
    List<Ebook> ebooks = EbookTable.getEbooksByListId(searchResult.getResults());
    viewState.setValue(new SearchViewState.Data(ebooks));
  }

  private void handleError(Throwable error) {
    // Publishing an empty list sends the fragment down its no-result path, which also ends the
    // loading state.
    viewState.setValue(new SearchViewState.Data(new ArrayList<>()));
    Timber.d("handleError: %s", error.toString());
  }
  public void sendSearchResultClickEvent(Ebook ebook) {
    // The label joins the current keyword and the book title; the value is 1 for a downloaded book
    // and 0 otherwise.
    googleAnalyticManager.sendEvent("Search-for-Titles-Online", "search result select", currentKeyword + "/ " +ebook.getTitle(), ebook.isDownloaded() ? 1L : 0L);
  }
}
