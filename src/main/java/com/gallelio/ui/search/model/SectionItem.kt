/*
 * Search-match row with type 1. It returns the text, query, match bounds, chapter and position in
 * chapter exactly as passed to the constructor.
 */
package com.gallelio.ui.search.model

class SectionItem(
    private val sectionText: String,
    private val sectionQuery: String,
    private val matcherStart: Int,
    private val matcherEnd: Int,
    numberResult: Int,
    private val chapter: String,
    private val positionInChapter: Int
) : Section {
    override fun sectionText(): String = sectionText
    override fun sectionQuery(): String = sectionQuery
    override fun matcherStart(): Int = matcherStart
    override fun matcherEnd(): Int = matcherEnd
    override fun sectionChapter(): String = chapter
    override fun searchTextPositionInChapter(): Int = positionInChapter
    override fun numberResult(): Int = 0
    /**
     * Type 1 separates match rows from headers, which report 0.
     */
    override fun type(): Int = 1
}
