/*
 * Static setters that assign a data manager, an app mode and app info to BookDetailPresenter's
 * package-visible injected fields. Each one is a plain assignment, so it overwrites whatever the
 * presenter's constructor injection set.
 */
package com.priviza.rheinwerk_reader.navigation.ui.bookdetail;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class BookDetailPresenter_MembersInjector {
  public static void injectDataManager(BookDetailPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppMode(BookDetailPresenter instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAppInfo(BookDetailPresenter instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }
}
