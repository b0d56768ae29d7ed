package com.priviza.rheinwerk_reader.navigation.login;

import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class LoginHandlerFragment_MembersInjector {
  public static void injectDataManager(LoginHandlerFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
