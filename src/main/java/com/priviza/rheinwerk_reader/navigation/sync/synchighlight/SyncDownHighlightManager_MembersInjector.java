package com.priviza.rheinwerk_reader.navigation.sync.synchighlight;

import android.content.Context;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SyncDownHighlightManager_MembersInjector {
  public static void injectContext(SyncDownHighlightManager instance, Context context) {
    instance.context = context;
  }

  public static void injectAppMode(SyncDownHighlightManager instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
