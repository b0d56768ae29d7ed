package com.gallelio.model;

import org.readium.r2_streamer.model.tableofcontents.TOCLink;

import java.util.ArrayList;

/**
 * A table of contents entry with its depth and its child entries.
 */
public class TOCLinkWrapper {

    private final TOCLink tocLink;
    private final int indentation;
    private final ArrayList<TOCLinkWrapper> tocLinkWrappers = new ArrayList<>();

    public TOCLinkWrapper(TOCLink tocLink, int indentation) {
        this.tocLink = tocLink;
        this.indentation = indentation;
    }

    public TOCLink getTocLink() {
        return tocLink;
    }

    public int getIndentation() {
        return indentation;
    }

    public ArrayList<TOCLinkWrapper> getTocLinkWrappers() {
        return tocLinkWrappers;
    }

    public void addChild(TOCLinkWrapper child) {
        tocLinkWrappers.add(child);
    }
}
