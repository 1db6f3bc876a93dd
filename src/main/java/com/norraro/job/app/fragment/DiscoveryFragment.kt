/*
 * Shows a discovery screen whose list header is filled by three job-list requests sent one after
 * another. init builds the pull-to-refresh frame and a RecyclerView whose adapter wraps
 * DummyAdapter with a DiscoveryHeaderView header, then installs the refresh handler. 150 ms later
 * autoRefresh reaches onRefreshBegin, which sends the weekly request. Each response arrives in
 * disposeResult, which passes the results to the header and sends the next request, so the frame
 * and header views must exist before any response returns. initParams supplies paging and a type
 * code for each request.
 */
package com.norraro.job.app.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.adapter.DummyAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.Dummy
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.app.view.DiscoveryHeaderView
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

/**
 * desc   : 发现
 */
class DiscoveryFragment : DataLoadFragment() {
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvDummy: RecyclerView
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mDummyAdapter: DummyAdapter
    private lateinit var mHeaderView: DiscoveryHeaderView

    private var mDummyList = arrayListOf<Dummy>()

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        // 设置不处理加载更多
        mPtrFrame.setLoadMoreEnable(false)

        mRvDummy = findViewById(R.id.discovery_rv_discovery)
        mRvDummy.layoutManager = LinearLayoutManager(mContext)
        mDummyAdapter = DummyAdapter(mContext!!,mDummyList)
        mHfAdapter = RecyclerAdapterWithHF(mDummyAdapter)

        mHeaderView = DiscoveryHeaderView(mContext!!)
        mHfAdapter.addHeader(mHeaderView)
        mRvDummy.adapter = mHfAdapter

        // The refresh is posted 150 ms after setup instead of being started inline, so it runs
        // after init has returned.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            // Returning false makes the handler decline a refresh started by a user pull, so the
            // posted autoRefresh is the only path into onRefreshBegin in this code.
            override fun checkCanDoRefresh(
                    frame: PtrFrameLayout?,
                    content: View?,
                    header: View?
            ): Boolean {
                // 不能刷新
                return false
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                loadData(API.JOB_LIST_WEEKLY, false)
            }
        })
    }

    override fun getLayoutResID() = R.layout.fragment_discovery

    /**
     * Every job-list request asks for page 1 with 3 items, and only the type value differs: 3 for
     * weekly, 4 for editor and 5 for hot. Any other API gets no parameters.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            // 周热门兼职
            API.JOB_LIST_WEEKLY -> {
                param.addParam("Page", 1)
                param.addParam("Size", 3)
                param.addParam("type", 3)
            }
            // 经理推荐
            API.JOB_LIST_EDITOR -> {
                param.addParam("Page", 1)
                param.addParam("Size", 3)
                param.addParam("type", 4)
            }
            // 热门兼职
            API.JOB_LIST_HOT -> {
                param.addParam("Page", 1)
                param.addParam("Size", 3)
                param.addParam("type", 5)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Requests run in sequence weekly, editor, hot. The refresh indicator is completed when
        // the hot response arrives, null or not, or when a failed request stops the chain early.
        if (api == API.JOB_LIST_HOT || response == null) {
            mPtrFrame.refreshComplete()
        }
        if (response == null) {
            showToast(R.string.request_failed)
        } else {
            when (api) {
                API.JOB_LIST_WEEKLY -> {
                    val result = response.fromJson(ResultJobList::class.java)
                    // A failed weekly result ends the refresh early, so the editor and hot requests
                    // are never sent.
                    if (!result.isSuccess) {
                        mPtrFrame.refreshComplete()
                        return
                    }
                    // A successful result with null data leaves the weekly section unchanged but
                    // still goes on to the editor request.
                    result.data?.let { mHeaderView.setWeeklyData(it.results) }

                    // The next request is sent only from here, which keeps the three calls
                    // ordered: each one starts after the previous response has been handled.
                    loadData(API.JOB_LIST_EDITOR, false)
                }

                API.JOB_LIST_EDITOR -> {
                    val result = response.fromJson(ResultJobList::class.java)
                    if (!result.isSuccess) {
                        mPtrFrame.refreshComplete()
                        return
                    }
                    result.data?.let {
                        mHeaderView.setEditorData(it.results)
                    }

                    loadData(API.JOB_LIST_HOT, false)
                }

                API.JOB_LIST_HOT -> {
                    val result = response.fromJson(ResultJobList::class.java)
                    // No refreshComplete call is needed here, because for the hot API it already
                    // ran at the top of the method.
                    if (!result.isSuccess) {
                        return
                    }
                    result.data?.let {
                        mHeaderView.setHotData(it.results)
                    }
                }
                else -> {}
            }
        }
    }
}
