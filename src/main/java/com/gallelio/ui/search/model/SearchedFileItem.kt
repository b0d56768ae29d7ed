package com.gallelio.ui.search.model

/**
 * A chapter with search hits: its file name as the index gives it, and its spine href.
 */
class SearchedFileItem(val fileName: String, val fullHref: String)
