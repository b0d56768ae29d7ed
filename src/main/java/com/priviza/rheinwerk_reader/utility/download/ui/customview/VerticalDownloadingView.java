/*
 * Stacks the download state vertically. All three constructors end in BaseDownloadingView with
 * VERTICAL, which gives 16 dp icons and a 10 sp label.
 */
package com.priviza.rheinwerk_reader.utility.download.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download state with the icon above its label (book list rows).
 */
public class VerticalDownloadingView extends BaseDownloadingView {

    public VerticalDownloadingView(Context context) {
        this(context, null);
    }

    public VerticalDownloadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDownloadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, VERTICAL);
    }
}
