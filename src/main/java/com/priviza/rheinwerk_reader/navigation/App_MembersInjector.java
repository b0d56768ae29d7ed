package com.priviza.rheinwerk_reader.navigation;

import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class App_MembersInjector {
  public static void injectDatabaseConnectorManager(App instance, DatabaseConnectorManager databaseConnectorManager) {
    instance.databaseConnectorManager = databaseConnectorManager;
  }
}
