/*
 * Lists jobs from API.JOB_LIST_HOT one page at a time, using a pull-to-refresh frame that can also
 * load more. mPage is shared between the listeners, initParams and disposeResult. The listeners
 * change it before calling loadData, initParams sends it as the page, and disposeResult uses it to
 * choose between closing the refresh or the load-more and between replacing or appending rows. A
 * failed load-more lowers mPage again, so the next attempt asks for the same page. Row taps open
 * JobDetailActivity for the chosen job.
 */
package com.norraro.job.app.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.adapter.DsHotAdapter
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

class DsHotActivity : DataLoadActivity(), View.OnClickListener, OnDsJobItemClickListener {
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJobs: RecyclerView

    private val mJobList = ArrayList<Job>()
    private lateinit var mJobAdapter: DsHotAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * A value of 1 marks a refresh; any higher value is a load-more.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int = R.layout.activity_ds_hot

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mLlEmpty = findViewById(R.id.ds_hot_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJobs = findViewById(R.id.ds_hot_rv_jobs)

        mRvJobs.layoutManager = LinearLayoutManager(this)
        mJobAdapter = DsHotAdapter(this, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJobs.adapter = mHfAdapter

        // Loading begins as a refresh started on the frame after a 150 ms delay, not through a
        // direct loadData call.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // A refresh always restarts from page 1, so the response handler clears the list.
                mPage = 1
                loadData(API.JOB_LIST_HOT, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Increasing the page first lets the request carry the new page number; if the
                // response fails, disposeResult steps it back.
                ++mPage
                loadData(API.JOB_LIST_HOT, false)
            }
        })
        for (id in intArrayOf(
            R.id.btn_back
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mJobAdapter.setOnDsJobItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            else -> {
            }
        }
    }

    override fun onDsJobItemClick(position: Int) {
        val args = Bundle()
        // mJobList is indexed directly by the clicked position.
        args.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, args)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST_HOT -> {
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
                // The type parameter is fixed at 5 for this list; Page and Size follow the current
                // page and TAKE_COUNT.
                param.addParam("type", 5)
            }

            else -> {
            }
        }
    }

    override fun disposeResult(api: API, resStr: String?) {
        when (api) {
            API.JOB_LIST_HOT -> {
                // The matching indicator is stopped before any failure check, so it ends even when
                // no data arrives.
                if (mPage == 1) {
                    mPtrFrame.refreshComplete()
                } else {
                    mPtrFrame.loadMoreComplete(true)
                }
            }

            else -> {
            }
        }
        if (resStr == null) {
            // A failed load-more is asked for again by the next one.
            if (api == API.JOB_LIST_HOT && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_LIST_HOT -> {
                val result = resStr.fromJson(ResultJobList::class.java)
                if (!result.isSuccess) {
                    // A response that reports no success undoes a load-more page and returns with
                    // no toast.
                    if (mPage > 1) mPage--
                    return
                }
                // A null data block changes nothing on screen.
                result.data?.let { data ->
                    if (mPage == 1) {
                        // Page 1 replaces the rows, and later pages add to them; 10 hot jobs plus
                        // 5 more leaves 15.
                        mJobList.clear()
                    }
                    val results = data.results
                    if (!results.isNullOrEmpty()) {
                        mJobList.addAll(results)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                    // With no paging info, or when paging reports no more pages, load-more is
                    // turned off.
                    mPtrFrame.setLoadMoreEnable(data.paging?.hasMore() ?: false)
                }
            }

            else -> {
            }
        }
    }
}
