package com.norraro.job.common.dialog;

public interface OnHintListener {
    void onHint();
}
