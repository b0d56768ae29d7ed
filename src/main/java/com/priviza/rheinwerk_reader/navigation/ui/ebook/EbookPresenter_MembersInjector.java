/*
 * Static setters that assign a data manager, app mode, app info, highlight sync manager and
 * analytics manager to EbookPresenter's package-visible fields. Each one is a single assignment
 * with no check, so a null argument leaves that field null.
 */
package com.priviza.rheinwerk_reader.navigation.ui.ebook;

import com.priviza.rheinwerk_reader.googleanalytics.GoogleAnalyticManager;
import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager;
import com.priviza.rheinwerk_reader.navigation.sync.synchighlight.SyncDownHighlightManager;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class EbookPresenter_MembersInjector {
  public static void injectDataManager(EbookPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppMode(EbookPresenter instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAppInfo(EbookPresenter instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }

  /**
   * The highlight sync manager given here replaces any earlier one outright.
   */
  public static void injectSyncDownHighlightManager(EbookPresenter instance, SyncDownHighlightManager syncDownHighlightManager) {
    instance.syncDownHighlightManager = syncDownHighlightManager;
  }

  /**
   * The analytics manager is set the same way. Later tracking calls use whichever instance was
   * assigned last.
   */
  public static void injectGoogleAnalyticManager(EbookPresenter instance, GoogleAnalyticManager googleAnalyticManager) {
    instance.googleAnalyticManager = googleAnalyticManager;
  }
}
