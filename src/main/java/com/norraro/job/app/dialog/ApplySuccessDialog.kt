/*
 * Shows a one-button notice. Pressing the next button calls the OnApplySuccessListener if one was
 * set, then dismisses the dialog.
 */
package com.norraro.job.app.dialog

import android.content.Context
import android.view.View
import com.norraro.job.app.R
import com.norraro.job.common.dialog.BaseDialog
import com.norraro.job.common.dialog.effects.EffectsType

class ApplySuccessDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnApplySuccessListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
    }

    override fun setListener() {
        super.setListener()
        // The array holds a single id but keeps the same loop form as the sibling dialogs, so more
        // button ids can be added to it.
        for (id: Int in intArrayOf(R.id.apply_success_btn_next)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int = R.layout.apply_success_dialog

    override fun initEffectsType(): EffectsType? = null

    /**
     * Every click that reaches here dismisses the dialog. Only the next button also notifies the
     * listener, and it does so before dismissal.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.apply_success_btn_next -> {
                mListener?.onApplySuccess()
            }
        }
        dismiss()
    }

    fun setOnApplySuccessListener(listener: OnApplySuccessListener) {
        mListener = listener
    }
    interface OnApplySuccessListener {
        fun onApplySuccess()
    }

}
