package com.gallelio.lastread

object LastReadUtil {
    /** The page's rangy text is stored and sent as the position unchanged. */
    fun getRangyFromTextRangy(rangy: String): String = rangy
}
