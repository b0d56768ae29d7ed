/*
 * Opens an ebook in the GalleLio reader. It reuses the reader config saved through AppUtil and
 * resumes at the read position stored for that ebook.
 */
package com.priviza.rheinwerk_reader.navigation.foliosupport;

import androidx.fragment.app.FragmentActivity;

import com.gallelio.Config;
import com.gallelio.GalleLio;
import com.gallelio.util.AppUtil;
import com.priviza.rheinwerk_reader.mod.models.downloadinfo.DownloadInfo;
import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;

public class FolioUtil {


    public static void loadEbook(FragmentActivity context, Ebook ebook, DownloadInfo downloadInfo, boolean isFreshBook) {
        GalleLio galleLio = GalleLio.getInstance(context);
        Config savedConfig = AppUtil.getSavedConfig(context);
        // If no config has been saved yet, a default Config is used.
        if (savedConfig == null) {
            savedConfig = new Config();
        }
        // These four settings are forced on every open and override whatever the saved config
        // held.
        savedConfig.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
        savedConfig.setShowTts(false);
        savedConfig.setThemeColor(R.color.colorPrimary);
        savedConfig.setEnableDirection(true);
        // The read position is looked up by the ebook id converted to a string, for example id 42
        // becomes "42". Config, listener and position are all set before openBook.
        galleLio
                .setConfig(savedConfig, true)
                .setReadPositionListener(FolioReadPositionListener.INSTANCE)
                .setReadPosition(galleLio.getReadPosition(String.valueOf(ebook.getId())))
                .openBook(context, ebook, downloadInfo, isFreshBook);
    }


}
