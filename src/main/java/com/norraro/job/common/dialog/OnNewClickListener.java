package com.norraro.job.common.dialog;

public interface OnNewClickListener {
    void onLeftClick();

    void onRightClick();
}
