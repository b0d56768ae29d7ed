/*
 * Injects EbookLoading's collaborators by plain field assignment, one static method per field. A
 * method does nothing else, so EbookLoading has a dependency only once the caller has invoked the
 * matching method, and a null argument is stored as is.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import com.priviza.rheinwerk_reader.mod.models.appinfo.AppInfo;
import com.priviza.rheinwerk_reader.navigation.appmodels.AppMode;
import com.priviza.rheinwerk_reader.navigation.dataservices.EbookService;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class EbookLoading_MembersInjector {
  public static void injectEbookService(EbookLoading instance, EbookService ebookService) {
    instance.ebookService = ebookService;
  }

  public static void injectDataManager(EbookLoading instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppMode(EbookLoading instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectAppInfo(EbookLoading instance, AppInfo appInfo) {
    instance.appInfo = appInfo;
  }
}
