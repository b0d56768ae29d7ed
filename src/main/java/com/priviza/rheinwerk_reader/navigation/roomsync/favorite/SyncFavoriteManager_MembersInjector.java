package com.priviza.rheinwerk_reader.navigation.roomsync.favorite;

import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SyncFavoriteManager_MembersInjector {
  public static void injectDataManager(SyncFavoriteManager instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
