/*
 * Shows one category of jobs as a paged list and opens a job's detail screen when its row is
 * tapped. The category comes from the "job_classification" extra and sets both the title and the
 * request filter. Pull-to-refresh sets mPage to 1 and load-more raises it before each load.
 * initParams turns mType and mPage into request parameters. disposeResult closes the matching
 * indicator, steps mPage back after a failure, and either replaces or extends mJobList, which the
 * adapter shows directly.
 */
package com.norraro.job.app.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.R
import com.norraro.job.app.adapter.JobClassificationAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.common.util.statusbar.StatusBarCompat
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

/**
 * 兼职分类列表
 * 类型[mType], -1：日结！0：匹配！9：品牌！10：宅家！11：急聘
 */
class JobClassificationActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {
    /**
     * The adapter wraps this same list, so refresh clears it and load-more appends to it in place,
     * and item clicks index into it.
     */
    private val mJobList: ArrayList<Job> = ArrayList()
    /**
     * A page number counted from 1 and sent as "Page"; it is kept on failure only by decrementing
     * after the fact.
     */
    private var mPage = 1
    /**
     * Set from the extra, defaulting to 0; the value -1 makes the request filter by settle_id
     * instead of type.
     */
    private var mType = 0

    private lateinit var mLlAb: LinearLayout
    private lateinit var mLlEmpty: View
    private lateinit var mRvJob: RecyclerView
    private lateinit var mTvTitle: TextView
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mJobAdapter: JobClassificationAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    override fun getLayoutResID(): Int {
        return R.layout.activity_job_classification
    }

    override fun init() {
        // Extras must be read before initView so the title switch sees the real mType.
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mType = bundle.getInt("job_classification", 0)
        }
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true) //透明化状态栏
        mLlAb = findViewById(R.id.ll_ab)
        // The header height is the status bar height plus the y100 dimension, for example 72 px
        // plus 200 px gives 272 px. The matching top padding keeps content below the translucent
        // status bar.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.layoutParams = params
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mTvTitle = findViewById(R.id.job_classification_tv_name)
        // An unknown type shows the "匹配" title but is still sent unchanged as the type parameter.
        mTvTitle.text = when (mType) {
            -1 -> "日结"
            0 -> "匹配"
            9 -> "品牌"
            10 -> "宅家"
            11 -> "急聘"
            else -> "匹配"
        }
        mLlEmpty = findViewById(R.id.job_classification_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJob = findViewById(R.id.job_classification_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(this)
        mJobAdapter = JobClassificationAdapter(this, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJob.adapter = mHfAdapter
        //加载框自动刷新
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150L)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                loadData(API.JOB_LIST, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                mPage++
                loadData(API.JOB_LIST, false)
            }
        })
        val ids = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    /**
     * 条目点击事件
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        val bundle = Bundle()
        // The tapped job's id is passed to the detail screen under "job_id".
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST -> {
                // For type -1 the request carries settle_id=0 and no type; for type 10 it carries
                // type=10.
                if (mType == -1) {
                    param.addParam("settle_id", 0)
                } else {
                    param.addParam("type", mType)
                }
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api === API.JOB_LIST) {
            // Page 1 means the request came from a refresh, so the refresh header is closed; any
            // other page closes the load-more footer.
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }
        if (response == null) {
            // A failed load-more is asked for again by the next one.
            if (api == API.JOB_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_LIST -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    // An unsuccessful result likewise undoes the load-more increment, leaving the
                    // list unchanged.
                    if (mPage > 1) mPage--
                    return
                }
                val data = result.data
                if (data != null) {
                    // A first page replaces the whole list, even when its results are null or
                    // empty.
                    if (mPage == 1) {
                        mJobList.clear()
                    }
                    val list = data.results
                    if (list != null && !list.isEmpty()) {
                        mJobList.addAll(list)
                    }
                    //数据刷新
                    mHfAdapter.notifyDataSetChangedHF()
                    //是否显示空视图
                    // Shown only when no job is listed, so an empty last page keeps the earlier ones.
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                    val paging = data.paging
                    // Load-more stays enabled only while paging reports more pages; a missing
                    // paging object turns it off.
                    mPtrFrame.setLoadMoreEnable(paging?.hasMore() ?: false)
                }
            }
            else -> {
            }
        }
    }
}
