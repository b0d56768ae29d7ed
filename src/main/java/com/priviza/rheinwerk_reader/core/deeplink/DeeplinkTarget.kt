package com.priviza.rheinwerk_reader.core.deeplink

/**
 * Where a deeplink leads: the library (optionally a topic and a sort menu id) or a book to open.
 */
sealed class DeeplinkTarget {
    data class Library(val topicId: Int?, @get:JvmName("getSort") val sortMode: Int?) : DeeplinkTarget()
    data class Reader(val bookId: Int) : DeeplinkTarget()
}
