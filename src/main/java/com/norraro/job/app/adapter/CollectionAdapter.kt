/*
 * Shows Job entries as rows with a rotating picture, the job's details and a delete button.
 * onBindViewHolder fills each row and stores its position in the delete button's tag. The adapter
 * itself listens to every delete button, and onClick hands that position to the registered
 * OnCollectionActionListener. The adapter never changes the list itself, so removing the entry and
 * refreshing is left to the listener.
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

class CollectionAdapter(context: Context, data: ArrayList<Job>) : RecyclerView.Adapter<CollectionAdapter.MyHolder>(), View.OnClickListener {

    private var mContext: Context = context
    /**
     * This is the caller's own list, not a copy, so outside changes appear once the adapter is
     * notified.
     */
    private var mData: ArrayList<Job> = data
    /**
     * Stays null until setOnCollectionActionListener is called, and until then delete taps do
     * nothing.
     */
    private var mListener: OnCollectionActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var view: View = LayoutInflater.from(mContext).inflate(R.layout.item_collection, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val job: Job = mData.get(position)
        holder.setContent(job)

        // One listener serves every row, so this tag is the only way onClick learns which row was
        // tapped.
        holder.btnDel.tag = position
        holder.btnDel.setOnClickListener(this)
        with(holder.img)
        {
            // Cycles through five pictures, so position 7 gives 7 % 5 = 2 and shows
            // img_job_position_3, and every fifth row repeats.
            when (position % 5) {
                0 -> this.setImageResource(R.mipmap.img_job_position_1)
                1 -> this.setImageResource(R.mipmap.img_job_position_2)
                2 -> this.setImageResource(R.mipmap.img_job_position_3)
                3 -> this.setImageResource(R.mipmap.img_job_position_4)
                4 -> this.setImageResource(R.mipmap.img_job_position_5)
            }
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.item_collection_img)
        var tvName: TextView = itemView.findViewById(R.id.item_collection_tv_name)
        var btnDel: ImageView = itemView.findViewById(R.id.item_collection_btn_del)
        var tvAddress: TextView = itemView.findViewById(R.id.item_collection_tv_address)
        var tvSalary: TextView = itemView.findViewById(R.id.item_collection_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_collection_tv_unit)
        var tvTime: TextView = itemView.findViewById(R.id.item_collection_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_collection_tv_settle)
        var tvGender: TextView = itemView.findViewById(R.id.item_collection_tv_gender)
        /**
         * Where a Job field is nullable, a null shows as the text "null" rather than as an empty
         * view.
         */
        fun setContent(item: Job): Unit {
            with(item)
            {
                tvName.text = job.toString()
                tvAddress.text = address.toString()
                tvSalary.text = salary.toString()
                tvUnit.text = unit.toString()
                tvTime.text = time.toString()
                tvSettle.text = settle.toString()
                tvGender.text = gender.toString()
            }
        }
    }

    interface OnCollectionActionListener {
        fun onCollectionDel(position: Int)
    }

    override fun onClick(v: View?) {
        val position: Int = v?.tag as Int
        // Checking the id limits the callback to the delete button, even though the adapter is a
        // general View.OnClickListener.
        when (v?.id) {
            R.id.item_collection_btn_del -> mListener?.onCollectionDel(position)
        }
    }

    fun setOnCollectionActionListener(listener: OnCollectionActionListener) {
        this.mListener = listener
    }
}
