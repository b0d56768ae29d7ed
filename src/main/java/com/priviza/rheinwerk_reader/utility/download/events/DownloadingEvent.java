/*
 * Carries a book's current download state. BaseDownloadingView redraws when the id matches its own
 * book.
 */
package com.priviza.rheinwerk_reader.utility.download.events;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

public class DownloadingEvent {

    private final Ebook ebook;

    public DownloadingEvent(Ebook ebook) {
        this.ebook = ebook;
    }

    public Ebook getEbook() {
        return ebook;
    }
}
