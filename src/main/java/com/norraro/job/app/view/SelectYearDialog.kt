/*
 * Dialog that slides in from the bottom, lets the user pick a year on a NumPickerView and reports
 * it through OnSelectYearListener. onCreate fills the picker with 1950 through 2019 and starts it
 * on 1990. mSelectYear follows the picker's latest onSelect value. Either button closes the
 * dialog, but only the select button reports the year.
 */
package com.norraro.job.app.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norraro.job.app.R
import com.norraro.job.common.dialog.BaseDialog
import com.norraro.job.common.dialog.effects.EffectsType

class SelectYearDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mTvTitle:TextView?=null
    private var mPvYear:NumPickerView<Int>?=null
    /**
     * Holds the year confirm will send: seeded in onCreate and updated by each onSelect, so it is
     * valid even if the picker is never moved.
     */
    private var mSelectYear = 0

    private var mListener:OnSelectYearListener?=null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)

        mTvTitle = findViewById(R.id.select_year_tv_title)
        mPvYear = findViewById(R.id.select_year_pv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val years = ArrayList<Int>()
        // until excludes the end, so the range runs from 1950 through 2019, 70 entries in all.
        for(year in 1950 until 2020){
            years.add(year)
        }
        mPvYear?.setData(years)
        // Preselect the 41st entry (1990)
        mPvYear?.setSelected(40)
        // Read from the same index passed to setSelected, so confirming without scrolling reports
        // 1950 + 40 = 1990.
        mSelectYear = years[40]
    }

    fun setTitle(title: String) {
        mTvTitle?.text = title
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.select_year_tv_cancel, R.id.select_year_tv_select)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvYear?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            override fun onSelect(label: Int) {
                // label is taken as the year itself rather than an index, matching the Int items
                // passed to setData.
                mSelectYear = label
            }
        })

    }

    /**
     * Cancel has no branch of its own and simply reaches dismiss; any other id does the same.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_year_tv_select -> {
                mListener?.onSelectYear(mSelectYear)
            }
        }
        dismiss()
    }

    fun setOnSelectYearListener(listener: OnSelectYearListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.select_year_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    interface OnSelectYearListener {
        fun onSelectYear(year: Int)
    }


}
