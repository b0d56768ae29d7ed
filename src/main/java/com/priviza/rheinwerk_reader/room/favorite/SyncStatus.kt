package com.priviza.rheinwerk_reader.room.favorite

/**
 * Sync state of a favorite list or book row, stored by name (see FavoriteListConverter).
 * NEEDS_SYNC: local change not on the server yet; ALL_SYNCED: matches the server;
 * DELETED: deleted locally, kept until the server confirmed the deletion.
 */
enum class SyncStatus { NEEDS_SYNC, ALL_SYNCED, DELETED }
