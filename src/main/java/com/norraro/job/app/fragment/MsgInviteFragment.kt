/*
 * Shows a paged list of invite messages with pull-to-refresh and load-more, and opens
 * MsgDetailActivity for a tapped entry. Refresh resets mPage to 1 and load-more increments it, and
 * both call loadData with JOB_INVITE_LIST. initParams sends whatever mPage holds as the Page
 * parameter. disposeResult ends the refresh or load-more animation, steps mPage back on failure,
 * and otherwise replaces or extends mMsgList. It then updates the empty view and whether load-more
 * stays enabled.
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

class MsgInviteFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    /**
     * One-based page to request. Besides the request itself, a value of 1 tells disposeResult that
     * the response belongs to a refresh rather than to a load-more.
     */
    private var mPage = 1
    /**
     * Every loaded entry across all pages, in order. It is changed in place and never reassigned,
     * and is cleared only when a page-1 response succeeds.
     */
    private val mMsgList = ArrayList<Job>()

    private lateinit var mMsgAdapter: MsgAdapter

    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    private lateinit var mPtrFrame: PtrClassicFrameLayout

    private lateinit var mRvMsg: RecyclerView

    private lateinit var mLlEmpty: View

    override fun getLayoutResID(): Int {
        return R.layout.fragment_msg_list
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mLlEmpty = findViewById(R.id.msg_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvMsg = findViewById(R.id.msg_rv_msgs)
        mRvMsg.layoutManager = LinearLayoutManager(mContext)
        mMsgAdapter = MsgAdapter(mContext!!, mMsgList)
        mHfAdapter = RecyclerAdapterWithHF(mMsgAdapter)
        mRvMsg.adapter = mHfAdapter

        // After the 150 ms delay, the refresh handler runs, which gives the first load without a
        // pull from the user.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {

        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {

                // Reset before loadData so that the request asks for page 1 and the result
                // replaces the list instead of appending to it.
                mPage = 1
                loadData(API.JOB_INVITE_LIST, false)
            }
        })

        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // For example, after pages 1 and 2 have loaded, mPage becomes 3 before the request
                // goes out.
                mPage++
                loadData(API.JOB_INVITE_LIST, false)
            }
        })

        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?,
            position: Int) {
        val bundle = Bundle()
        // The entry's jobId is passed to the detail screen under the key "job_id".
        bundle.putLong("job_id", mMsgList[position].jobId)
        switchActivity(MsgDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {

        when (param.api) {

            API.JOB_INVITE_LIST -> {
                // Requests carry the current user's id, the page number and TAKE_COUNT as the page
                // size.
                param.addParam("user_id", F.mUser.id)
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {

        //刷新关闭操作
        if (api == API.JOB_INVITE_LIST) {
            // This runs before the null check so the spinner stops on failure as well. For
            // example, mPage 1 ends a refresh and mPage 3 ends a load-more.
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }

        if (response == null) {
            // A failed load-more is asked for again by the next one.
            if (api == API.JOB_INVITE_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }

        when (api) {

            API.JOB_INVITE_LIST -> {

                val result = fromJson(response, ResultJobList::class.java)

                // When the server reports failure, the page is rolled back as for a null response.
                // The list, the empty view and the load-more state stay as they were, and no toast
                // is shown.
                if (!result.isSuccess) {
                    if (mPage > 1) mPage--
                    return
                }

                result.data?.let {
                    if (mPage == 1) {
                        mMsgList.clear()
                    }

                    // Null or empty results add nothing, but the adapter is still notified and the
                    // empty view updated. For example, a refresh that returns no results leaves
                    // the list cleared and the empty view visible.
                    it.results?.takeIf {
                        it.isNotEmpty()
                    }?.apply {
                        mMsgList.addAll(this)
                    }

                    mHfAdapter.notifyDataSetChangedHF()

                    // The empty view shows only when no message is listed.
                    mLlEmpty.visibility = if (mMsgList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more stays enabled only while paging reports more pages. A missing
                    // paging object disables it.
                    mPtrFrame.setLoadMoreEnable(it.paging?.hasMore() ?: false)
                }
            }
            else -> {
            }
        }
    }
}
