package org.readium.r2_streamer.model.publication.link;

/**
 * Stand-in for the Readium-2 streamer's Link (that library is not served here): only the members
 * the reader uses. href is the resource path relative to the book folder, bookTitle its label.
 */
public class Link {
    public String href;
    public String bookTitle;

    public Link() {
    }

    public String getHref() {
        return href;
    }
}
