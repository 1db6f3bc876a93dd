package com.norraro.job.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Base of the pickers: the items as a scrollable column of rows; a tap selects and highlights one.
 */
abstract class ListPickerView<T>(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    private val mBox = LinearLayout(context)
    private var mData: List<T> = ArrayList()

    init {
        mBox.orientation = LinearLayout.VERTICAL
        addView(mBox)
    }

    protected abstract fun label(item: T): String

    protected abstract fun onPick(item: T)

    fun setData(data: List<T>) {
        mData = ArrayList(data)
        mBox.removeAllViews()
        val pad = (10 * resources.displayMetrics.density).toInt()
        for (i in mData.indices) {
            val tv = TextView(context)
            tv.text = label(mData[i])
            tv.gravity = Gravity.CENTER
            tv.setPadding(0, pad, 0, pad)
            tv.setOnClickListener {
                setSelected(i)
                onPick(mData[i])
            }
            mBox.addView(tv)
        }
        setSelected(0)
    }

    fun setSelected(index: Int) {
        for (i in 0 until mBox.childCount) {
            val tv = mBox.getChildAt(i) as TextView
            tv.setTextColor(if (i == index) 0xFF00A3FB.toInt() else 0xFF333333.toInt())
            tv.textSize = if (i == index) 18f else 15f
        }
        // Scrolls the chosen row to the middle once laid out.
        post { mBox.getChildAt(index)?.let { scrollTo(0, it.top - (height - it.height) / 2) } }
    }
}
