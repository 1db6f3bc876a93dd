/*
 * Binds a list of Dummy items to a RecyclerView, inflating item_dummy for every row. Binding
 * passes each item to the holder's setContent, whose body is empty, so rows show only what the
 * layout itself contains. The row count is the size of the list passed in.
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.model.Dummy

import java.util.ArrayList

/**
 * Description: Dummy 适配器
 */
class DummyAdapter(private val mContext: Context, private val mDummyList: ArrayList<Dummy>) : RecyclerView.Adapter<DummyAdapter.MyHolder>() {

    inner class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * Empty body, so the Dummy item reaches the holder but no view is changed.
         */
        fun setContent (item: Dummy){

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_dummy, parent, false)

        return MyHolder(view)
    }


    override fun getItemCount(): Int {
        return mDummyList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Indexing the list directly requires position to be below mDummyList.size, which
        // getItemCount ensures while the list stays unchanged.
        holder.setContent(mDummyList[position])
    }

}
