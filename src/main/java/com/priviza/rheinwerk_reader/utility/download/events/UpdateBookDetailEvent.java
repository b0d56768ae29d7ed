/*
 * An EventBus message that only holds one ebook reference for subscribers to read.
 */
package com.priviza.rheinwerk_reader.utility.download.events;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

public class UpdateBookDetailEvent {

    private final Ebook ebook;

    public UpdateBookDetailEvent(Ebook ebook) {
        this.ebook = ebook;
    }

    public Ebook getEbook() {
        return ebook;
    }
}
