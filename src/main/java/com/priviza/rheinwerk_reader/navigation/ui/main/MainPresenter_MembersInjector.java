package com.priviza.rheinwerk_reader.navigation.ui.main;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class MainPresenter_MembersInjector {
  public static void injectAppMode(MainPresenter instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAppInfo(MainPresenter instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }
}
