package com.norraro.job.app.view

import android.content.Context
import android.util.AttributeSet

/**
 * Picker of numbers; the listener gets the chosen value.
 */
class NumPickerView<T : Number> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListPickerView<T>(context, attrs) {

    private var mListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener) {
        mListener = listener
    }

    override fun label(item: T): String = item.toString()

    override fun onPick(item: T) {
        mListener?.onSelect(item.toInt())
    }

    interface OnSelectListener {
        fun onSelect(label: Int)
    }
}
