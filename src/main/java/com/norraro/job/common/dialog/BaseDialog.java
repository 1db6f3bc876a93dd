package com.norraro.job.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;

import com.norraro.job.common.dialog.effects.EffectsType;

public abstract class BaseDialog extends Dialog {

    private static final long EFFECT_DURATION = 300;

    protected View mainView;

    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUp();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setUp();
    }

    // Runs in the constructor, so callers can use the setters before show().
    private void setUp() {
        setContentView(getLayoutResID());
        initView();
        setListener();
    }

    protected abstract void initView();

    protected abstract int getLayoutResID();

    protected abstract EffectsType initEffectsType();

    protected void setListener() {
    }

    @Override
    public void show() {
        super.show();
        EffectsType type = initEffectsType();
        if (type == null || mainView == null) {
            return;
        }
        ViewPropertyAnimator animator = mainView.animate().setDuration(EFFECT_DURATION);
        if (type == EffectsType.FADE_IN) {
            mainView.setAlpha(0f);
            animator.alpha(1f);
        } else {
            mainView.setTranslationY(mainView.getResources().getDisplayMetrics().heightPixels);
            animator.translationY(0f);
        }
        animator.start();
    }
}
