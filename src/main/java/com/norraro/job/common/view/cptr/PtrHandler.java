/*
 * Lets a PtrFrameLayout ask whether a pull may start and tell its owner that a refresh has begun,
 * which the owner ends with refreshComplete.
 */
package com.norraro.job.common.view.cptr;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull down on the content may start a refresh. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
