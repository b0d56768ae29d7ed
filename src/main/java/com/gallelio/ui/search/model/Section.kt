/*
 * Contract for search-result rows, covering match text, query, match bounds, chapter, position and
 * row type.
 */
package com.gallelio.ui.search.model

interface Section {
    fun sectionText(): String
    fun sectionQuery(): String
    fun matcherStart(): Int
    fun matcherEnd(): Int
    fun sectionChapter(): String
    fun searchTextPositionInChapter(): Int
    fun numberResult(): Int
    fun type(): Int

    companion object
}
