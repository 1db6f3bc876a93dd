/*
 * Two-button confirmation dialog. initView looks up the message view and the left and right
 * buttons, setListener wires both buttons to onClick, and the setters change their text, so the
 * setters rely on initView having run. A press reports the left or right choice to the optional
 * OnNewClickListener and then closes the dialog; touches outside do not dismiss it.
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

public class NewAlertsDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvMessage;
    private Button mLeftBtn;
    private Button mRightBtn;

    private OnNewClickListener listener;
    public NewAlertsDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(false);
        // Sets BaseDialog's mainView to the layout's root view with id main.
        mainView = findViewById(R.id.main);
        mTvMessage = findViewById(R.id.new_alerts_tv_message);
        mLeftBtn = findViewById(R.id.new_alerts_btn_no);
        mRightBtn = findViewById(R.id.new_alerts_btn_yes);
    }

    @Override
    protected void setListener() {
        // Keeps BaseDialog's own listener setup, then uses the buttons that initView has already
        // found.
        super.setListener();
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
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
        // The two buttons are told apart by view id; with no listener set, the callback is
        // skipped.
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
        // Runs after either button, with or without a listener, so every press closes the dialog.
        dismiss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.new_alerts_dialog;
    }

    @Override
    protected EffectsType initEffectsType() {
        // Returning null gives BaseDialog no EffectsType for this dialog.
        return null;
    }
}
