package com.gallelio.ui.search.model

/**
 * The in-book search state (results, query, scroll position) per book title, kept for the
 * lifetime of the process.
 */
object SearchResultData {
    private class State(val positionInView: Int, val query: String, val sections: List<Section>)

    private val states = HashMap<String?, State>()

    @JvmStatic
    fun getSectionList(bookTitle: String?): List<Section> = states[bookTitle]?.sections ?: emptyList()

    @JvmStatic
    fun getQuery(bookTitle: String?): String = states[bookTitle]?.query ?: ""

    @JvmStatic
    fun getPositionInView(bookTitle: String?): Int = states[bookTitle]?.positionInView ?: 0

    @JvmStatic
    fun setData(bookTitle: String?, positionInView: Int, query: String?, list: List<Section>?) {
        states[bookTitle] = State(positionInView, query ?: "", list ?: emptyList())
    }

    @JvmStatic
    fun clearData() {
        states.clear()
    }
}
