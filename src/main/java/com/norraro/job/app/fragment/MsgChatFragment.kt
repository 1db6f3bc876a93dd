/*
 * Shows a paged list of job applications loaded from the JOB_APPLY_LIST endpoint, with
 * pull-to-refresh and load-more. A refresh sets mPage to 1 and a load-more increments it.
 * initParams then sends that page number with the user id and TAKE_COUNT. disposeResult ends the
 * matching animation, replaces or extends mMsgList, toggles the empty view and enables load-more
 * from the paging data. mPage is shared by the request and result paths, so a failed later page is
 * rolled back for the next load-more to retry.
 */
package com.norraro.job.app.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.activity.MsgDetailActivity
import com.norraro.job.app.adapter.MsgAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

/**
 * 消息-对话
 */
class MsgChatFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvMsg: RecyclerView
    private lateinit var mMsgAdapter: MsgAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * Handed to MsgAdapter and changed in place here: cleared when page 1 arrives and appended to
     * for later pages.
     */
    private val mMsgList = ArrayList<Job>()

    /**
     * One-based page number sent as "Page". A value of 1 marks a refresh; anything higher marks a
     * load-more.
     */
    private var mPage = 1

    override fun init() {
        initView()
        setListener()
    }

    override fun getLayoutResID(): Int =
        R.layout.fragment_msg_list

    private fun initView() {
        mLlEmpty = findViewById(R.id.msg_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvMsg = findViewById(R.id.msg_rv_msgs)
        mRvMsg.layoutManager = LinearLayoutManager(mContext)

        mMsgAdapter = MsgAdapter(mContext!!, mMsgList)
        mHfAdapter = RecyclerAdapterWithHF(mMsgAdapter)
        mRvMsg.adapter = mHfAdapter

        // Starts the first load through the refresh handler after 150 ms, so the initial request
        // also goes through onRefreshBegin with page 1.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                loadData(API.JOB_APPLY_LIST, false)
            }
        }

        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is raised before the request goes out. If page 3 fails, disposeResult
                // lowers it back to 2, so the next load-more asks for 3 again.
                mPage++
                loadData(API.JOB_APPLY_LIST, false)
            }
        })
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mMsgList[position].jobId)
        switchActivity(MsgDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_APPLY_LIST -> {
                param.addParam("user_id", F.mUser.id)
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
            }
            else -> {}
        }
    }

    /**
     * Stops the refresh or load-more animation before the response is checked, so it ends on
     * failure too. mPage == 1 tells the two cases apart.
     */
    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_APPLY_LIST) {
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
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
                    // Only a load-more page is rolled back; the list and empty view stay as they
                    // were.
                    if (mPage > 1) mPage--
                    return
                }

                val data = result.data

                if (data != null) {
                    if (mPage == 1) {
                        // A refresh replaces the whole list, while later pages are appended to it.
                        mMsgList.clear()
                    }
                    val results = data.results
                    if (results != null && !results.isEmpty()) {
                        mMsgList.addAll(results)
                    }
                    mHfAdapter.notifyDataSetChangedHF()

                    // The empty view shows only when no message is listed.
                    mLlEmpty.visibility = if (mMsgList.isEmpty()) View.VISIBLE else View.GONE

                    // Load-more stays disabled when the response carries no paging info.
                    mPtrFrame.setLoadMoreEnable(if (data.paging != null) data.paging!!.hasMore() else false)
                }
            }
            else -> {}
        }
    }
}
