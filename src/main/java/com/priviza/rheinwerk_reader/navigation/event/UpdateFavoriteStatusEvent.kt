/*
 * Immutable event value that wraps a single Ebook, with equality and copy generated from that one
 * field.
 */
package com.priviza.rheinwerk_reader.navigation.event

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook

data class UpdateFavoriteStatusEvent(val ebook: Ebook)
