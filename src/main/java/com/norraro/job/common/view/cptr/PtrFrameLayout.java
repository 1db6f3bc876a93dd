/*
 * Touch events pass through trackDrag, which accepts a gesture as a pull once it moves down past
 * the touch slop, more vertically than sideways, and the handler agrees. onTouchEvent then moves
 * header and content together by translation through setOffset, and on release it starts a refresh
 * or springs back without animation. No load-more starts during a refresh, and refreshComplete
 * ends one that is in progress. Load-more checks are posted after scrolls, enable changes and
 * completions, and they act once a LinearLayoutManager shows the last adapter position.
 */
package com.norraro.job.common.view.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norraro.job.common.view.cptr.loadmore.OnLoadMoreListener;
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF;

/**
 * Holds a header above its one content view (a RecyclerView). Pulling the content down far enough
 * starts a refresh; reaching the last item with load-more enabled asks for the next page.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Header states passed to onHeaderStateChanged; RELEASE means the pull has reached the
     * header's height, so lifting the finger starts a refresh.
     */
    protected static final int STATE_PULL = 0;
    protected static final int STATE_RELEASE = 1;
    protected static final int STATE_REFRESHING = 2;

    private View mHeader;
    private View mContent;
    private PtrHandler mPtrHandler;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Pixels a finger must travel before a move counts as a drag; it is also subtracted from the
     * offset, so the header starts at 0 instead of jumping.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set once a gesture is accepted as a pull; while it is true, onInterceptTouchEvent keeps the
     * events from the content.
     */
    private boolean mDragging;
    /**
     * Current downward translation of header and content in pixels: 0 at rest, and the header's
     * height while refreshing.
     */
    private int mOffset;
    private boolean mRefreshing;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;

    private final Runnable mAutoRefresh = new Runnable() {
        @Override
        public void run() {
            // The flag is checked when the task runs, so several queued autoRefresh calls start
            // only one refresh.
            if (!mRefreshing) {
                startRefresh();
            }
        }
    };

    /**
     * One shared instance, so removeCallbacks in scheduleLoadMoreCheck can drop a pending check
     * and a burst of scroll events leads to a single check.
     */
    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void setHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        // Index 0 keeps the header first, which lets onFinishInflate find the content as the first
        // other child; the setOffset call gives a replacement header the current translation and
        // visibility.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOffset(mOffset);
    }

    /** Subclasses show the state in their header. */
    protected void onHeaderStateChanged(int state) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child that is not the header becomes the content; any further children
        // are neither measured nor laid out here.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                mContent = getChildAt(i);
                break;
            }
        }
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // also called with 0, 0 after a layout that changes the visible items
                    scheduleLoadMoreCheck();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mHeader != null) {
            // An exact width with an unspecified height lets the header report its natural height,
            // and that height is the pull distance needed to refresh.
            mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeader != null) {
            // At rest the header sits just above the top padding edge, clipped and invisible: a
            // 120 px header spans -120 to 0 and comes fully into view at offset 120.
            mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        }
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        // Returning true takes the gesture away from the content, which then receives
        // ACTION_CANCEL, and this happens only once trackDrag has accepted a pull.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracking also happens here because events come straight to this method after an
        // interception, and for gestures that no child took.
        trackDrag(ev);
        int action = ev.getActionMasked();
        // Down at y 100 with a slop of 24 and the finger at 324 gives (324 - 100 - 24) / 2 = 100;
        // a 120 px header needs the finger at 364 to reach RELEASE.
        if (mDragging && action == MotionEvent.ACTION_MOVE) {
            // half the finger's travel, as a resistance
            setOffset((int) Math.max(0, (ev.getY() - mDownY - mTouchSlop) / 2));
        } else if (mDragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mDragging = false;
            // The mOffset > 0 test stops a refresh when headerHeight is 0, as it is before the
            // header has been measured; a cancelled gesture always springs back.
            if (action == MotionEvent.ACTION_UP && mOffset > 0 && mOffset >= headerHeight()) {
                startRefresh();
            } else {
                setOffset(0);
            }
        }
        // Consuming from ACTION_DOWN onward keeps the rest of the gesture's events coming to this
        // method.
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // Re-evaluated on every move until accepted, so a gesture that starts sideways can
            // still become a pull: with a slop of 24, dx 10 and dy 30 passes, while dx 40 and dy
            // 30 does not yet. No pull is accepted while a refresh runs.
            mDragging = !mRefreshing && mContent != null && mPtrHandler != null
                    && dy > mTouchSlop && dy > Math.abs(dx)
                    && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader);
        }
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        if (mHeader != null) {
            mHeader.setTranslationY(offset);
            // Every offset change goes through this method, which keeps translation, header
            // visibility and reported state in step; a refreshing header stays visible even at
            // offset 0.
            mHeader.setVisibility(offset > 0 || mRefreshing ? VISIBLE : INVISIBLE);
            onHeaderStateChanged(mRefreshing ? STATE_REFRESHING
                    : offset > 0 && offset >= headerHeight() ? STATE_RELEASE : STATE_PULL);
        }
    }

    private void startRefresh() {
        // The flag is set before setOffset so the header reports STATE_REFRESHING, and the handler
        // is told only after the views have moved.
        mRefreshing = true;
        setOffset(headerHeight());
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public PtrHandler getPtrHandler() {
        return mPtrHandler;
    }

    /** Starts a refresh as if pulled; ignored while one is running. */
    public void autoRefresh() {
        // Because the task is posted, it runs later on the UI thread; it skips checkCanDoRefresh
        // and needs no drag.
        post(mAutoRefresh);
    }

    public void refreshComplete() {
        mRefreshing = false;
        setOffset(0);
        // a refresh reloads the list, so a load-more still running is over too
        if (mLoadingMore) {
            // Passing true keeps load-more enabled, hides the footer and schedules a fresh check
            // against the reloaded list.
            loadMoreComplete(true);
        }
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
        // The check lets enabling start a load at once when the list already shows its last item,
        // such as a first page shorter than the screen.
        scheduleLoadMoreCheck();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /** Ends a load-more; hasMore false stops further ones until setLoadMoreEnable(true). */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        if (!hasMore) {
            mLoadMoreEnable = false;
        }
        RecyclerAdapterWithHF adapter = hfAdapter();
        if (adapter != null) {
            adapter.setLoadMoreShown(false);
        }
        // Checking again after each page means a page too short to fill the view leads straight to
        // the next load.
        scheduleLoadMoreCheck();
    }

    private RecyclerAdapterWithHF hfAdapter() {
        // Only this wrapper type gets a footer; other adapters still trigger loadMore, just
        // without one.
        if (mContent instanceof RecyclerView && ((RecyclerView) mContent).getAdapter() instanceof RecyclerAdapterWithHF) {
            return (RecyclerAdapterWithHF) ((RecyclerView) mContent).getAdapter();
        }
        return null;
    }

    private void scheduleLoadMoreCheck() {
        // posted, so the adapter is never changed inside a scroll or layout pass
        removeCallbacks(mCheckLoadMore);
        post(mCheckLoadMore);
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnable || mLoadingMore || mRefreshing || mOnLoadMoreListener == null
                || !(mContent instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) mContent;
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || recyclerView.getAdapter() == null) {
            return;
        }
        // The count includes the wrapper's headers: 2 headers and 10 items give 12, so the load
        // starts once position 11 is visible. An empty adapter never loads more, and NO_POSITION
        // (-1) before the first layout also returns here.
        int count = recyclerView.getAdapter().getItemCount();
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (count == 0 || last < count - 1) {
            return;
        }
        // The flag is set before the footer is shown, because showing it notifies a change whose
        // layout fires onScrolled and another check; the flag also lets a listener call
        // loadMoreComplete from inside loadMore.
        mLoadingMore = true;
        RecyclerAdapterWithHF adapter = hfAdapter();
        if (adapter != null) {
            adapter.setLoadMoreShown(true);
        }
        mOnLoadMoreListener.loadMore();
    }
}
