package com.priviza.rheinwerk_reader.utility.download.events;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

/**
 * A book row changed; position -1 means "find the row by the ebook's id".
 */
public class UpdateBookUIEvent {

    private final int position;
    private final Ebook ebook;

    public UpdateBookUIEvent(int position, Ebook ebook) {
        this.position = position;
        this.ebook = ebook;
    }

    public int getPosition() {
        return position;
    }

    public Ebook getEbook() {
        return ebook;
    }
}
