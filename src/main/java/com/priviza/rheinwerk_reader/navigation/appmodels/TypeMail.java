package com.priviza.rheinwerk_reader.navigation.appmodels;

/**
 * The screen a support mail is written from: settings, the failed sync, or the inactive account.
 */
public enum TypeMail {
    Setting,
    Sync,
    Account
}
