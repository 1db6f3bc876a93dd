package com.norraro.job.app.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.norraro.job.app.model.Option

/**
 * Hot search words as tags for TagCloudLayout; each tag shows Option.name.
 */
class SearchHotAdapter(private val mContext: Context, private val mData: ArrayList<Option>) : BaseAdapter() {

    override fun getCount(): Int = mData.size

    override fun getItem(position: Int): Option = mData[position]

    override fun getItemId(position: Int): Long = mData[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val tv = convertView as? TextView ?: TextView(mContext).apply {
            val pad = (6 * resources.displayMetrics.density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
            setTextColor(0xFF666666.toInt())
            background = GradientDrawable().apply {
                setColor(0xFFF5F6F8.toInt())
                cornerRadius = pad * 2f
            }
        }
        tv.text = mData[position].name
        return tv
    }
}
