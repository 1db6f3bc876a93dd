/*
 * Each header view gets its own view type, counting up from TYPE_HEADER, while the footer is
 * created on demand and counted only while mLoadMoreShown is true. Changes reported by the wrapped
 * adapter are forwarded with positions shifted by the header count, so only the affected rows
 * update. Clicks go through a listener attached at bind time, which works out the position again
 * when the click happens.
 */
package com.norraro.job.common.view.cptr.recyclerview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter with header views before its items and a load-more footer after them.
 * Positions passed to the wrapped adapter and to OnItemClickListener exclude the headers.
 */
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // far from the small view types the wrapped adapters use
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * Header types run upward from MIN_VALUE, so a third header has MIN_VALUE + 2; a wrapped
     * adapter must not use MAX_VALUE or the bottom of the int range for its own types.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    public interface OnItemClickListener {
        void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position);
    }

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mAdapter;
    /**
     * List order is display order, and each index is also that header's offset from TYPE_HEADER.
     */
    private final List<View> mHeaders = new ArrayList<>();
    private boolean mLoadMoreShown;
    private OnItemClickListener mOnItemClickListener;

    /** Accepts any item adapter; callers usually pass it cast to Adapter&lt;ViewHolder&gt;. */
    public RecyclerAdapterWithHF(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        mAdapter = adapter;
        // The observer is registered once and never removed, so the wrapper follows the wrapped
        // adapter for as long as both exist.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Inner positions shift by the header count: with 2 headers, inner position 3
                // becomes 5.
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Each moved row is forwarded on its own: with 1 header, a move from 0 to 4
                // becomes notifyItemMoved(1, 5).
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + mHeaders.size() + i, toPosition + mHeaders.size() + i);
                }
            }
        });
    }

    public void addHeader(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaders.add(view);
        // A full notify, because every position after the new header shifts by one.
        notifyDataSetChanged();
    }

    public void notifyDataSetChangedHF() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /** Shows or hides the "loading" footer; driven by PtrFrameLayout. */
    public void setLoadMoreShown(boolean shown) {
        if (mLoadMoreShown != shown) {
            mLoadMoreShown = shown;
            // Only a real change notifies, since each notify lays the list out again and, through
            // PtrFrameLayout's scroll hook, schedules another load-more check.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // 2 headers, 10 items and a shown footer give 13.
        return mHeaders.size() + mAdapter.getItemCount() + (mLoadMoreShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return TYPE_HEADER + position;
        }
        int inner = position - mHeaders.size();
        // A position past the wrapped items can only be the footer, because getItemCount adds it
        // only while it is shown.
        return inner < mAdapter.getItemCount() ? mAdapter.getItemViewType(inner) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new footer view is built for each holder of this type, and the holder is then reused
        // like any other.
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setText("加载中...");
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
            View header = mHeaders.get(viewType - TYPE_HEADER);
            // A view can have only one parent, so a header still attached through an earlier
            // holder, as after notifyDataSetChanged, is detached first; otherwise adding it would
            // throw.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new RecyclerView.ViewHolder(header) {
            };
        }
        // All other types belong to the wrapped adapter and pass through unchanged.
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int inner = position - mHeaders.size();
        if (inner < 0 || inner >= mAdapter.getItemCount()) {
            // Headers and the footer have fixed content, so there is nothing to bind.
            return;
        }
        if (mOnItemClickListener != null) {
            // set before the wrapped bind, so a row listener of the wrapped adapter wins
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a moved row reports its current
                    // place; NO_POSITION (-1) during a pending update gives a negative pos, and
                    // that click is ignored.
                    int pos = holder.getAdapterPosition() - mHeaders.size();
                    if (mOnItemClickListener != null && pos >= 0 && pos < mAdapter.getItemCount()) {
                        mOnItemClickListener.onItemClick(RecyclerAdapterWithHF.this, holder, pos);
                    }
                }
            });
        }
        // The header-free position is what the wrapped adapter expects.
        mAdapter.onBindViewHolder(holder, inner);
    }
}
