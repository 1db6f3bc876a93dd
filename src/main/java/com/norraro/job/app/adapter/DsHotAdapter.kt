/*
 * 热门职位列表：把每个 Job 绑定到 item_job_ds_hot 布局，前三名显示排名标签。onBindViewHolder 填入文字，并把 position 存入 itemView 的
 * tag。适配器自身就是每一行的点击监听器，onClick 读回这个 tag，再交给 setOnDsJobItemClickListener 设置的监听器。
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.model.Job

/**
 * description 热门职位适配器
 */

class DsHotAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<DsHotAdapter.MyHolder>(), View.OnClickListener {

    /**
     * 调用 setOnDsJobItemClickListener 之前为 null，此时点击会被忽略。
     */
    private var mListener: OnDsJobItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_hot, parent, false)
        return MyHolder(itemView)
    }


    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
        // 位置 0 到 2 显示 NO.1 到 NO.3，之后的行清空为 ""。必须清空，否则复用的前三名 holder 会保留旧的排名文字。
        holder.tvRanking.text = if (position > 2) "" else "NO.${position + 1}"
    }

    /**
     * 用绑定时存下的位置作为点击项的下标。
     */
    override fun onClick(v: View?) {
        val pos = v?.tag as Int
        mListener?.onDsJobItemClick(pos)
    }

    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        this.mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvRanking: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_ranking)
        var tvCollectCnt: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_collect_cnt)
        var tvApplyCnt: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_apply_cnt)
        var tvName: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_name)
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_unit)
        var tvTime: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_ds_hot_tv_settle)
        fun setContent(item: Job) {

            // 收藏数和申请数后面都接单位"人"，例如 collect 为 12 时显示"12人"。
            tvCollectCnt.text = "${item.collect}人"
            tvApplyCnt.text = "${item.apply}人"
            tvName.text = "${item.name}"
            tvSalary.text = "${item.salary}"
            tvUnit.text = "${item.unit}"
            tvTime.text = "${item.time}"
            tvSettle.text = "${item.settle}"

        }
    }

}
