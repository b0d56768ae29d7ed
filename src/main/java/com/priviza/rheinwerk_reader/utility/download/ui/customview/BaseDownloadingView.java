/*
 * A LinearLayout that builds its child views in code: an icon, a horizontal progress bar and a
 * label. updateUI shows either the icon or the bar, never both, and maps a book's download fields
 * onto them. The constructor calls updateUI with null, so a new view starts in the not-downloaded
 * state. While attached, the view is registered on the default EventBus and redraws on each
 * DownloadingEvent whose ebook id matches the book given through setEbook. Until setEbook is
 * called, it ignores all events. The two subclasses only choose the orientation.
 */
package com.priviza.rheinwerk_reader.utility.download.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.utility.R;
import com.priviza.rheinwerk_reader.utility.download.events.DownloadingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Download state of one book as an icon (or a progress bar while downloading) with a label. It
 * follows the DownloadingEvents of its book while attached.
 */
public abstract class BaseDownloadingView extends LinearLayout {

    private final ImageView icon;
    private final ProgressBar progressBar;
    private final TextView label;
    private Ebook ebook;

    BaseDownloadingView(Context context, AttributeSet attrs, int defStyleAttr, int orientation) {
        super(context, attrs, defStyleAttr);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Small enough for a list row's quarter of the button column.
        int size = (int) ((orientation == VERTICAL ? 16 : 24) * getResources().getDisplayMetrics().density);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(size, size));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The bar is twice as wide as the icon and takes the icon's place when visible.
        addView(progressBar, new LayoutParams(size * 2, size));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        if (orientation == VERTICAL) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Adds a quarter of size as margin on each side, for example 8 px when size is 32.
        labelParams.setMargins(size / 4, 0, size / 4, 0);
        addView(label, labelParams);
        // Draws the not-downloaded state before any book is set.
        updateUI(null);
    }

    /**
     * Only the book's id is used, to filter events. This does not redraw, so callers also call
     * updateUI.
     */
    public void setEbook(Ebook ebook) {
        this.ebook = ebook;
    }

    private static GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Not downloaded: download icon; downloading: progress with percent; paused or failed: paused
     * icon; complete: downloaded icon.
     */
    public void updateUI(Ebook ebook) {
        boolean downloading = false;
        // A negative progress counts as not downloaded, and this is checked before the failed
        // flag. A failed book with progress -1 therefore still shows the download label.
        if (ebook == null || !ebook.hasDownload() || ebook.getDownloadProgress() < 0) {
            icon.setImageDrawable(shape(Color.rgb(0x1E, 0x63, 0xB4)));
            label.setText(R.string.download_view_download);
        } else if (ebook.isDownloadFailed()) {
            icon.setImageDrawable(shape(Color.rgb(0xE6, 0x8A, 0x00)));
            label.setText(R.string.download_view_paused);
        } else if (ebook.getDownloadProgress() >= 100) {
            icon.setImageDrawable(shape(Color.rgb(0x2E, 0x7D, 0x32)));
            label.setText(R.string.download_view_downloaded);
        } else {
            downloading = true;
            progressBar.setProgress(ebook.getDownloadProgress());
            // For example, progress 42 sets the bar to 42 of its max of 100 and formats 42 into
            // the label string.
            label.setText(getResources().getString(R.string.download_view_progress, ebook.getDownloadProgress()));
        }
        icon.setVisibility(downloading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops a removed view from receiving events for its book.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadingEvent(DownloadingEvent event) {
        // Compares ids rather than references, because each event may carry a different Ebook
        // instance for the same book.
        if (ebook != null && event.getEbook() != null && event.getEbook().getId() == ebook.getId()) {
            updateUI(event.getEbook());
        }
    }
}
