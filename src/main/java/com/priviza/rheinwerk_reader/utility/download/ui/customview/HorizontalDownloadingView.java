/*
 * Lays out the download state side by side. All three constructors end in BaseDownloadingView with
 * HORIZONTAL, which gives 24 dp icons and the default label text size.
 */
package com.priviza.rheinwerk_reader.utility.download.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download state with the icon beside its label (book detail).
 */
public class HorizontalDownloadingView extends BaseDownloadingView {

    public HorizontalDownloadingView(Context context) {
        this(context, null);
    }

    public HorizontalDownloadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, HORIZONTAL);
    }
}
