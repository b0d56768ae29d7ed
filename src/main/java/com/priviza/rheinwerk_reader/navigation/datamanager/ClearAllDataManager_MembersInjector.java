/*
 * Sets ClearAllDataManager's dependencies one field at a time. Each static method writes its
 * argument into the field of the same role with no checks, so a null argument leaves that field
 * null and a later call replaces an earlier value.
 */
package com.priviza.rheinwerk_reader.navigation.datamanager;

import com.priviza.rheinwerk_reader.navigation.roomsync.DatabaseConnectorManager;
import com.priviza.rheinwerk_reader.room.favorite.FavoriteApiDao;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class ClearAllDataManager_MembersInjector {
  /**
   * Both the method and the field keep the name compositeSubscription, although the type is a
   * CompositeDisposable.
   */
  public static void injectCompositeSubscription(ClearAllDataManager instance, CompositeDisposable compositeSubscription) {
    instance.compositeSubscription = compositeSubscription;
  }

  public static void injectDataManager(ClearAllDataManager instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectDatabaseConnectorManager(ClearAllDataManager instance, DatabaseConnectorManager databaseConnectorManager) {
    instance.databaseConnectorManager = databaseConnectorManager;
  }

  public static void injectFavoriteDao(ClearAllDataManager instance, FavoriteApiDao favoriteDao) {
    instance.favoriteDao = favoriteDao;
  }
}
