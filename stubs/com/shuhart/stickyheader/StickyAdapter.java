package com.shuhart.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sticky-header library's adapter base (that library is not served here). The
 * reader attaches no sticky-header decoration, so this is a plain RecyclerView adapter.
 */
public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
}
