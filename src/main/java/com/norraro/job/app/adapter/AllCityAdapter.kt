/*
 * Backs a city list that can be narrowed by a text filter and shows a letter header above the
 * first city of each initial. mData holds the full list and is never modified. Rows are drawn from
 * mFilteredData, which starts empty and is filled either by updateFilteredData or by NameFilter
 * results. A click reports the row's position in the filtered list, and getItem turns that
 * position back into a City.
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.model.City

class AllCityAdapter(private var mContext: Context, private var mData: List<City>) : RecyclerView.Adapter<AllCityAdapter.MyHolder>(), View.OnClickListener {

    private var mNameFilter: NameFilter? = null
    /**
     * Stays empty, so no rows show, until updateFilteredData or a filter run fills it.
     */
    private var mFilteredData: MutableList<City>
    private var mListener: OnAllCitySelectListener? = null

    init {
        mFilteredData = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_all_city, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mFilteredData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mFilteredData[position])
        // Only the first row with a given initial shows the header; for example, with cities A, A,
        // B at positions 0, 1 and 2, rows 0 and 2 show it and row 1 hides it.
        val section = mFilteredData[position].sortLetters[0]
        val cPosition = getPositionForSection(section.code)
        holder.tvLetter.visibility = if (cPosition == position) View.VISIBLE else View.GONE
        // The tag carries the position that onClick reads back, so this one listener serves every
        // row.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val cPosition = v?.tag as Int
        mListener?.onAllCitySelect(cPosition)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLetter: TextView = itemView.findViewById(R.id.item_all_city_tv_letter)
        var tvCity: TextView = itemView.findViewById(R.id.item_all_city_tv_city)
        fun setContent(item: City) {
            tvLetter.text = "${item.sortLetters}"
            tvCity.text = "${item.regionName}"
        }
    }

    /**
     * Scans linearly, comparing each upper-cased first letter to the given character code, and
     * returns the first matching index; it returns -1 when nothing matches or the list is empty.
     */
    fun getPositionForSection(section: Int): Int {
        for (i in 0 until itemCount) {
            val sortStr = mFilteredData[i].sortLetters
            val firstChar = sortStr.uppercase()[0]
            if (firstChar.code == section) {
                return i
            }
        }
        return -1
    }

    interface OnAllCitySelectListener {
        fun onAllCitySelect(cPosition: Int)
    }

    fun setOnAllCitySelectListener(listener: OnAllCitySelectListener) {
        mListener = listener
    }

    fun updateFilteredData() {
        // Shows the full list again.
        mFilteredData.clear()
        mFilteredData.addAll(mData)
    }

    /** The city at a position the listener reports (a position in the filtered list). */
    fun getItem(position: Int): City = mFilteredData[position]

    /**
     * Returns mNameFilter when it is set, otherwise a new NameFilter.
     */
    fun getFilter(): NameFilter {
        return mNameFilter ?: NameFilter()
    }

    inner class NameFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // Runs on a worker thread, so it fills a list of its own; publishResults puts it in
            // place on the main thread, where the rows are read. An empty constraint restores every
            // city.
            val filtered = ArrayList<City>()
            if (TextUtils.isEmpty(constraint)) {
                filtered.addAll(mData)
            } else {
                for (city in mData) {
                    // Matches are case-sensitive substring checks against sortLetters, its
                    // lower-cased form, or regionName; a city with no region name can match only
                    // through sortLetters.
                    if (city.sortLetters.contains(constraint) || city.sortLetters.lowercase().contains(constraint)
                        || (city.regionName?.contains(constraint) == true)
                    ) {
                        filtered.add(city)
                    }
                }
            }
            return FilterResults().apply { values = filtered }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Results that are missing or of another type leave the current list and rows
            // unchanged.
            mFilteredData = results?.values as? MutableList<City> ?: return
            notifyDataSetChanged()
        }
    }
}
