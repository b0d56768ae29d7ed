package com.priviza.rheinwerk_reader.navigation.deeplink

/**
 * The app's deeplink entry, declared in the manifest.
 */
class AppDeeplinkActivity : DeeplinkActivity()
