/*
 * Shows a list of Job records as message rows in a RecyclerView. Each row is inflated from
 * item_msg, MyHolder looks its views up once, and setContent fills them from the Job at that
 * position. The adapter keeps the caller's list by reference, so changes to that list show up only
 * after the caller notifies the adapter.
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
import com.norraro.job.app.util.DateUtil

/**
 * 当前类注释:消息Adapter
 */
class MsgAdapter(private val mContext: Context,private val mData: ArrayList<Job>): RecyclerView.Adapter<MsgAdapter.MyHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_msg,parent,false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imgAvatar : ImageView
        var tvTitle : TextView
        var tvTime : TextView
        var tvContent : TextView

        init {
            imgAvatar = itemView.findViewById(R.id.item_msg_img_avatar)
            tvTitle = itemView.findViewById(R.id.item_msg_tv_title)
            tvTime = itemView.findViewById(R.id.item_msg_tv_time)
            tvContent = itemView.findViewById(R.id.item_msg_tv_content)
        }

        /**
         * Every row gets the same company avatar. The time text is the created string, parsed with
         * the pattern yyyy-MM-dd HH:mm:ss and then formatted again as MM-dd HH:mm.
         */
        fun setContent(item: Job) {
            imgAvatar.setImageResource(R.mipmap.img_position_company)
            tvTitle.text = item.company.toString()
            tvTime.text = DateUtil.longToString(DateUtil.stringToLong(item.created,"yyyy-MM-dd HH:mm:ss"),"MM-dd HH:mm")
            tvContent.text = "感谢您报名【${item.job}】"
        }
    }
}
