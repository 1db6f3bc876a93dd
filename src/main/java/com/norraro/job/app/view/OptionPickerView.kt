package com.norraro.job.app.view

import android.content.Context
import android.util.AttributeSet
import com.norraro.job.app.model.Option

class OptionPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListPickerView<Option>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: Option): String = item.name

    override fun onPick(item: Option) {
        mListener?.onSelect(item)
    }

    interface OnSelectListener {
        fun onSelect(option: Option?)
    }
}
