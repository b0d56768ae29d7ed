package com.priviza.rheinwerk_reader.navigation;

/**
 * The application named in the manifest. The whole start-up sequence is App's.
 */
public class ReaderApp extends App {
}
