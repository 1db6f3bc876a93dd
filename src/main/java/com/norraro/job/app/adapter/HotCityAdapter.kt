/*
 * Shows City entries as tappable name rows in a RecyclerView and reports taps by list position.
 * onBindViewHolder fills each row through MyHolder.setContent, saves the row's position as the
 * view tag and makes the adapter the click handler. onClick reads that tag back and passes it to
 * the listener set by setOnHotCitySelectListener. Taps before a listener is set are dropped.
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.R
import com.norraro.job.app.model.City

class HotCityAdapter(private val mContext: Context, private val mData: List<City>) : RecyclerView.Adapter<HotCityAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Null until setOnHotCitySelectListener runs; the safe call in onClick skips the callback
     * while it is null.
     */
    private var mListener: OnHotCitySelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hot_city, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // One click handler serves every row, so this tag is how onClick tells which row was
        // tapped.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val position: Int = v?.tag as Int
        mListener?.onHotCitySelect(position)
    }

    fun setOnHotCitySelectListener(listener: OnHotCitySelectListener) {
        this.mListener = listener
    }


    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvName: TextView = itemView.findViewById(R.id.item_hot_city_tv_name)


        fun setContent(item: City) {
            tvName.text = item.regionName.toString()
        }
    }


    interface OnHotCitySelectListener {
        fun onHotCitySelect(position: Int)
    }

}
