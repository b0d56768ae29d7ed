package com.priviza.rheinwerk_reader.navigation.sync.synchighlight;

import android.content.Context;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SyncUpHighlightManager_MembersInjector {
  public static void injectContext(SyncUpHighlightManager instance, Context context) {
    instance.context = context;
  }

  public static void injectAppMode(SyncUpHighlightManager instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
