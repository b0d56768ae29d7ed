/*
 * Dagger module that supplies a new NotificationManagerImpl as the NotificationManager, scoped as
 * a singleton within its component.
 */
package com.priviza.rheinwerk_reader.notifications

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class NotificationModule {
    @Provides
    @Singleton
    fun provideNotificationManager(): NotificationManager = NotificationManagerImpl()
}
