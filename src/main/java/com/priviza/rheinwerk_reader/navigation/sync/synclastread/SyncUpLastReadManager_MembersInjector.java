package com.priviza.rheinwerk_reader.navigation.sync.synclastread;

import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SyncUpLastReadManager_MembersInjector {
  public static void injectAppMode(SyncUpLastReadManager instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
