/*
 * Assigns the given DatabaseConnectorManager directly to the field of an AbstractDatabaseConnector
 * of any type parameter.
 */
package com.priviza.rheinwerk_reader.navigation.roomsync;

public final class AbstractDatabaseConnector_MembersInjector {
  public static <T> void injectDatabaseConnectorManager(
      AbstractDatabaseConnector<T> instance,
      DatabaseConnectorManager databaseConnectorManager) {
    instance.databaseConnectorManager = databaseConnectorManager;
  }
}
