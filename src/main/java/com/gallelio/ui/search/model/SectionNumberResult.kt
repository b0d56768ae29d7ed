package com.gallelio.ui.search.model

/**
 * The row with the total number of hits, shown last.
 */
class SectionNumberResult(private val numberResult: Int) : Section {
    override fun sectionText(): String = ""
    override fun sectionQuery(): String = ""
    override fun matcherStart(): Int = 0
    override fun matcherEnd(): Int = 0
    override fun sectionChapter(): String = ""
    override fun searchTextPositionInChapter(): Int = 0
    override fun numberResult(): Int = numberResult
    override fun type(): Int = 2
}
