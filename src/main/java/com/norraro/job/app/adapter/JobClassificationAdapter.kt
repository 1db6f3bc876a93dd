/*
 * Renders Job entries as RecyclerView rows from item_job_classification, showing name, address,
 * salary, time, settle, gender and unit. This row has no company field and no click handling. Each
 * holder looks up its image view and seven text views once, when it is created. onBindViewHolder
 * then only assigns text and an image, so a recycled row is fully refilled on each bind.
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

class JobClassificationAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<JobClassificationAdapter.MyHolder>() {

    /**
     * The lookups run once per holder in the property initializers. Each id must exist in
     * item_job_classification, or findViewById returns null and the assignment to a non-null
     * property throws.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.item_job_classification_img)
        var tvName: TextView = itemView.findViewById(R.id.item_job_classification_tv_name)
        var tvAddress: TextView = itemView.findViewById(R.id.item_job_classification_tv_address)
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_classification_tv_salary)
        var tvTime: TextView = itemView.findViewById(R.id.item_job_classification_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_classification_tv_settle)
        var tvGender: TextView = itemView.findViewById(R.id.item_job_classification_tv_gender)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_classification_tv_unit)


        fun setContent(item: Job) {
            tvName.text = item.name.toString()
            tvAddress.text = item.address.toString()
            tvSalary.text = item.salary.toString()
            tvTime.text = item.time.toString()
            tvSettle.text = item.settle.toString()
            tvGender.text = item.gender.toString()
            tvUnit.text = item.unit.toString()

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_job_classification, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // The five images cycle by index: position 4 gives img_job_position_5, and position 5
        // wraps back to img_job_position_1.
        holder.img.setImageResource(when (position % 5) {
            0 -> R.mipmap.img_job_position_1
            1 -> R.mipmap.img_job_position_2
            2 -> R.mipmap.img_job_position_3
            3 -> R.mipmap.img_job_position_4
            4 -> R.mipmap.img_job_position_5
            else -> R.mipmap.img_job_position_1
        })

    }


}
