package com.norraro.job.app.view

import android.content.Context
import android.util.AttributeSet
import com.norraro.job.app.model.Sex

class SexPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListPickerView<Sex>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Sex): String = item.sex

    override fun onPick(item: Sex) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(sex: Sex)
    }
}
