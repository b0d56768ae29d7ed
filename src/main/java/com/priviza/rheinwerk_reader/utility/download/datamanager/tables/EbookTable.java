package com.priviza.rheinwerk_reader.utility.download.datamanager.tables;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Read access to the stored ebooks by id lists.
 */
public final class EbookTable {

    private EbookTable() {
    }

    /**
     * The stored ebooks with these ids, in the order of the ids; ids not stored are skipped.
     */
    public static List<Ebook> getEbooksByListId(List<Integer> ids) {
        List<Ebook> ebooks = new ArrayList<>();
        for (Integer id : ids) {
            Ebook ebook = LibraryTable.getEbook(id);
            if (ebook != null) ebooks.add(ebook);
        }
        return ebooks;
    }
}
