package com.gallelio.lastread

/**
 * A reading position as the reader page reports it. rangyFromJs is a JSON text with "rangy",
 * "usingId" and "spanIndexOrId".
 */
data class LastReadLocal(
    val rangyFromJs: String,
    val bookId: Int,
    val pageIndex: Int,
    val filePath: String?,
    val chapterId: String?
)
