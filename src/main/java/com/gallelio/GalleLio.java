package com.gallelio;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.gallelio.model.sqlite.ReadPositionTable;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.util.AppUtil;
import com.gallelio.util.ReadPositionListener;
import com.priviza.rheinwerk_reader.mod.models.downloadinfo.DownloadInfo;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.mod.models.ebooks.LastRead;

/**
 * Entry point of the reader: collects the config and the read position, then opens a book in
 * FolioActivity.
 */
public class GalleLio {

    /** Request code of the reader; MainActivity and SearchActivity handle its result. */
    public static final int REQUEST_CODE_READER = 101;

    private static GalleLio singleton;

    private final Context context;
    private Config config;
    private ReadPositionListener readPositionListener;
    private LastRead readPosition;

    private GalleLio(Context context) {
        this.context = context;
    }

    public static synchronized GalleLio getInstance(Context context) {
        if (singleton == null) {
            singleton = new GalleLio(context.getApplicationContext());
        }
        return singleton;
    }

    /** With overrideConfig the config is used and saved; otherwise a saved config wins. */
    public GalleLio setConfig(Config config, boolean overrideConfig) {
        Config saved = AppUtil.getSavedConfig(context);
        if (overrideConfig || saved == null) {
            AppUtil.saveConfig(context, config);
            this.config = config;
        } else {
            this.config = saved;
        }
        return this;
    }

    public GalleLio setReadPositionListener(ReadPositionListener readPositionListener) {
        this.readPositionListener = readPositionListener;
        return this;
    }

    /** The stored read position of a book (ebook id as a string), or null. */
    public LastRead getReadPosition(String bookId) {
        return ReadPositionTable.getReadPosition(bookId);
    }

    public GalleLio setReadPosition(LastRead readPosition) {
        this.readPosition = readPosition;
        return this;
    }

    /** Opens the book; isOnline means the book is not fully downloaded and missing files are fetched. */
    public void openBook(FragmentActivity activity, Ebook ebook, DownloadInfo downloadInfo, boolean isOnline) {
        Intent intent = new Intent(activity, FolioActivity.class);
        intent.putExtra(FolioActivity.EXTRA_EBOOK, ebook);
        intent.putExtra(FolioActivity.EXTRA_DOWNLOAD_INFO, downloadInfo);
        intent.putExtra(FolioActivity.EXTRA_CONFIG, config);
        intent.putExtra(FolioActivity.EXTRA_READ_POSITION, readPosition);
        intent.putExtra(FolioActivity.EXTRA_IS_ONLINE, isOnline);
        activity.startActivityForResult(intent, REQUEST_CODE_READER);
    }
}
