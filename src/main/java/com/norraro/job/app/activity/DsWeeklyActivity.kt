/*
 * Shows a paged list of jobs from API.JOB_LIST_WEEKLY in a pull-to-refresh RecyclerView and opens
 * a job's detail screen when it is tapped. A refresh sets mPage to 1 and a load-more raises it.
 * initParams sends that page with the request, and disposeResult handles the response.
 * disposeResult uses mPage to end the right animation and to step the page back if the request
 * fails. It then replaces or extends mJobList, which the adapter reads directly.
 */
package com.norraro.job.app.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.R
import com.norraro.job.app.adapter.DsWeeklyAdapter
import com.norraro.job.app.adapter.OnDsJobItemClickListener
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

class DsWeeklyActivity : DataLoadActivity(), View.OnClickListener,
    OnDsJobItemClickListener {

    /**
     * Shown only when a successful load leaves mJobList empty.
     */
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJobs: RecyclerView

    /**
     * The same list object is passed to DsWeeklyAdapter. Filling it and calling
     * notifyDataSetChangedHF is how new rows reach the screen, and onDsJobItemClick indexes into
     * it.
     */
    private val mJobList = ArrayList<Job>()
    private lateinit var mJobAdapter: DsWeeklyAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * Page number starting at 1. The value 1 means a refresh, and anything larger means a
     * load-more, so disposeResult uses it to decide whether to clear the list and which completion
     * call to make.
     */
    private var mPage = 1

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mLlEmpty = findViewById(R.id.ds_weekly_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJobs = findViewById(R.id.ds_weekly_rv_jobs)
        mRvJobs.layoutManager = LinearLayoutManager(this)
        mJobAdapter = DsWeeklyAdapter(this, mJobList)
        // The wrapper is what the RecyclerView holds, so updates must be announced through
        // mHfAdapter rather than mJobAdapter.
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJobs.adapter = mHfAdapter

        // Delayed, so the first load runs after init has also called setListener. The refresh then
        // goes through onRefreshBegin with the handler already installed.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                loadData(API.JOB_LIST_WEEKLY, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Raised before the request so initParams sends the next page. For example, after
                // the first page loads, a load-more asks for Page 2. It is stepped back if that
                // request fails.
                mPage++
                loadData(API.JOB_LIST_WEEKLY, false)
            }
        })
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        mJobAdapter.setOnDsJobItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onDsJobItemClick(position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST_WEEKLY -> {
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
                param.addParam("type", 3)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST_WEEKLY) {
            // With mPage 1 the pull-to-refresh header is closed; with mPage 3 the load-more footer
            // is.
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }
        if (response == null) {
            // A failed load-more is asked for again by the next one.
            if (api == API.JOB_LIST_WEEKLY && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_LIST_WEEKLY -> {
                val r = fromJson(response, ResultJobList::class.java)
                if (!r.isSuccess) {
                    // An unsuccessful result rolls the page back like a null response, but shows
                    // no toast.
                    if (mPage > 1) mPage--
                    return
                }
                r.data?.run {
                    // Page 1 replaces the whole list, while later pages are appended after the
                    // rows already shown.
                    if (mPage == 1) mJobList.clear()
                    if (!results.isNullOrEmpty()) {
                        mJobList.addAll(results!!)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more stays on only while paging reports more pages; missing paging
                    // turns it off.
                    mPtrFrame.setLoadMoreEnable(paging?.hasMore() ?: false)
                }
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int =
        R.layout.activity_ds_weekly
}
