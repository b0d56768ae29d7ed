/*
 * Provides the networking singletons: the host-selection interceptor, the Retrofit ApiService
 * built from AppMode's endpoint URL, and the UserService and EbookService, which both take that
 * one ApiService. The interceptor gets its base URL from the mode stored in DataManager, while
 * ApiService takes its URL from the injected AppMode.
 */
package com.priviza.rheinwerk_reader.navigation.modules;

import android.content.Context;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiClient;
import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;
import com.priviza.rheinwerk_reader.mod.aping.api.network.HostSelectionInterceptor;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;
import com.priviza.rheinwerk_reader.navigation.dataservices.UserService;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class NetModule {

    /**
     * Reads the stored mode from DataManager, not from AppMode, whose own injection needs this
     * interceptor. The URLs are AppMode's.
     */
    @Provides
    @Singleton
    HostSelectionInterceptor provideHostSelectionInterceptor(Context context, DataManager dataManager) {
        // Only an exact match with TEST_MODE's name picks the first host. Any other stored value,
        // null included, falls to the second, because equals is called on the constant and not on
        // the stored value.
        String baseUrl = AppMode.Mode.TEST_MODE.name().equals(dataManager.getAppMode(context)) ?
                "https://next-api.reader.example/v1/" :
                "https://api.reader.example/v1/";
        return HostSelectionInterceptor.getInstance(ApiClient.serverUrl(baseUrl));
    }

    @Provides
    @Singleton
    ApiService provideApiService(AppMode appMode) {
        return ApiClient.getRetrofitClient(appMode.getEndPointUrl()).create(ApiService.class);
    }

    @Provides
    @Singleton
    UserService provideUserService(ApiService apiService) {
        return new UserService(apiService);
    }

    @Provides
    @Singleton
    EbookService provideEbookService(ApiService apiService, DataManager dataManager) {
        return new EbookService(apiService, dataManager);
    }
}
