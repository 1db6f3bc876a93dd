/*
 * Renders Job entries as RecyclerView rows inflated from item_job and filled by
 * MyHolder.setContent with name, company, settle, salary and unit text. onBindViewHolder also
 * picks each row's image by position, cycling through five mipmap images so that neighbouring rows
 * differ. No click handling is attached to these rows.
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

class JobAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<JobAdapter.MyHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_job, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // The image follows the row index, not the Job: position 7 gives 7 % 5 = 2, so
        // img_job_position_3. The same job shows a different image if its position changes.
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
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_tv_settle)
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_tv_unit)


        /**
         * Each field goes through toString() before it is set, so non-text values appear in their
         * string form.
         */
        fun setContent(item: Job) {
            tvName.text = item.name.toString()
            tvCompany.text = item.company.toString()
            tvSettle.text = item.settle.toString()
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
        }
    }

}
