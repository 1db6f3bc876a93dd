/*
 * Shows a list of Job records as rows in a RecyclerView. onCreateViewHolder inflates the
 * item_search_result layout, MyHolder looks up its row views once, and onBindViewHolder fills a
 * recycled holder with the job at that position plus a picture chosen by position. The list passed
 * to the constructor is kept as the same object, so getItemCount always follows its current size.
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.model.Job

class SearchResultAdapter(context: Context, data: ArrayList<Job>) : RecyclerView.Adapter<SearchResultAdapter.MyHolder>() {

    private var mContext: Context = context

    private var mData: ArrayList<Job> = data

    /**
     * Each view is found once when the holder is created, so rebinding a recycled row only sets
     * text and an image.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img: ImageView = itemView.findViewById(R.id.item_search_result_img)
        var tvName: TextView = itemView.findViewById(R.id.item_search_result_tv_name)
        var tvAddress: TextView = itemView.findViewById(R.id.item_search_result_tv_address)
        var tvSalary: TextView = itemView.findViewById(R.id.item_search_result_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_search_result_tv_unit)
        var tvTime: TextView = itemView.findViewById(R.id.item_search_result_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_search_result_tv_settle)
        var tvGender: TextView = itemView.findViewById(R.id.item_search_result_tv_gender)

        fun setContent(item: Job) {
            tvName.text = "${item.name}"
            tvAddress.text = "${item.address}"
            tvSalary.text = "${item.salary}"
            tvUnit.text = "${item.unit}"
            tvTime.text = "${item.time}"
            tvSettle.text = "${item.settle}"
            tvGender.text = "${item.gender}"
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // attachToRoot is false, so the parent supplies layout params while RecyclerView adds the
        // view itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        // The image depends on the row, not the job, and repeats every five rows: position 0 gives
        // img_job_position_1, and position 7 gives 7 % 5 = 2, so img_job_position_3.
        holder.img.setImageResource(when (position % 5) {
            1 -> R.mipmap.img_job_position_2
            2 -> R.mipmap.img_job_position_3
            3 -> R.mipmap.img_job_position_4
            4 -> R.mipmap.img_job_position_5
            else -> {
                R.mipmap.img_job_position_1
            }
        })
    }
}
