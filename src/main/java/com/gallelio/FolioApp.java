package com.gallelio;

import com.priviza.rheinwerk_reader.utility.UtilityApp;

/**
 * Application base of the reader library. The static context is kept by UtilityApp; the reader's
 * own database is opened later by the app (DbAdapter.initialize), so nothing is done here.
 */
public class FolioApp extends UtilityApp {
}
