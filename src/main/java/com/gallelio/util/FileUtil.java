package com.gallelio.util;

/**
 * Helpers for the paths of a book's files.
 */
public class FileUtil {

    /**
     * The chapter file name of an href, in the form the search index uses: the last path segment
     * without "#fragment" or "?query" (OEBPS/Text/ch01.xhtml#s2 gives ch01.xhtml).
     */
    public static String parseAndGetChapterName(String href) {
        if (href == null) {
            return "";
        }
        String name = href;
        int cut = name.indexOf('#');
        if (cut >= 0) name = name.substring(0, cut);
        cut = name.indexOf('?');
        if (cut >= 0) name = name.substring(0, cut);
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
