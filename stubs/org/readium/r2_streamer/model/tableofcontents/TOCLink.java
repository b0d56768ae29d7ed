package org.readium.r2_streamer.model.tableofcontents;

import org.readium.r2_streamer.model.publication.link.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Readium-2 streamer's TOCLink (that library is not served here): a table of
 * contents entry (bookTitle = label, href = target) with its child entries.
 */
public class TOCLink extends Link {
    private final List<TOCLink> tocLinks = new ArrayList<>();

    public TOCLink() {
    }

    public List<TOCLink> getTocLinks() {
        return tocLinks;
    }
}
