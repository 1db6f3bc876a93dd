/*
 * Single-button notice dialog with a title, content text and a confirm button, laid out by
 * new_hint_dialog. initView finds those views, so the text setters must come after it, and
 * setListener binds the confirm button to onClick. Pressing confirm calls onHint on the optional
 * OnHintListener and then dismisses the dialog. A touch outside does not close it.
 */
package com.norraro.job.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norraro.job.app.R;
import com.norraro.job.common.dialog.BaseDialog;
import com.norraro.job.common.dialog.OnHintListener;
import com.norraro.job.common.dialog.effects.EffectsType;

public class NewHintDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtnConfirm;

    private OnHintListener listener;


    public NewHintDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(false);
        // Points BaseDialog's mainView at the layout's root view, id main.
        mainView = findViewById(R.id.main);
        mTvTitle = findViewById(R.id.new_hint_tv_title);
        mTvContent = findViewById(R.id.new_hint_tv_content);
        mBtnConfirm = findViewById(R.id.new_hint_btn_confirm);
    }

    public void setTitleTxt(String title) {
        mTvTitle.setText(title);
    }

    public void setTitleTxt(int titleId) {
        mTvTitle.setText(titleId);
    }

    public void setContentTxt(String content) {
        mTvContent.setText(content);
    }

    public void setContentTxt(int contentId) {
        mTvContent.setText(contentId);
    }

    public void setConfirmBtnTxt(String txt) {
        mBtnConfirm.setText(txt);
    }

    public void setConfirmBtnTxt(int txtId) {
        mBtnConfirm.setText(txtId);
    }

    public void setOnHintListener(OnHintListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setListener() {
        // Calls the parent setup first, then binds the confirm button that initView has already
        // looked up.
        super.setListener();
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button's id triggers the callback, and only when a listener was set.
        switch (v.getId()) {
            case R.id.new_hint_btn_confirm:
                if (listener != null) {
                    listener.onHint();
                }
                break;
            default:
                break;
        }

        // Closes the dialog after every click, even when no listener was set.
        dismiss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.new_hint_dialog;
    }

    @Override
    protected EffectsType initEffectsType() {
        // null here means no EffectsType for BaseDialog to use.
        return null;
    }

}
