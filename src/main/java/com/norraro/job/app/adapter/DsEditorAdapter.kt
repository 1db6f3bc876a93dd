/*
 * Shows Job entries as rows with a rotating picture and the job's details, where the whole row can
 * be tapped. onBindViewHolder fills each row and tags the row view with its position. The adapter
 * itself is the click listener for every row, and onClick passes that position to the registered
 * OnDsJobItemClickListener.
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

class DsEditorAdapter(context: Context, data: ArrayList<Job>) : RecyclerView.Adapter<DsEditorAdapter.MyHolder>(), View.OnClickListener {

    private var mContext: Context = context
    /**
     * This is the caller's list, not a copy, so the rows reflect it after the adapter is notified.
     */
    private var mData: ArrayList<Job> = data
    /**
     * Null until setOnDsJobItemClickListener runs, so taps made before then are ignored.
     */
    private var mListener: OnDsJobItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view: View = LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_editor, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return this.mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val job: Job = this.mData.get(position)
        holder.setContent(job)

        // Storing the position on the row view lets the single shared onClick tell rows apart.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        with(holder.img)
        {
            // Cycles through four pictures, so position 6 gives 6 % 4 = 2, which shows
            // img_editor_4.
            when (position % 4) {
                0 -> this.setImageResource(R.mipmap.img_editor_1)
                1 -> this.setImageResource(R.mipmap.img_editor_2)
                2 -> this.setImageResource(R.mipmap.img_editor_4)
                3 -> this.setImageResource(R.mipmap.img_editor_5)
            }
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_salary)
        var tvTime: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_settle)
        var tvGender: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_gender)
        var tvName: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_name)
        var tvAddress: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_address)
        var img: ImageView = itemView.findViewById(R.id.item_job_ds_editor_img)

        fun setContent(item: Job) {
            with(item)
            {
                // Where a Job field is nullable, a null shows as the text "null".
                tvName.text = this.name.toString()
                tvTime.text = this.time.toString()
                tvSettle.text = this.settle.toString()
                tvGender.text = this.gender.toString()
                tvSalary.text = this.salary.toString()
                tvAddress.text = this.address.toString()
            }
        }
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        // No id check is needed here, because only whole row views are given this listener.
        mListener?.onDsJobItemClick(position)
    }

    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        this.mListener = listener
    }
}
