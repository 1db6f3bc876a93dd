/*
 * Lists Job entries from item_job_like as RecyclerView rows showing name, company, salary and
 * unit, with an image chosen by position, and reports row taps. onBindViewHolder fills the row,
 * saves its position in the view tag and routes clicks to this adapter. onClick reads the tag and
 * passes it to the listener registered with setOnJobLikeActionListener. The receiver gets an index
 * into mData, not the Job itself.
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
import java.util.ArrayList

class JobLikeAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<JobLikeAdapter.MyHolder>(), View.OnClickListener {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_job_like, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // One click handler serves all rows, so the tag is how onClick knows which row was tapped.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        // This is the same five-image cycle as the other job lists: position 12 gives 12 % 5 = 2,
        // so img_job_position_3.
        holder.img.setImageResource(when (position % 5) {
            0 -> R.mipmap.img_job_position_1
            1 -> R.mipmap.img_job_position_2
            2 -> R.mipmap.img_job_position_3
            3 -> R.mipmap.img_job_position_4
            4 -> R.mipmap.img_job_position_5
            else -> R.mipmap.img_job_position_1
        })
    }


    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img: ImageView = itemView.findViewById(R.id.item_job_img)
        var tvName: TextView = itemView.findViewById(R.id.item_job_tv_name)
        var tvCompany: TextView = itemView.findViewById(R.id.item_job_tv_company)
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_tv_unit)


        fun setContent(item: Job) {
            tvName.text = item.name.toString()
            tvCompany.text = item.company.toString()
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
        }
    }

    /**
     * Stays null until a listener is registered; the safe call in onClick drops taps made before
     * then.
     */
    private var mListener: OnJobLikeActionListener? = null

    fun setOnJobLikeActionListener(listener: OnJobLikeActionListener) {
        this.mListener = listener
    }


    override fun onClick(v: View?) {
        val position = v?.tag as Int
        mListener?.onJobLikeDetail(position)
    }


    interface OnJobLikeActionListener {

        fun onJobLikeDetail(position: Int)
    }
}
