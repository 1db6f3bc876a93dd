/*
 * Shows the current user's job applications in a paged, pull-to-refresh list and lets the user
 * cancel or confirm an application. init reads the apply filter from the arguments, builds the
 * adapters, wires the refresh and load-more handlers, and schedules the first refresh. Every
 * request goes through loadData: initParams fills each API's parameters, and disposeResult parses
 * the reply and ends the refresh or load-more state. Cancel and confirm store the tapped position
 * in mHandledPos for initParams to read, and on success reload page one.
 */
package com.norraro.job.app.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.activity.JobDetailActivity
import com.norraro.job.app.adapter.MyJobsAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

class MyJobsFragment : DataLoadFragment(), MyJobsAdapter.OnMyJobsActionListener,
        RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView
    private lateinit var mJobAdapter: MyJobsAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private val mJobList = arrayListOf<Job>()
    /**
     * Set just before a cancel or confirm request; initParams indexes mJobList with it, so the
     * list must not change between the tap and the request.
     */
    private var mHandledPos = 0
    /**
     * One-based page number; 1 means a refresh that replaces the list, and higher values mean
     * load-more pages that are appended.
     */
    private var mPage = 1
    /**
     * Read from the "job_apply" argument, defaulting to 0, and sent as the "apply" filter on every
     * list request.
     */
    private var mApply = 0

    override fun getLayoutResID(): Int = R.layout.fragment_my_jobs

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        arguments?.let {
            mApply = it.getInt("job_apply", 0)
        }
    }

    private fun initView() {
        mLlEmpty = findViewById(R.id.my_jobs_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJob = findViewById(R.id.my_jobs_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(mContext)
        mJobAdapter = MyJobsAdapter(mContext!!, mJobList)
        // The list is wrapped for header and footer support, so data changes are announced through
        // this wrapper with notifyDataSetChangedHF.
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJob.adapter = mHfAdapter
        // Posted with a 150 ms delay so the first page loads through the same refresh path as a
        // manual pull.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.JOB_APPLY_LIST, false)
            }
        }
        mPtrFrame.setOnLoadMoreListener {
            // The page is advanced before the request, and disposeResult steps it back if the load
            // fails.
            mPage++
            loadData(API.JOB_APPLY_LIST, false)
        }
        mJobAdapter.setOnMyJobsActionListener(this)
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onCancelRegister(position: Int) {
        mHandledPos = position
        loadData(API.JOB_APPLY_CANCEL, true)
    }

    override fun onConfirmAccept(position: Int) {
        mHandledPos = position
        loadData(API.JOB_APPLY_CONFIRM, true)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].jobId)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_APPLY_LIST -> {
                param.addParam("user_id", F.mUser.id)
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
                param.addParam("apply", mApply)
            }
            API.JOB_APPLY_CANCEL -> {
                param.addParam("job_id", mJobList[mHandledPos].jobId)
                param.addParam("apply", 0)
            }
            API.JOB_APPLY_CONFIRM -> {
                param.addParam("job_id", mJobList[mHandledPos].jobId)
                param.addParam("apply", 3)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api === API.JOB_APPLY_LIST) {
            // mPage picks which indicator to stop: page 1 ends the pull-to-refresh header, and any
            // later page ends the load-more footer.
            if (mPage == 1) mPtrFrame.refreshComplete() else mPtrFrame.loadMoreComplete(true)
        }

        if (response == null) {
            // A failed load-more is asked for again by the next one.
            if (api == API.JOB_APPLY_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_APPLY_LIST -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    // A rejected page is also rolled back without a toast; for example, a failed
                    // page 3 leaves mPage at 2, so the next load-more asks for page 3 again.
                    if (mPage > 1) mPage--
                    return
                }
                result.data?.apply {
                    // Page 1 replaces the list and later pages append to it, so the empty view
                    // only shows when no page has added jobs.
                    if (mPage == 1) mJobList.clear()
                    if (results?.isNotEmpty() == true) mJobList.addAll(results!!)
                    mHfAdapter.notifyDataSetChangedHF()
                    mLlEmpty.visibility = if(mJobList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more stays enabled only while paging reports more pages; a missing
                    // paging object turns it off.
                    mPtrFrame.setLoadMoreEnable(paging?.hasMore() ?: false)
                }
            }
            API.JOB_APPLY_CANCEL, API.JOB_APPLY_CONFIRM -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess){
                    showToast(result.message)
                    return
                }
                // After a status change, the list is reloaded from the first page so the updated
                // entry replaces the stale one.
                mPage = 1
                loadData(API.JOB_APPLY_LIST, false)
            }
            else -> {
            }
        }
    }
}
