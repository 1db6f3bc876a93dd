/*
 * Shows weekly Job items in a RecyclerView, inflating item_job_ds_weekly for each row and writing
 * name, settle, apply count, salary and unit from the Job at that position. On top of the text,
 * each row gets a background, image, text color and sign-up button background chosen from one of
 * seven sets. The set is picked by position modulo 7, so rows 0, 7 and 14 look the same. Clicks
 * work as in the hot list: the adapter stores the position in the view tag, acts as the click
 * listener, and forwards the position to the OnDsJobItemClickListener once one is registered.
 */
package com.norraro.job.app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.model.Job

import java.util.ArrayList

/**
 * Description: 每周 适配器类
 */
class DsWeeklyAdapter (
    private val mContext: Context,
    private val mData: ArrayList<Job>
) : RecyclerView.Adapter<DsWeeklyAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Null until setOnDsJobItemClickListener runs, and clicks are dropped in that state.
     */
    private var mListener: OnDsJobItemClickListener? = null

    /**
     * The holder caches all seven views once, so binding only sets text, colors and resources.
     */
    inner class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        var img: ImageView = itemView.findViewById(R.id.item_job_ds_weekly_img)
        var tvName: TextView = itemView.findViewById(R.id.item_job_ds_weekly_tv_name)
        var tvSettle: TextView =
            itemView.findViewById(R.id.item_job_ds_weekly_tv_settle)
        var tvApplyCnt: TextView =
            itemView.findViewById(R.id.item_job_ds_weekly_tv_apply_cnt)
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_ds_weekly_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_ds_weekly_tv_unit)
        var btnSignUp: TextView =
            itemView.findViewById(R.id.item_job_ds_weekly_btn_sign_up)

        /**
         * Only text is set here. Colors and backgrounds depend on position and are set in
         * onBindViewHolder, so the text part and the styling are changed in two different places.
         */
        fun setContent (item: Job){
            tvName.text = item.name.toString()
            tvSettle.text = item.settle.toString()
            // The apply count gets the suffix 人报名, so 5 shows as 5人报名.
            tvApplyCnt.text = item.apply.toString()+"人报名"
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_weekly, parent, false)
        return MyHolder(v)
    }

    /**
     * Every style property below is set on every bind, whatever the branch. This keeps a recycled
     * holder from keeping the colors of an earlier position.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        // Read back in onClick as the position reported to the listener.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        // Backgrounds, images and colors cycle every seven items
        holder.itemView.setBackgroundResource(when(position % 7){
            // Remainders 1 to 6 select sets 2 to 7, and remainder 0 falls to else and set 1. For
            // example, position 8 gives 8 % 7 = 1 and uses the _2 background.
            1 -> R.drawable.item_job_ds_weekly_2_bg
            2 -> R.drawable.item_job_ds_weekly_3_bg
            3 -> R.drawable.item_job_ds_weekly_4_bg
            4 -> R.drawable.item_job_ds_weekly_5_bg
            5 -> R.drawable.item_job_ds_weekly_6_bg
            6 -> R.drawable.item_job_ds_weekly_7_bg
            else -> R.drawable.item_job_ds_weekly_1_bg
        })

        // The image uses the same remainder-to-set mapping as the background, so position 8 also
        // shows img_weekly_2.
        holder.img.setImageResource(when(position % 7){
            1 -> R.mipmap.img_weekly_2
            2 -> R.mipmap.img_weekly_3
            3 -> R.mipmap.img_weekly_4
            4 -> R.mipmap.img_weekly_5
            5 -> R.mipmap.img_weekly_6
            6 -> R.mipmap.img_weekly_7
            else -> R.mipmap.img_weekly_1
        })

        // The same seven hex colors appear in six separate when blocks. A palette change has to be
        // repeated in each one, or the views in a row will go out of step.
        holder.tvName.setTextColor(Color.parseColor(when(position % 7){
            1 -> "#F67B0E"
            2 -> "#5184EE"
            3 -> "#19A06A"
            4 -> "#F85430"
            5 -> "#0CB1A0"
            6 -> "#6758CF"
            else -> "#0E89CC"
        }))
        holder.tvSettle.setTextColor(Color.parseColor(when(position % 7){
            1 -> "#F67B0E"
            2 -> "#5184EE"
            3 -> "#19A06A"
            4 -> "#F85430"
            5 -> "#0CB1A0"
            6 -> "#6758CF"
            else -> "#0E89CC"
        }))
        holder.tvApplyCnt.setTextColor(Color.parseColor(when(position % 7){
            1 -> "#F67B0E"
            2 -> "#5184EE"
            3 -> "#19A06A"
            4 -> "#F85430"
            5 -> "#0CB1A0"
            6 -> "#6758CF"
            else -> "#0E89CC"
        }))
        holder.tvSalary.setTextColor(Color.parseColor(when(position % 7){
            1 -> "#F67B0E"
            2 -> "#5184EE"
            3 -> "#19A06A"
            4 -> "#F85430"
            5 -> "#0CB1A0"
            6 -> "#6758CF"
            else -> "#0E89CC"
        }))
        holder.tvUnit.setTextColor(Color.parseColor(when(position % 7){
            1 -> "#F67B0E"
            2 -> "#5184EE"
            3 -> "#19A06A"
            4 -> "#F85430"
            5 -> "#0CB1A0"
            6 -> "#6758CF"
            else -> "#0E89CC"
        }))
        holder.btnSignUp.setTextColor(Color.parseColor(when(position % 7){
            1 -> "#F67B0E"
            2 -> "#5184EE"
            3 -> "#19A06A"
            4 -> "#F85430"
            5 -> "#0CB1A0"
            6 -> "#6758CF"
            else -> "#0E89CC"
        }))
        // The button background follows the same mapping, so the _N button drawable matches the _N
        // row background and image.
        holder.btnSignUp.setBackgroundResource(when(position % 7){
            1 -> R.drawable.item_job_ds_weekly_btn_sign_2_bg
            2 -> R.drawable.item_job_ds_weekly_btn_sign_3_bg
            3 -> R.drawable.item_job_ds_weekly_btn_sign_4_bg
            4 -> R.drawable.item_job_ds_weekly_btn_sign_5_bg
            5 -> R.drawable.item_job_ds_weekly_btn_sign_6_bg
            6 -> R.drawable.item_job_ds_weekly_btn_sign_7_bg
            else -> R.drawable.item_job_ds_weekly_btn_sign_1_bg
        })
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The position comes from the tag, so it is the value from the row's last bind.
     */
    override fun onClick(v: View?) {
        val position: Int = v?.tag as Int
        if (mListener != null) {
            mListener!!.onDsJobItemClick(position)
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        this.mListener = listener
    }

}
