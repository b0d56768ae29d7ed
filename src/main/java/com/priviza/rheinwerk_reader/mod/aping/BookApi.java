package com.priviza.rheinwerk_reader.mod.aping;

import com.priviza.rheinwerk_reader.mod.models.authentication.AuthToken;
import com.priviza.rheinwerk_reader.mod.models.authentication.UserCredential;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Synchronous form of the token request, used by HostSelectionInterceptor to refresh an expired
 * token inside an OkHttp call. Same endpoint as ApiService.getToken.
 */
public interface BookApi {

    @POST("auth/token")
    Call<AuthToken> getTokenSync(@Body UserCredential credentials);
}
