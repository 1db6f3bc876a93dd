/*
 * Loading dialog on BaseDialog with the DialogTheme_ style and the loading_dialog layout; the back
 * key can cancel it but a touch outside cannot, and it supplies no EffectsType.
 */
package com.norraro.job.app.dialog;

import android.content.Context;

import com.norraro.job.app.R;
import com.norraro.job.common.dialog.BaseDialog;
import com.norraro.job.common.dialog.effects.EffectsType;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogTheme_);
    }

    @Override
    protected void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.loading_dialog;
    }

    @Override
    protected EffectsType initEffectsType() {
        return null;
    }

}
