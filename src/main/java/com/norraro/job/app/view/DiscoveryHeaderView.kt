/*
 * Header for a discovery screen that shows three job sections, each a RecyclerView bound to its
 * own adapter over a list this view owns. The constructor inflates the layout, then initView
 * builds the lists and adapters before setListener attaches click handlers, since those handlers
 * are registered on the adapters. Callers push data through setWeeklyData, setEditorData and
 * setHotData, which refill the owned lists in place and notify the adapters. Section buttons open
 * the full list screens; item clicks open JobDetailActivity with the chosen job's id under the
 * "job_id" extra.
 */
package com.norraro.job.app.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.activity.DsEditorActivity
import com.norraro.job.app.activity.DsHotActivity
import com.norraro.job.app.activity.DsWeeklyActivity
import com.norraro.job.app.activity.JobDetailActivity
import com.norraro.job.app.adapter.DsEditorSAdapter
import com.norraro.job.app.adapter.DsHotSAdapter
import com.norraro.job.app.adapter.DsWeeklyAdapter
import com.norraro.job.app.adapter.OnDsJobItemClickListener
import com.norraro.job.app.model.Job

class DiscoveryHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), View.OnClickListener {

    private lateinit var mRvWeeklyList: RecyclerView
    private lateinit var mRvEditorRecommend: RecyclerView
    private lateinit var mRvHotJobs: RecyclerView

    private lateinit var mLlContent: View
    private lateinit var mWeeklyAdapter: DsWeeklyAdapter
    private lateinit var mEditorAdapter: DsEditorSAdapter
    private lateinit var mHotAdapter: DsHotSAdapter

    /**
     * Backing lists are handed to the adapters once in initView; they must be changed in place,
     * never reassigned, or the adapters would keep showing the old list.
     */
    private var mWeeklyList: ArrayList<Job> = ArrayList()
    private var mEditorList: ArrayList<Job> = ArrayList()
    private var mHotList: ArrayList<Job> = ArrayList()

    init {
        // Inflating with this view as root attaches the layout's children to this LinearLayout,
        // which the findViewById calls in init depend on.
        View.inflate(context, R.layout.discovery_header, this)
        init()
    }

    private fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mLlContent = findViewById(R.id.discovery_header_ll_content)
        mRvWeeklyList = findViewById(R.id.discovery_rv_weekly_list)
        // The weekly list scrolls vertically, while the editor and hot lists below use horizontal
        // layout managers.
        mRvWeeklyList.layoutManager = LinearLayoutManager(context)
        mWeeklyAdapter = DsWeeklyAdapter(context, mWeeklyList)
        mRvWeeklyList.adapter = mWeeklyAdapter
        mRvEditorRecommend = findViewById(R.id.discovery_rv_editor_recommend)
        mRvEditorRecommend.layoutManager = LinearLayoutManager(context).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        mEditorAdapter = DsEditorSAdapter(context, mEditorList)
        mRvEditorRecommend.adapter = mEditorAdapter
        mRvHotJobs = findViewById(R.id.discovery_rv_hot_jobs)
        mRvHotJobs.layoutManager = LinearLayoutManager(context).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        mHotAdapter = DsHotSAdapter(context, mHotList)
        mRvHotJobs.adapter = mHotAdapter
    }

    private fun setListener() {
        // All three section buttons share this view's onClick, which tells them apart by id.
        val ids = intArrayOf(R.id.discovery_btn_weekly_list, R.id.discovery_btn_editor_recommend, R.id.discovery_btn_hot_jobs)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mWeeklyAdapter.setOnDsJobItemClickListener(object : OnDsJobItemClickListener {
            // The position is used as an index into the same list the adapter was built on, so
            // both must stay in step.
            override fun onDsJobItemClick(position: Int) {
                context.startActivity(Intent(context, JobDetailActivity::class.java).apply {
                    putExtra("job_id", mWeeklyList[position].id)
                })
            }
        })

        mEditorAdapter.setOnDsJobItemClickListener(object : OnDsJobItemClickListener {
            override fun onDsJobItemClick(position: Int) {
                context.startActivity(Intent(context, JobDetailActivity::class.java).apply {
                    putExtra("job_id", mEditorList[position].id)
                })
            }
        })

        mHotAdapter.setOnDsJobItemClickListener(object : OnDsJobItemClickListener {
            override fun onDsJobItemClick(position: Int) {
                context.startActivity(Intent(context, JobDetailActivity::class.java).apply {
                    putExtra("job_id", mHotList[position].id)
                })
            }
        })
    }

    /**
     * A null view or an unmatched id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.discovery_btn_weekly_list -> {
                context.startActivity(Intent(context, DsWeeklyActivity::class.java))
            }
            R.id.discovery_btn_editor_recommend -> {
                context.startActivity(Intent(context, DsEditorActivity::class.java))
            }
            R.id.discovery_btn_hot_jobs -> {
                context.startActivity(Intent(context, DsHotActivity::class.java))
            }
        }
    }

    fun setWeeklyData(data: List<Job>?) {
        // Clearing first means a null or empty argument leaves the section empty rather than
        // showing stale jobs.
        mWeeklyList.clear()
        if (data != null && data.isNotEmpty()) {
            // At most three jobs are kept, e.g. 7 incoming jobs show the first 3; addAll copies
            // the elements, so the subList view is not retained.
            mWeeklyList.addAll(if (data.size > 3) data.subList(0, 3) else data)
        }
        mWeeklyAdapter.notifyDataSetChanged()
    }

    fun setEditorData(data: List<Job>?) {
        mEditorList.clear()
        if (data != null && data.isNotEmpty()) {
            // The editor section keeps at most five jobs, e.g. 8 incoming show the first 5.
            mEditorList.addAll(if (data.size > 5) data.subList(0, 5) else data)
        }
        mEditorAdapter.notifyDataSetChanged()
    }

    fun setHotData(data: List<Job>?) {
        mHotList.clear()
        if (data != null && data.isNotEmpty()) {
            // The hot section also keeps at most five jobs.
            mHotList.addAll(if (data.size > 5) data.subList(0, 5) else data)
        }
        mHotAdapter.notifyDataSetChanged()

        // Only setHotData makes the content container visible; the other two setters leave its
        // visibility unchanged, and it is shown here even when the hot list is empty.
        mLlContent.visibility = View.VISIBLE
    }
}
