/*
 * Confirmation dialog with a title, a message and two buttons. initView finds the four views in
 * new_alerts_dialog_title, and setListener sends both button clicks to onClick, so the text
 * setters and the wiring depend on initView having run first. A press calls onLeftClick or
 * onRightClick on the optional OnNewClickListener, then dismisses the dialog. Tapping outside does
 * not close it.
 */
package com.norraro.job.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norraro.job.app.R;
import com.norraro.job.common.dialog.BaseDialog;
import com.norraro.job.common.dialog.OnNewClickListener;
import com.norraro.job.common.dialog.effects.EffectsType;

public class NewAlertsTitleDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvMessage;
    private Button mLeftBtn;
    private Button mRightBtn;

    private OnNewClickListener listener;
    public NewAlertsTitleDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(false);
        // mainView is the BaseDialog field, set here to the root view with id main.
        mainView = findViewById(R.id.main);
        mTvTitle = findViewById(R.id.new_alerts_tv_title);
        mTvMessage = findViewById(R.id.new_alerts_tv_message);
        mLeftBtn = findViewById(R.id.new_alerts_btn_no);
        mRightBtn = findViewById(R.id.new_alerts_btn_yes);
    }

    @Override
    protected void setListener() {
        // The parent's listener setup runs first, then both buttons found in initView are bound to
        // this dialog.
        super.setListener();
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    /**
     * Sets the text of the title view, the only view that NewAlertsDialog does not have.
     */
    public void setATitle(CharSequence s) {
        mTvTitle.setText(s);
    }

    public void setATitle(int stringId) {
        mTvTitle.setText(stringId);
    }

    public void setMessage(CharSequence s) {
        mTvMessage.setText(s);
    }

    public void setMessage(int stringId) {
        mTvMessage.setText(stringId);
    }

    public void setLeftButton(CharSequence s) {
        mLeftBtn.setText(s);
    }

    public void setLeftButton(int stringId) {
        mLeftBtn.setText(stringId);
    }

    public void setRightButton(CharSequence s) {
        mRightBtn.setText(s);
    }

    public void setRightButton(int stringId) {
        mRightBtn.setText(stringId);
    }

    public void setOnNewClickListener(OnNewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Maps the no button to onLeftClick and the yes button to onRightClick; a null listener
        // means neither is called.
        switch (v.getId()) {
            case R.id.new_alerts_btn_no:
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            case R.id.new_alerts_btn_yes:
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
            default:
                break;
        }
        // Dismissal follows any click, whether or not a listener was notified.
        dismiss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.new_alerts_dialog_title;
    }

    @Override
    protected EffectsType initEffectsType() {
        // No EffectsType is supplied; null is returned.
        return null;
    }
}
