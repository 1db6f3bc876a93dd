/*
 * Shows a job application confirmation sheet. setData copies a JobDetail into four text views that
 * initView looks up. Both buttons close the dialog, and only the register button first calls the
 * OnApplyListener. Until initView runs, the views are null, so setData writes nothing.
 */
package com.norraro.job.app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.norraro.job.app.R
import com.norraro.job.app.model.JobDetail
import com.norraro.job.common.dialog.BaseDialog
import com.norraro.job.common.dialog.effects.EffectsType

class ApplyDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mTvName: TextView? = null

    private var mTvDesc: TextView? = null

    private var mTvWorkAddress: TextView? = null

    private var mTvWorkTime: TextView? = null

    private var mListener: OnApplyListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        // Uses the same slide-bottom window animation as the option, sex and upload dialogs.
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvName = findViewById(R.id.register_confirm_tv_name)
        mTvDesc = findViewById(R.id.register_confirm_tv_desc)
        mTvWorkAddress = findViewById(R.id.register_confirm_tv_work_address)
        mTvWorkTime = findViewById(R.id.register_confirm_tv_work_time)
    }

    override fun setListener() {
        super.setListener()
        for (id: Int in intArrayOf(R.id.register_confirm_btn_cancel, R.id.register_confirm_btn_register)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int = R.layout.register_confirm_dialog

    override fun initEffectsType(): EffectsType? = null

    /**
     * Cancel matches no branch and only dismisses. For register, the listener runs before dismiss,
     * while the dialog is still showing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.register_confirm_btn_register -> {
                mListener?.onApply()
            }
        }
        dismiss()
    }

    /**
     * A null detail leaves the views as they were. For example, type "Full-time", settle "Daily",
     * salary 200 and unit "/day" give "Full-time · Daily · 200/day", with salary and unit joined
     * without a space.
     */
    fun setData(data: JobDetail?) {
        data?.let {
            mTvName?.text = "${it.name}"

            "${it.type} · ${it.settle} · ${it.salary}${it.unit}".run {
                mTvDesc?.text = this
            }

            mTvWorkAddress?.text = "${it.address}"

            mTvWorkTime?.text = "${it.workTime}"
        }
    }

    fun setOnApplyListener(listener: OnApplyListener) {
        mListener = listener
    }

    interface OnApplyListener {
        fun onApply()
    }

}
