package com.gallelio.ui.folio.views;

/**
 * View of FolioPagePresenter: the page of the reader.
 */
public interface FolioPageView {
    void showLoading();

    /** Redraws the highlights of the page pageHref from the rangy string. */
    void reloadRangyOnPage(String pageHref, String rangy);
}
