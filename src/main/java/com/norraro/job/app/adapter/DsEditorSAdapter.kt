/*
 * 编辑推荐小卡片：为列表中的每个 Job 生成一张卡片，并把卡片点击转发出去。onCreateViewHolder 加载 item_job_ds_editor_s
 * 布局。onBindViewHolder 填入文字，重新设置卡片的宽度和外边距，按位置轮换背景图，并把 position 存入 itemView 的
 * tag。适配器自身就是每张卡片的点击监听器，onClick 读回这个 tag，再通知 setOnDsJobItemClickListener 设置的监听器。
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.model.Job

/**
 * description 编辑推荐小卡片适配器
 */

class DsEditorSAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<DsEditorSAdapter.MyHolder>(), View.OnClickListener {

    /**
     * 接收被点击卡片的位置。调用 setOnDsJobItemClickListener 之前为 null，此时点击不会有任何反应。
     */
    private var mListener: OnDsJobItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_editor_s, parent, false)
        return MyHolder(itemView)
    }


    override fun getItemCount() = mData.size

    /**
     * 每次绑定都要重设布局参数和图片，因为复用的 holder 会带着上一次绑定留下的值。
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        //重新计算宽高
        val margin = mContext.resources.getDimensionPixelSize(R.dimen.x11)
        // 宽度取 F.mDisplayWidth 的三分之二并截断为整数，例如 1080 得到 720 px。高度随内容变化，四边外边距都是 R.dimen.x11。
        holder.itemView.layoutParams = LinearLayout.LayoutParams((F.mDisplayWidth * 2.0 / 3.0).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin, margin, margin, margin)
        }
        //按位置轮换卡片背景图
        holder.img.setImageResource(
                when (position % 4) {
                    1 -> R.mipmap.img_editor_2
                    2 -> R.mipmap.img_editor_4
                    3 -> R.mipmap.img_editor_5
                    else -> R.mipmap.img_editor_1
                }
        )

    }

    /**
     * 取回 onBindViewHolder 存下的位置，所以拿到的是最近一次绑定时的下标。
     */
    override fun onClick(v: View?) {
        val pos = v?.tag as Int
        mListener?.onDsJobItemClick(pos)
    }

    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        this.mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_salary)
        var tvTime: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_settle)
        var tvGender: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_gender)

        var tvName: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_name)
        var tvAddress: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_address)

        var img: ImageView = itemView.findViewById(R.id.item_job_ds_editor_img)


        /**
         * 每个字段都经过字符串模板，显示的文字就是该字段的 toString 结果。
         */
        fun setContent(item: Job) {
            tvName.text = "${item.name}"
            tvTime.text = "${item.time}"
            tvSettle.text = "${item.settle}"
            tvGender.text = "${item.gender}" //性别
            tvSalary.text = "${item.salary}"
            tvAddress.text = "${item.address}"
        }
    }

}
