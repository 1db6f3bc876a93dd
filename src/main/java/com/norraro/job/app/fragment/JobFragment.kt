/*
 * Shows a paged job list with pull-to-refresh, load-more and a filter popup, and opens a job's
 * detail screen when a row is tapped. Refresh, load-more and filter confirmation all set mPage and
 * call loadData with API.JOB_LIST. initParams then builds the request from mPage, mTime and the
 * chosen filter options, and disposeResult fills mJobList. A filter tap first requests
 * API.FILTER_TYPE, and its response opens the popup, whose callbacks store the selections until
 * confirm reloads page 1.
 */
package com.norraro.job.app.fragment

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.R
import com.norraro.job.app.activity.JobDetailActivity
import com.norraro.job.app.adapter.JobAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.model.Option
import com.norraro.job.app.result.ResultFilterType
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.app.view.FilterPopupWindow
import com.norraro.job.app.view.JobFilterView
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

class JobFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener, JobFilterView.OnJobFilterListener {
    /**
     * The same list object is given to JobAdapter and is indexed by onItemClick, so it is changed
     * in place rather than replaced.
     */
    private var mJobList = arrayListOf<Job>()
    /**
     * One-based page number; it is raised before a load-more and lowered again if that load fails.
     */
    private var mPage = 1

    /**
     * Read from the "job_time" argument, defaulting to 0, and sent as "time" on every job list
     * request.
     */
    private var mTime = 0

    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView

    private lateinit var mJobAdapter: JobAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * Stored by the public showFilterPopup so that the popup can drop down from it once the filter
     * options arrive.
     */
    private var anchor: View? = null

    /**
     * A null selection leaves that filter out of the request.
     */
    private var mType: Option? = null
    private var mSettle: Option? = null
    private var mGender: Option? = null

    private var mPopupWindow: PopupWindow? = null
    private var mJobFilterView: JobFilterView? = null

    /**
     * setListener runs after initView but before the first refresh, because that refresh is posted
     * with a delay.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    /**
     * 加载额外的数据
     */
    private fun loadExtraData() {
        arguments?.let { mTime = it.getInt("job_time", 0) }
    }

    override fun getLayoutResID(): Int = R.layout.fragment_job

    /**
     * 初始化布局
     */
    private fun initView() {
        mLlEmpty = findViewById<View>(R.id.job_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJob = findViewById(R.id.job_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(mContext)
        mJobAdapter = JobAdapter(mContext!!, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJob.adapter = mHfAdapter
        // The delay lets setListener attach the refresh handler first; autoRefresh then calls
        // onRefreshBegin, which loads page 1.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    /**
     * 设置监听事件
     */
    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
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
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    fun showFilterPopup(view: View) {
        anchor = view
        loadData(API.FILTER_TYPE, true)
    }

    /**
     * 显示筛选弹窗
     */
    private fun showFilterPopup(typeData: List<Option>?, settleData: List<Option>?, genderData: List<Option>?) {
        // A new popup window is made on each call, while one JobFilterView is created once and
        // reused.
        mPopupWindow = FilterPopupWindow(mContext!!)
        if (mJobFilterView == null) {
            mJobFilterView = JobFilterView(mContext)
        }
        mJobFilterView?.setTypeData(typeData)
        mJobFilterView?.setSettleData(settleData)
        mJobFilterView?.setGenderData(genderData)
        mJobFilterView?.setOnJobFilterListener(this)
        mPopupWindow?.contentView = mJobFilterView
        mPopupWindow?.showAsDropDown(anchor, 0, 0)
    }

    /**
     * The selection is only stored here; no request is made until onJobFilterConfirm.
     */
    override fun onJobFilterType(type: Option) {
        mType = type
    }

    override fun onJobFilterSettle(settle: Option) {
        mSettle = settle
    }

    override fun onJobFilterGender(gender: Option) {
        mGender = gender
    }

    override fun onJobFilterConfirm() {
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        }
        // Going back to page 1 makes disposeResult clear the old rows, so the filtered results
        // replace them.
        mPage = 1
        loadData(API.JOB_LIST, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST -> {
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
                param.addParam("time", mTime)
                mType?.let { param.addParam("type", it.id) }
                mSettle?.let { param.addParam("settle", it.id) }
                mGender?.let { param.addParam("gender", it.id) }
            }
            // Only FILTER_TYPE gets this fixed type value, and only JOB_LIST requests carry paging
            // and filters.
            API.FILTER_TYPE -> param.addParam("type", 9999)
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST) {
            // mPage tells a refresh from a load-more, so the matching indicator is stopped, even
            // when the request failed.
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
                    // For example, if page 3 fails, mPage returns to 2, and the next load-more
                    // asks for page 3 again.
                    if (mPage > 1) mPage--
                    return
                }
                // A success with no data leaves the list and the load-more state unchanged.
                val list = result.data ?: return
                // Page 1 replaces the rows, and later pages append to them.
                if (mPage == 1) {
                    mJobList.clear()
                }
                list.results?.let {
                    if (it.isNotEmpty()) {
                        mJobList.addAll(it)
                    }
                }
                mHfAdapter.notifyDataSetChangedHF()
                // The empty view depends on the whole list, not on this page, so an empty later
                // page keeps the earlier rows showing.
                mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                // Missing paging info turns load-more off.
                mPtrFrame.setLoadMoreEnable(list.paging?.hasMore() ?: false)
            }
            API.FILTER_TYPE -> {
                val result = fromJson(response, ResultFilterType::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                showFilterPopup(result.d5?.results, result.d2?.results, result.d4?.results)
            }
            else -> {}
        }
    }
}
