/*
 * Retrofit interface describing the app's REST calls, grouped by resource: auth, account, devices,
 * subscriptions, topics, ebooks with search, files and last-read, notes and reading lists. Each
 * method only declares the request; Retrofit builds the implementation from the annotations and
 * the converters of the client it is created on. Most calls return an RxJava Observable that emits
 * the parsed body once; getLastRead is a Single and getEbookFile a plain Call, so the caller
 * decides when to run the download and reads its body as a stream.
 */
package com.priviza.rheinwerk_reader.mod.aping.api;

import com.priviza.rheinwerk_reader.mod.models.Subscription;
import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;
import com.priviza.rheinwerk_reader.mod.models.device.Device;
import com.priviza.rheinwerk_reader.mod.models.ebooks.EbookList;
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead;
import com.priviza.rheinwerk_reader.mod.models.favorite.AddFavoriteRequest;
import com.priviza.rheinwerk_reader.mod.models.favorite.FavoriteResponse;
import com.priviza.rheinwerk_reader.mod.models.highlight.Note;
import com.priviza.rheinwerk_reader.mod.models.search.SearchResult;
import com.priviza.rheinwerk_reader.mod.models.topics.SubTopic;
import com.priviza.rheinwerk_reader.mod.models.user.User;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * The app's REST API, relative to the endpoint URL (AppMode.getEndPointUrl(), ending in /v1/).
 * Every token argument is the full Authorization header value, "Token " + token.
 * Calls answered without a body return Response&lt;Void&gt;; the caller turns a non-2xx into an error.
 */
public interface ApiService {

    /**
     * Sends no Authorization header, because this call is the one that obtains the token the later
     * calls send.
     */
    @POST("auth/token")
    Observable<AuthToken> getToken(@Body UserCredential credentials);

    /**
     * Sent as a form field (application/x-www-form-urlencoded), not as JSON; Retrofit requires a
     * FormUrlEncoded method to have at least one Field parameter.
     */
    @FormUrlEncoded
    @POST("auth/password-reset")
    Observable<Response<Void>> resetPassword(@Field("email") String email);

    @GET("account")
    Observable<User> getUserAccount(@Header("Authorization") String authorization);

    /**
     * Returns every device registered on the account, as Device objects that updateDeviceById can
     * send back.
     */
    @GET("devices")
    Observable<ArrayList<Device>> getAllDevices(@Header("Authorization") String authToken);

    /**
     * The deviceId path value is escaped by Retrofit, so an id containing a slash still fills one
     * path segment.
     */
    @PUT("devices/{deviceId}")
    Observable<Device> updateDeviceById(@Path("deviceId") String deviceId, @Header("Authorization") String authToken, @Body Device device);

    @GET("subscriptions")
    Observable<List<Subscription>> getSubscriptions(@Header("Authorization") String authorization);

    @GET("topics")
    Observable<List<SubTopic>> getTopics(@Header("Authorization") String authorization);

    @GET("ebooks")
    Observable<EbookList> getEbooks(@Header("Authorization") String authorization);

    /** sort is "-score" or "-release_date". */
    @GET("ebooks/search")
    Observable<SearchResult> searchEbooks(@Header("Authorization") String authorization, @Query("keyword") String keyword, @Query("sort") String sort);

    /** A file of the book at its path relative to the book folder, e.g. content.opf, OEBPS/ch01.xhtml, searchindex.db. */
    @Streaming
    @GET("ebooks/{id}/files/{path}")
    Call<ResponseBody> getEbookFile(@Path("id") String ebookId, @Path(value = "path", encoded = true) String relativePath, @Header("Authorization") String authorization);

    /**
     * The path parameter is named productId here and bookId in getLastRead, but both fill the same
     * {id} segment.
     */
    @POST("ebooks/{id}/last-read")
    Observable<LastRead> createLastRead(@Path("id") String productId, @Header("Authorization") String accessToken, @Body LastRead body);

    /**
     * A Single emits one LastRead or fails; with the RxJava3 adapter a non-2xx status arrives as
     * an HttpException error.
     */
    @GET("ebooks/{id}/last-read")
    Single<LastRead> getLastRead(@Path("id") String bookId, @Header("Authorization") String accessToken);

    @GET("notes")
    Observable<List<Note>> getNotes(@Header("Authorization") String authorization);

    @POST("notes")
    Observable<Note> createNote(@Header("Authorization") String authorization, @Body Note note);

    /**
     * The id in the path selects the note; the body carries its new content.
     */
    @PUT("notes/{noteId}")
    Observable<Note> updateNote(@Header("Authorization") String authorization, @Path("noteId") String noteId, @Body Note note);

    @DELETE("notes/{noteId}")
    Observable<Response<Void>> deleteNote(@Header("Authorization") String authorization, @Path("noteId") String noteId);

    @GET("reading-lists")
    Observable<List<FavoriteResponse>> getFavoriteLists(@Header("Authorization") String authorization);

    /**
     * The request body is the same FavoriteResponse type the server answers with.
     */
    @POST("reading-lists")
    Observable<FavoriteResponse> addFavoriteList(@Header("Authorization") String authorization, @Body FavoriteResponse body);

    @PUT("reading-lists/{listId}")
    Observable<FavoriteResponse> updateFavoriteList(@Header("Authorization") String authorization, @Path("listId") String listId, @Body FavoriteResponse body);

    @DELETE("reading-lists/{listId}")
    Observable<Response<Void>> deleteFavoriteList(@Header("Authorization") String authorization, @Path("listId") String listId);

    @POST("reading-lists/{listId}/books")
    Observable<Response<Void>> addFavoriteToList(@Header("Authorization") String authorization, @Path("listId") String listId, @Body AddFavoriteRequest body);

    /**
     * Both ids go into the path, so removing one book from one list sends no body.
     */
    @DELETE("reading-lists/{listId}/books/{bookId}")
    Observable<Response<Void>> deleteFavoriteFromList(@Header("Authorization") String authorization, @Path("listId") String listId, @Path("bookId") String bookId);
}
