/*
 * Dagger module that provides the Application given to its constructor in two forms, as
 * Application and as Context, each bound as a singleton, so every injected Context is the
 * Application itself.
 */
package com.priviza.rheinwerk_reader.core;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class CoreModule {

    private final Application application;

    public CoreModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return application;
    }
}
