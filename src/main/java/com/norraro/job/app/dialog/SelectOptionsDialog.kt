/*
 * Lets the user pick one Option in a bottom sheet. setData fills the OptionPickerView and
 * preselects the first entry, and each picker selection replaces that choice. The select button
 * hands the current choice to the OnSelectOptionListener, then dismisses; cancel only dismisses.
 * Before initView runs, setTitle changes nothing and setData only sets the preselected choice.
 */
package com.norraro.job.app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.norraro.job.app.R
import com.norraro.job.app.model.Option
import com.norraro.job.app.view.OptionPickerView
import com.norraro.job.common.dialog.BaseDialog
import com.norraro.job.common.dialog.effects.EffectsType

class SelectOptionsDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnSelectOptionListener? = null

    /**
     * The choice passed to the listener. It is null if setData was never called or if the picker
     * reports null.
     */
    private var mSelectOption: Option? = null

    private var mTvTitle: TextView? = null

    private var mPvOption: OptionPickerView? = null


    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvTitle = findViewById(R.id.select_option_tv_title)
        mPvOption = findViewById(R.id.select_option_pv)
    }

    override fun setListener() {
        super.setListener()
        for (id: Int in intArrayOf(R.id.select_option_tv_cancel, R.id.select_option_tv_select)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvOption?.setOnSelectListener(object: OptionPickerView.OnSelectListener{
            override fun onSelect(option: Option?) {
                // Overwrites the preselected first entry with whatever the picker reports.
                mSelectOption = option
            }
        })
    }

    override fun getLayoutResID(): Int = R.layout.select_option_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.select_option_tv_select -> {
                mListener?.onSelectOption(mSelectOption)
            }
        }
        dismiss()
    }

    fun setTitle(title: String) {
        mTvTitle?.text = title
    }

    fun setData(data: List<Option>) {
        mPvOption?.setData(data)
        // Preselects the first entry, so confirming without touching the picker still returns a
        // value. data must be non-empty, or this index throws.
        mSelectOption = data[0]
    }

    fun setOnSelectOptionListener(listener: OnSelectOptionListener) {
        mListener = listener
    }

    interface OnSelectOptionListener {
        fun onSelectOption(option: Option?)
    }
}
