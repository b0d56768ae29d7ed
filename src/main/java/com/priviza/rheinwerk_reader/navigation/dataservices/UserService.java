/*
 * Passes account requests through to ApiService and returns its streams unchanged. The exception
 * is responses without a body, which go through successful so that a failed status becomes an
 * error. successful is package-private and is also used by EbookService for its body-less
 * reading-list calls.
 */
package com.priviza.rheinwerk_reader.navigation.dataservices;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse;
import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.mod.models.user.User;


import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The user's account data on the server. Every token argument is the full Authorization value;
 * callers pick the schedulers.
 */
public class UserService {

    private final ApiService apiService;

    public UserService(ApiService apiService) {
        this.apiService = apiService;
    }

    /** Turns a non-2xx answer without body into an HttpException. */
    static <T> Response<T> successful(Response<T> response) {
        // With a call typed as Response, Retrofit hands back non-2xx answers as ordinary values.
        // Without this check, a 500 on a password reset would reach onNext as if it had worked.
        if (!response.isSuccessful()) {
            // Thrown inside map, the HttpException is turned by RxJava into onError for the
            // subscriber.
            throw new HttpException(response);
        }
        return response;
    }

    public Observable<AuthToken> authenticateCredentials(UserCredential credential) {
        return apiService.getToken(credential);
    }

    public Observable<Response<Void>> resetPassword(String email) {
        return apiService.resetPassword(email).map(UserService::successful);
    }

    public Observable<User> getUserAccount(String authorization) {
        return apiService.getUserAccount(authorization);
    }

    public Observable<List<SubTopic>> getListTopic(String accessToken) {
        return apiService.getTopics(accessToken);
    }

    public Observable<List<Subscription>> getUserSubscription(String accessToken) {
        return apiService.getSubscriptions(accessToken);
    }

    public Observable<List<FavoriteResponse>> getUserFavorite(String token) {
        return apiService.getFavoriteLists(token);
    }
}
