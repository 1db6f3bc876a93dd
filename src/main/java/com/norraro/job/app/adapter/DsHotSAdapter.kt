/*
 * Shows a list of Job items as fixed-width cards in a RecyclerView, inflating item_job_ds_hot_s
 * for each row and filling its text views from the Job at that position. The adapter reads the
 * constructor's list by reference, so count and content follow whatever that list holds when the
 * view binds. Each bound row stores its position in the view tag and sends clicks through the
 * adapter itself, which passes the position to the listener registered with
 * setOnDsJobItemClickListener. Only the first three positions get a rank label.
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.model.Job

import java.util.ArrayList

/**
 * Description: 热门职位 适配器类
 */
class DsHotSAdapter (
    private val mContext: Context,
    private val mData: ArrayList<Job>
) : RecyclerView.Adapter<DsHotSAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Stays null until setOnDsJobItemClickListener is called, and clicks are ignored while it is
     * null.
     */
    private var mListener: OnDsJobItemClickListener? = null

    inner class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        var tvRanking: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_ranking)
        var tvCollectCnt: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_collect_cnt)
        var tvApplyCnt: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_apply_cnt)
        var tvName: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_name)
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_unit)
        var tvTime: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_settle)

        fun setContent (item: Job){
            // The collect and apply counts get the suffix 人, so a count of 12 shows as 12人.
            tvCollectCnt.text = item.collect.toString()+"人"
            tvApplyCnt.text = item.apply.toString()+"人"
            tvName.text = item.name.toString()
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
            tvTime.text = item.time.toString()
            tvSettle.text = item.settle.toString()
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_hot_s, parent, false)
        return MyHolder(v)
    }

    /**
     * Binding also resets the tag, click listener, layout params and rank text, so a recycled
     * holder carries nothing over from the row it showed before.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // onClick reads this tag back to report which row was tapped.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        // Each item takes two thirds of the display width
        val space  = mContext.resources.getDimensionPixelSize(R.dimen.x11)
        // Margins come from the x11 dimension on all four sides, so the space between two cards is
        // twice that value.
        holder.itemView.layoutParams = LinearLayout.LayoutParams((F.mDisplayWidth * 2.0 / 3.0).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(space, space, space, space)
        }

        // Positions 0, 1 and 2 show NO.1, NO.2 and NO.3. Position 3 and later get an empty string,
        // which clears any rank left on a recycled holder.
        holder.tvRanking.text = if (position > 2) {
            ""
        } else {
            "NO.${position + 1}"
        }

    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The position comes from the tag set in onBindViewHolder, not from the holder, so it is the
     * position the row had when it was last bound.
     */
    override fun onClick(v: View?) {
        val position: Int = v?.tag as Int
        if (mListener != null) {
            mListener!!.onDsJobItemClick(position)
        }
    }

    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        this.mListener = listener
    }

}
