/*
 * Header row for search results: returns only its text, with type 0 and every other field empty or
 * zero.
 */
package com.gallelio.ui.search.model

class SectionHeader(private val sectionText: String, numberResult: Int) : Section {
    override fun sectionText(): String = sectionText
    override fun sectionQuery(): String = ""
    override fun matcherStart(): Int = 0
    override fun matcherEnd(): Int = 0
    override fun sectionChapter(): String = ""
    override fun searchTextPositionInChapter(): Int = 0
    override fun numberResult(): Int = 0
    override fun type(): Int = 0
}
