/*
 * Bottom-sheet picker for a Sex value, built like SelectOptionsDialog but without a title. setData
 * fills the SexPickerView and preselects the first entry, and picker callbacks overwrite that
 * choice. The select button passes the choice to the OnSelectSexListener before dismissing; cancel
 * only dismisses.
 */
package com.norraro.job.app.dialog

import android.content.Context
import android.view.View
import com.norraro.job.app.R
import com.norraro.job.app.model.Sex
import com.norraro.job.app.view.SexPickerView
import com.norraro.job.common.dialog.BaseDialog
import com.norraro.job.common.dialog.effects.EffectsType

class SelectSexDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnSelectSexListener? = null

    /**
     * Null until setData or a picker event sets it. The listener receives it as it stands.
     */
    private var mSelectSex: Sex? = null

    private var mPvSex: SexPickerView? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvSex = findViewById(R.id.select_sex_pv)
    }

    override fun setListener() {
        super.setListener()
        for (id: Int in intArrayOf(R.id.select_sex_tv_cancel, R.id.select_sex_tv_select)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvSex?.setOnSelectListener(object: SexPickerView.OnSelectListener{
            override fun onSelect(sex: Sex) {
                // Replaces the preselected entry each time the picker reports a sex.
                mSelectSex = sex
            }
        })
    }

    override fun getLayoutResID(): Int = R.layout.select_sex_dialog

    override fun initEffectsType(): EffectsType? = null

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.select_sex_tv_select -> {
                mListener?.onSelectSex(mSelectSex)
            }
        }
        dismiss()
    }

    fun setData(data: List<Sex>) {
        mPvSex?.setData(data)
        // Confirming with no picker event reports data[0]. An empty list throws at this index.
        mSelectSex = data[0]
    }

    fun setOnSelectSexListener(listener: OnSelectSexListener) {
        mListener = listener
    }

    interface OnSelectSexListener {
        fun onSelectSex(sex: Sex?)
    }
}
