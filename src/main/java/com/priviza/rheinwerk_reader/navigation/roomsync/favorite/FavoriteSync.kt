package com.priviza.rheinwerk_reader.navigation.roomsync.favorite

import io.reactivex.rxjava3.core.Observable

class FavoriteSync {

    private val favoriteSyncDown = FavoriteSyncDown()
    private val favoriteSyncUp = FavoriteSyncUp()

    /**
     * Syncs favorites down from and up to the backend.
     * Emits once both directions have emitted.
     */
    fun observe(): Observable<Unit> {
        // Zip pairs emissions one-to-one, so it emits only as often as the shorter side, and an
        // error from either side fails the whole sync.
        return favoriteSyncDown
            .observe()
            .zipWith(favoriteSyncUp.observe(), { _, _ -> })

    }
}
