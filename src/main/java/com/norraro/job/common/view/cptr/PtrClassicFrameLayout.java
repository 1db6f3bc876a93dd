/*
 * Gives PtrFrameLayout a centred TextView header whose text follows the header state reported
 * while pulling and refreshing.
 */
package com.norraro.job.common.view.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** PtrFrameLayout with a one-line text header. */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView mHeaderText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderText = new TextView(context);
        // 16 dp in pixels, truncated: a density of 2.75 gives 44.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mHeaderText.setPadding(padding, padding, padding, padding);
        mHeaderText.setGravity(Gravity.CENTER);
        // This runs in the constructor, before any inflated children are added, so the header is
        // child 0 and onFinishInflate takes the next child as the content.
        setHeaderView(mHeaderText);
    }

    @Override
    protected void onHeaderStateChanged(int state) {
        // Runs on every offset change during a drag, so the text is set again and again; any state
        // other than refreshing or release shows the pull text.
        mHeaderText.setText(state == STATE_REFRESHING ? "正在刷新..."
                : state == STATE_RELEASE ? "释放刷新" : "下拉刷新");
    }
}
