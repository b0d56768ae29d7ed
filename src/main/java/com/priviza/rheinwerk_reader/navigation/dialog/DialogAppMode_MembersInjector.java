package com.priviza.rheinwerk_reader.navigation.dialog;

import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class DialogAppMode_MembersInjector {
  public static void injectAppMode(DialogAppMode instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
