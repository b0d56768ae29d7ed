/*
 * Builds a publication from content.opf in the book folder. Manifest items are indexed by id, the
 * TOC file is located and turned into a tree of TOCLink, and then each spine entry becomes a
 * CustomLink labelled from that tree. Every file read goes through parse, which returns null
 * instead of throwing, so a broken book yields a partly filled publication. A TOC file that is
 * named but cannot be read is recorded in missingTocHref.
 */
package com.gallelio.util;

import com.gallelio.ui.custom.CustomLink;
import com.gallelio.ui.custom.EpubPublicationCustom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.readium.r2_streamer.model.tableofcontents.TOCLink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a book's package document (content.opf in the book folder, not encrypted): the spine, the
 * table of contents (NCX, or the EPUB 3 navigation document) and the content key. All hrefs are
 * made relative to the book folder.
 */
public class EpubUtil {

    public static final String OPF_FILE_NAME = "content.opf";

    /** Never null; empty when the folder or its package document is missing. */
    public static EpubPublicationCustom getBookContentPreference(String bookFilePath, String bookTitle) {
        EpubPublicationCustom publication = new EpubPublicationCustom();
        Document opf = parse(bookFilePath, OPF_FILE_NAME);
        if (opf == null) {
            return publication;
        }
        // attr on an empty selection gives "", so the key is empty rather than null when the meta
        // tag is missing.
        publication.contentKey = opf.select("meta[name=content-key]").attr("content");
        // Lets spine itemrefs resolve by idref; if two items share an id, the later one wins.
        Map<String, Element> items = new HashMap<>();
        for (Element item : opf.select("manifest > item")) {
            items.put(item.id(), item);
        }
        // Matches "nav" as a whole space-separated token, so "nav scripted" qualifies; an EPUB 3
        // navigation document takes precedence over an NCX.
        String tocHref = opf.select("manifest > item[properties~=(^|\\s)nav(\\s|$)]").attr("href");
        if (tocHref.isEmpty()) {
            Element ncx = items.get(opf.select("spine").attr("toc"));
            // The spine's toc attribute names the NCX item by id; if it is absent or unknown, the
            // first item with the NCX media type is used.
            tocHref = ncx != null ? ncx.attr("href") : opf.select("manifest > item[media-type=application/x-dtbncx+xml]").attr("href");
        }
        Document toc = tocHref.isEmpty() ? null : parse(bookFilePath, tocHref);
        if (toc == null && !tocHref.isEmpty()) {
            publication.missingTocHref = tocHref;
        } else if (toc != null) {
            // Tries NCX navMap first, then the EPUB 3 toc nav, then any nav.
            Element root = toc.selectFirst("navMap");
            if (root == null) {
                root = toc.selectFirst("nav[epub:type=toc]");
            }
            if (root == null) {
                root = toc.selectFirst("nav");
            }
            if (root != null) {
                publication.tableOfContents = new ArrayList<>();
                // Prefixes entry hrefs with the TOC file's folder, e.g. "Text/nav.xhtml" gives
                // "Text/", while "toc.ncx" gives "" (lastIndexOf -1 plus 1).
                addTocLinks(root, tocHref.substring(0, tocHref.lastIndexOf('/') + 1), publication.tableOfContents);
            }
        }
        for (Element itemRef : opf.select("spine > itemref")) {
            // Itemrefs whose idref matches no manifest item are skipped.
            Element item = items.get(itemRef.attr("idref"));
            if (item != null) {
                CustomLink link = new CustomLink();
                link.href = item.attr("href");
                String fileName = FileUtil.parseAndGetChapterName(link.href);
                // Matches by file name only, ignoring fragments; when there is no TOC this returns
                // null and the file name becomes the title.
                String label = findLabel(publication.tableOfContents, fileName);
                link.bookTitle = label != null ? label : fileName;
                publication.spines.add(link);
            }
        }
        return publication;
    }

    /** Adds the entries below parent (NCX navPoint, or nav li/ol) with their children. */
    private static void addTocLinks(Element parent, String folder, List<TOCLink> links) {
        for (Element child : parent.children()) {
            // normalName is lower-cased, so an NCX navPoint compares as "navpoint".
            boolean li = child.normalName().equals("li");
            if (li || child.normalName().equals("navpoint")) {
                TOCLink link = new TOCLink();
                // A nav li uses its anchor's href for both target and label, while an NCX navPoint
                // uses content src and navLabel.
                Element target = child.selectFirst(li ? "a" : "content");
                Element label = li ? target : child.selectFirst("navLabel");
                link.href = folder + (target == null ? "" : target.attr(li ? "href" : "src"));
                link.bookTitle = label == null ? "" : label.text();
                // Nested entries become children; a nested ol inside an li is handled by the ol
                // branch of that call.
                addTocLinks(child, folder, link.getTocLinks());
                links.add(link);
            } else if (child.normalName().equals("ol")) {
                // An ol adds no level of its own, so its entries join the current list.
                addTocLinks(child, folder, links);
            }
        }
    }

    /** The label of the first TOC entry (depth first) pointing into the file of that name, or null. */
    private static String findLabel(List<TOCLink> links, String fileName) {
        if (links != null) {
            for (TOCLink link : links) {
                // Depth first, an entry is checked before its children, and the first match wins.
                String label = FileUtil.parseAndGetChapterName(link.href).equals(fileName)
                        ? link.bookTitle : findLabel(link.getTocLinks(), fileName);
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }

    private static Document parse(String folder, String href) {
        // A null folder, a missing file or a directory gives null, just as a read failure does
        // below.
        if (folder == null || !new File(folder, href).isFile()) {
            return null;
        }
        try {
            return Jsoup.parse(new File(folder, href), "UTF-8", "", Parser.xmlParser());
        } catch (IOException e) {
            return null;
        }
    }
}
