package com.priviza.rheinwerk_reader.navigation.ui.sync;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class SyncPresenter_MembersInjector {
  public static void injectDataManager(SyncPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppInfo(SyncPresenter instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }
}
