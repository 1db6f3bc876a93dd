/*
 * Shows Option entries as a single-choice filter menu. The row at mSelectedPos is drawn with blue
 * text and the selected background, and every other row is grey. A tap reads the row's position
 * from its tag and goes through setSelectedPos, which reports the chosen Option to the listener
 * and redraws the list.
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.model.Option

/**
 * 当前类注释:筛选菜单
 */
class OptionFilterAdapter(private val mContext: Context,private val mData: ArrayList<Option>) : RecyclerView.Adapter<OptionFilterAdapter.MyHolder>(),View.OnClickListener{

    /**
     * Starts at 0, so the first option is highlighted before any tap.
     */
    private var mSelectedPos : Int = 0
    private var mListener : OnOptionFilterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_option_filter,parent,false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        holder.tvName.setTextColor(Color.parseColor(if(mSelectedPos==position) "#01A6FF" else "#666666"))
        holder.itemView.setBackgroundResource(if(mSelectedPos==position) R.drawable.option_select_bg else R.drawable.option_not_select_bg)
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName : TextView
        init {
            tvName = itemView.findViewById(R.id.item_option_filter_tv_name)
        }

        fun setContent(item: Option) {
            tvName.text = item.name
        }
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        setSelectedPos(position)
    }

    /**
     * Can also be called from outside to preselect a row. It notifies the listener even then, and
     * does so before mSelectedPos changes. The position must be a valid index into mData, so
     * calling it on an empty list throws. notifyDataSetChanged binds every row again so the old
     * selection loses its highlight.
     */
    fun setSelectedPos(position: Int) {
        mListener?.onOptionFilter(mData[position])

        mSelectedPos = position
        notifyDataSetChanged()
    }

    interface OnOptionFilterListener{
        fun onOptionFilter(item: Option)
    }

    fun setOnOptionFilterListener(listener: OnOptionFilterListener){
        mListener = listener
    }
}
