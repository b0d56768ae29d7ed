/*
 * Provider over a NotificationModule. get() and the static provideNotificationManager both call
 * the module's provider method and pass the result through checkNotNullFromProvides, which throws
 * if it is null. create() builds a factory for a given module. The factory caches nothing, so each
 * get() calls the module again and receives a fresh NotificationManagerImpl; keeping one instance
 * is left to whatever wraps this provider.
 */
package com.priviza.rheinwerk_reader.notifications;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/** Dagger-style code written for the app (no annotation processor runs in this build). */
public final class NotificationModule_ProvideNotificationManagerFactory implements Provider<NotificationManager> {
  private final NotificationModule module;

  public NotificationModule_ProvideNotificationManagerFactory(NotificationModule module) {
    this.module = module;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager(module);
  }

  public static NotificationModule_ProvideNotificationManagerFactory create(NotificationModule module) {
    return new NotificationModule_ProvideNotificationManagerFactory(module);
  }

  public static NotificationManager provideNotificationManager(NotificationModule instance) {
    // Provider methods may not return null; a null here throws instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationManager());
  }
}
