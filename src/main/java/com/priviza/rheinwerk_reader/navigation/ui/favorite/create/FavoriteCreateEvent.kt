package com.priviza.rheinwerk_reader.navigation.ui.favorite.create

/**
 * Posted to open the dialog that creates a new reading list.
 */
object FavoriteCreateEvent
