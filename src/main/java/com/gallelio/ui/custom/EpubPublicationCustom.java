package com.gallelio.ui.custom;

import org.readium.r2_streamer.model.tableofcontents.TOCLink;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reader needs of a book's package document: the spine in reading order, the table of
 * contents (null when the book has none, or its file is not on the device yet: missingTocHref) and the
 * book's content key.
 */
public class EpubPublicationCustom {
    public List<CustomLink> spines = new ArrayList<>();
    public List<TOCLink> tableOfContents;
    public String contentKey;
    public String missingTocHref;
}
