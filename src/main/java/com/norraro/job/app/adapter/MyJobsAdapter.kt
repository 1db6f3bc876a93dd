/*
 * Lists the user's job entries, each with two action buttons, and reports button taps to a
 * registered OnMyJobsActionListener. onBindViewHolder fills a MyHolder from the Job at that
 * position, stores the position in each button's tag, and sends both buttons to this adapter's own
 * onClick. onClick reads the tag back and uses the view id to choose the listener callback. The
 * action row is shown only for jobs whose apply flag is 1.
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

/**
 * 当前类注释:我的兼职Adapter
 *
 */
class MyJobsAdapter(private val mContext: Context,private val mData: ArrayList<Job>) : RecyclerView.Adapter<MyJobsAdapter.MyHolder>(),View.OnClickListener{

    /**
     * Stays null until setOnMyJobsActionListener is called, and the safe calls in onClick ignore
     * taps until then.
     */
    private var mListener : OnMyJobsActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_jobs,parent,false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        // The tag must be written again on every bind because holders are recycled across
        // positions, and a stale tag would report the wrong row.
        holder.btnCancelRegistered.tag = position
        holder.btnCancelRegistered.setOnClickListener(this)
        holder.btnConfirmAccept.tag = position
        holder.btnConfirmAccept.setOnClickListener(this)

        // The picture cycles through five images by position. Position 7 gives 7 % 5 = 2 and so
        // img_job_position_3, while positions 0, 5 and 10 fall to else and get img_job_position_1.
        holder.img.setImageResource(
                when(position % 5){
                    1-> R.mipmap.img_job_position_2
                    2-> R.mipmap.img_job_position_3
                    3-> R.mipmap.img_job_position_4
                    4-> R.mipmap.img_job_position_5
                    else-> R.mipmap.img_job_position_1
                }
        )
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img : ImageView
        var tvName : TextView
        var tvAddress : TextView
        var tvTime : TextView
        var tvSettle : TextView
        var tvGender : TextView
        var tvSalary : TextView
        var tvUnit : TextView

        var llAction : View

        var btnCancelRegistered : TextView
        var btnConfirmAccept : TextView

        init{
            img = itemView.findViewById(R.id.item_my_jobs_img)
            tvName = itemView.findViewById(R.id.item_my_jobs_tv_name)
            tvAddress = itemView.findViewById(R.id.item_my_jobs_tv_address)
            tvTime = itemView.findViewById(R.id.item_my_jobs_tv_time)
            tvSettle = itemView.findViewById(R.id.item_my_jobs_tv_settle)
            tvGender = itemView.findViewById(R.id.item_my_jobs_tv_gender)
            tvSalary = itemView.findViewById(R.id.item_my_jobs_tv_salary)
            tvUnit = itemView.findViewById(R.id.item_my_jobs_tv_unit)

            llAction = itemView.findViewById(R.id.item_my_jobs_ll_action)

            btnCancelRegistered = itemView.findViewById(R.id.item_my_jobs_btn_cancel_register)
            btnConfirmAccept = itemView.findViewById(R.id.item_my_jobs_btn_confirm_accept)
        }

        fun setContent(item: Job) {
            tvName.text = item.job.toString()
            tvAddress.text = item.address.toString()
            tvTime.text = item.time.toString()
            tvSettle.text = item.settle.toString()
            tvGender.text = item.gender.toString()
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
            // GONE rather than INVISIBLE, so rows without the buttons also drop the space the
            // action row would take up.
            llAction.visibility = if(item.apply==1) View.VISIBLE else View.GONE
        }
    }

    /**
     * The position passed on is the one stored at bind time, so the listener should look up the
     * Job in the same list this adapter shows.
     */
    override fun onClick(v: View?) {
        val position = v?.tag as Int
        when(v?.id){
            R.id.item_my_jobs_btn_cancel_register -> mListener?.onCancelRegister(position)
            R.id.item_my_jobs_btn_confirm_accept -> mListener?.onConfirmAccept(position)
        }
    }

    fun setOnMyJobsActionListener(listener: OnMyJobsActionListener){
        mListener = listener
    }

    interface OnMyJobsActionListener{
        fun  onCancelRegister(position: Int)
        fun  onConfirmAccept(position: Int)
    }
}
