/*
 * An EventBus message pairing an error type with the affected books. DownloadUtil.onPauseDownloads
 * posts it with DISCONNECTED and the books it has just marked as failed.
 */
package com.priviza.rheinwerk_reader.utility.download.events;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads that stopped because the connection was lost or storage ran out.
 */
public class UnableDownloadEvent {

    public enum DownloadErrorType {
        DISCONNECTED,
        NOT_ENOUGH_SPACE
    }

    private final DownloadErrorType errorType;
    private final List<Ebook> ebookList;

    public UnableDownloadEvent(DownloadErrorType errorType, List<Ebook> ebookList) {
        this.errorType = errorType;
        // A null list becomes an empty one, so receivers can iterate over it without a null check.
        this.ebookList = ebookList != null ? ebookList : new ArrayList<>();
    }

    public DownloadErrorType getErrorType() {
        return errorType;
    }

    public List<Ebook> getEbookList() {
        return ebookList;
    }
}
