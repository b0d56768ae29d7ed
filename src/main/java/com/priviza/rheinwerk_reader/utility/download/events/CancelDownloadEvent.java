/*
 * An EventBus message for stopping downloads. The ebook may be null when isCancelAll is true,
 * which is how DownloadUtil.onPauseDownloads posts it.
 */
package com.priviza.rheinwerk_reader.utility.download.events;

import androidx.annotation.Nullable;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;

/**
 * Cancels the download of one ebook, or all downloads.
 */
public class CancelDownloadEvent {

    private final Ebook ebook;
    private final boolean isCancelAll;

    public CancelDownloadEvent(@Nullable Ebook ebook, boolean isCancelAll) {
        this.ebook = ebook;
        this.isCancelAll = isCancelAll;
    }

    @Nullable
    public Ebook getEbook() {
        return ebook;
    }

    public boolean isCancelAll() {
        return isCancelAll;
    }
}
