package com.norraro.job.common.dialog.effects;

/** Entry animations a dialog can run on its main view when shown. */
public enum EffectsType {
    FADE_IN,
    SLIDE_BOTTOM
}
