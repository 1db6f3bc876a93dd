/*
 * Called when the last item shows; the receiver ends the load with loadMoreComplete.
 */
package com.norraro.job.common.view.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
