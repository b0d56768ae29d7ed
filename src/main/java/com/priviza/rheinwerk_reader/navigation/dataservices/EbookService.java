/*
 * Gives the rest of the app one place to reach ebook and reading-list data. Server calls go
 * straight through to ApiService, and local reads and the sync write go to DataManager. The
 * service itself adds only the status check on reading-list responses that have no body. Nothing
 * is subscribed or scheduled here; each method returns the Observable, Single or plain list of the
 * layer below, so callers decide threads and subscription.
 */
package com.priviza.rheinwerk_reader.navigation.dataservices;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.ebooks.EbookList;
import com.priviza.rheinwerk_reader.mod.models.favorite.AddFavoriteRequest;
import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse;
import com.priviza.rheinwerk_reader.mod.models.search.SearchResult;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import retrofit2.Response;

/**
 * Ebooks and reading lists, from the server and from the local database. The reading-list calls
 * without an answer body emit once, and only when the server accepted the request.
 */
public class EbookService {

    private final ApiService apiService;
    private final DataManager dataManager;

    public EbookService(ApiService apiService, DataManager dataManager) {
        this.apiService = apiService;
        this.dataManager = dataManager;
    }

    public Observable<EbookList> getEbooksFromServer(String accessToken) {
        return apiService.getEbooks(accessToken);
    }

    /**
     * Hands the server's list to DataManager to store, and the meaning of the Integer result is
     * defined there.
     */
    public Single<Integer> syncEbookList(List<Ebook> ebooks) {
        return dataManager.syncEbookList(ebooks);
    }

    public Observable<List<Ebook>> getDownloadedEbooksFromDatabase() {
        return dataManager.getDownloadEbooks();
    }

    public Observable<List<Ebook>> getLibraryEbooksFromDatabase() {
        return dataManager.getEbooksFromDatabase();
    }

    /**
     * Unlike the Observable reads above, this returns the list synchronously, so whatever work
     * DataManager does happens on the calling thread.
     */
    public List<Ebook> getLibraryEbookFromDatabase() {
        return dataManager.getAllEbooksFromDatabase();
    }

    public Observable<SearchResult> searchEbooksFromServer(String token, String keyword, String sort) {
        return apiService.searchEbooks(token, keyword, sort);
    }

    /**
     * A reading list is created and updated with the same FavoriteResponse body, and the server's
     * answer is emitted unchanged, with no status check.
     */
    public Observable<FavoriteResponse> addFavoriteList(String token, FavoriteResponse body) {
        return apiService.addFavoriteList(token, body);
    }

    public Observable<FavoriteResponse> updateFavoriteList(String token, String serverId, FavoriteResponse body) {
        return apiService.updateFavoriteList(token, serverId, body);
    }

    /**
     * Mapping through UserService.successful turns a non-2xx status, say 404, into an
     * HttpException error, so onNext only sees accepted deletes.
     */
    public Observable<Response<Void>> deleteFavoriteList(String token, String serverId) {
        return apiService.deleteFavoriteList(token, serverId).map(UserService::successful);
    }

    public Observable<Response<Void>> addFavoriteToList(String token, String listServerId, AddFavoriteRequest body) {
        return apiService.addFavoriteToList(token, listServerId, body).map(UserService::successful);
    }

    public Observable<Response<Void>> deleteFavoriteFromList(String token, String listServerId, String bookId) {
        return apiService.deleteFavoriteFromList(token, listServerId, bookId).map(UserService::successful);
    }
}
