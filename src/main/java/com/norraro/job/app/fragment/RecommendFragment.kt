/*
 * Shows a paged, pull-to-refresh job list with an empty-state view, and opens a job's detail
 * screen on tap. A refresh resets mPage to 1 and asks for the job list, and load-more raises mPage
 * and asks for the next page. disposeResult merges each answer into mJobList, which mJobAdapter
 * reads through the header/footer wrapper. mPage is lowered again when a load-more fails or is
 * refused, so the next load-more asks for the same page.
 */
package com.norraro.job.app.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.activity.JobDetailActivity
import com.norraro.job.app.adapter.JobAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.City
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

class RecommendFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView
    /**
     * Shown in place of the list when a successful load leaves mJobList empty.
     */
    private lateinit var mLlEmpty: View

    private lateinit var mJobAdapter: JobAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * The adapter reads this same list, so it is cleared and filled in place and never replaced.
     */
    private val mJobList = ArrayList<Job>()
    private var mPage: Int = 1

    private var mCity: City? = null

    override fun getLayoutResID(): Int {
        return R.layout.fragment_recommend
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mLlEmpty = findViewById(R.id.recommend_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJob = findViewById(R.id.recommend_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(mContext)

        mJobAdapter = JobAdapter(mContext!!, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)

        mRvJob.adapter = mHfAdapter

        // The first load is started a little after layout, through the same refresh path a pull
        // uses.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.JOB_LIST, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener {
            // The page is raised before the request so that initParams sends the new page.
            mPage += 1
            loadData(API.JOB_LIST, false)
        }
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    /**
     * Keeps the city for later job-list requests and reloads from page 1 with it.
     */
    fun refreshAfterSelectCity(city: City) {
        mCity = city
        mPtrFrame.autoRefresh()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST -> {
                // Type 2 tells this list apart from the type 1 list that OptimizeFragment asks
                // for; city is added only once one is chosen.
                param.addParam("type", 2)
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
                mCity?.let {
                    param.addParam("city", it.id)
                }
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // The spinner is stopped before the response is checked: page 1 ends the refresh, and any
        // later page ends the load-more.
        if (api == API.JOB_LIST) {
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
                // A refused page leaves the list and the empty view unchanged and steps mPage
                // back, so a refused page 3 leaves mPage at 2.
                if (!result.isSuccess) {
                    if (mPage > 1) mPage--
                    return
                }
                val data = result.data
                if (data != null) {
                    // Page 1 replaces the list, so a refresh or a new city drops the old jobs;
                    // later pages append to it.
                    if (mPage == 1) {
                        mJobList.clear()
                    }
                    if (data.results != null && data.results!!.isNotEmpty()) {
                        mJobList.addAll(data.results!!)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // The empty view is only updated here, after a successful load that returns
                    // data; failed requests leave it as it was.
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more is switched off when paging is missing or reports no more pages.
                    mPtrFrame.setLoadMoreEnable(data.paging?.hasMore() ?: false)
                }
            }
            else -> {
            }
        }
    }
}
