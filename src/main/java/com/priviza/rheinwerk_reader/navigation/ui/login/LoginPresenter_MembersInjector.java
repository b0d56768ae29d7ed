package com.priviza.rheinwerk_reader.navigation.ui.login;

import com.priviza.rheinwerk_reader.mod.aping.api.ApiService;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class LoginPresenter_MembersInjector {
  public static void injectApiService(LoginPresenter instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
