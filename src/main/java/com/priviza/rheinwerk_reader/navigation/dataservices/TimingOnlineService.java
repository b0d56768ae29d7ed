package com.priviza.rheinwerk_reader.navigation.dataservices;

import com.priviza.rheinwerk_reader.navigation.dataservices.model.TimingResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/**
 * The world-clock time service, created by TimingOnline.getClient(context). Its UTC answer carries
 * currentDateTime as yyyy-MM-dd'T'HH:mm'Z'.
 */
public interface TimingOnlineService {

    @GET("api/json/utc/now")
    Observable<TimingResponse> getTimingOnline();
}
