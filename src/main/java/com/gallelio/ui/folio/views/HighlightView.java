package com.gallelio.ui.folio.views;

import com.priviza.rheinwerk_reader.mod.models.highlight.Note;

import java.util.ArrayList;

/**
 * View of HighlightPresenter: the list of highlights and the page they are drawn on.
 */
public interface HighlightView {
    void reloadHighlightOnPage(String pageHref, String rangy);

    void showHighlightList(ArrayList<Note> notes);
}
