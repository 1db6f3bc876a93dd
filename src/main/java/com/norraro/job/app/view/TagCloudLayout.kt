package com.norraro.job.app.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter

/**
 * Lays the adapter's views out in rows that wrap at the layout's width; rebuilt on every data change.
 */
class TagCloudLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var mAdapter: ListAdapter? = null
    private var mListener: OnTagItemClickListener? = null
    private val mSpacing = (8 * resources.displayMetrics.density).toInt()
    private val mObserver = object : DataSetObserver() {
        override fun onChanged() = rebuild()
        override fun onInvalidated() = rebuild()
    }

    fun setAdapter(adapter: ListAdapter) {
        mAdapter?.unregisterDataSetObserver(mObserver)
        mAdapter = adapter
        adapter.registerDataSetObserver(mObserver)
        rebuild()
    }

    fun setOnTagItemClickListener(listener: OnTagItemClickListener) {
        mListener = listener
    }

    private fun rebuild() {
        removeAllViews()
        val adapter = mAdapter ?: return
        for (i in 0 until adapter.count) {
            val child = adapter.getView(i, null, this)
            child.setOnClickListener { mListener?.OnTagItemClick(i) }
            child.setOnLongClickListener {
                mListener?.OnTagItemLongClick(i)
                true
            }
            addView(child)
        }
    }

    /** Places the children row by row (laying them out when `layout`) and returns the height used. */
    private fun place(width: Int, layout: Boolean): Int {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            if (x > 0 && x + child.measuredWidth > width) {
                x = 0
                y += rowHeight + mSpacing
                rowHeight = 0
            }
            if (layout) {
                child.layout(paddingLeft + x, paddingTop + y,
                    paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            }
            x += child.measuredWidth + mSpacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val inner = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
                    else width - paddingLeft - paddingRight
        val height = place(inner, false) + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l - paddingLeft - paddingRight, true)
    }

    interface OnTagItemClickListener {
        fun OnTagItemClick(position: Int)
        fun OnTagItemLongClick(position: Int)
    }
}
