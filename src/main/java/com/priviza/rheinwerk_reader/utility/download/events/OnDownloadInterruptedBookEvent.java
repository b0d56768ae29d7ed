/*
 * An EventBus message that only wraps the one book whose download was interrupted.
 */
package com.priviza.rheinwerk_reader.utility.download.events;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

public class OnDownloadInterruptedBookEvent {

    private final Ebook ebook;

    public OnDownloadInterruptedBookEvent(Ebook ebook) {
        this.ebook = ebook;
    }

    public Ebook getEbook() {
        return ebook;
    }
}
