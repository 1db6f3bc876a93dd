/*
 * Lists the user's collected jobs with pull-to-refresh and load-more paging, and lets the user
 * remove an entry. Refresh and load-more set mPage and call loadData for JOB_COLLECT_LIST.
 * initParams adds the page and size, and disposeResult replaces or extends mCollectionList and
 * redraws through the wrapper adapter. Deleting stores the row in mHandledPos, confirms through a
 * dialog and sends JOB_COLLECT with isCollect 0, removing that row on success. A CollectEvent from
 * EventBus triggers a fresh refresh.
 */
package com.norraro.job.app.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.adapter.CollectionAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.CollectEvent
import com.norraro.job.app.model.DataPage
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.common.dialog.OnNewClickListener
import com.norraro.job.common.util.statusbar.StatusBarCompat
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

import de.greenrobot.event.EventBus

import java.util.ArrayList

class CollectionActivity : DataLoadActivity(), View.OnClickListener,
    RecyclerAdapterWithHF.OnItemClickListener, CollectionAdapter.OnCollectionActionListener {
    private var mLlEmpty: View? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvCollection: RecyclerView? = null
    /**
     * Shared with CollectionAdapter, so each change to it is followed by notifyDataSetChangedHF.
     */
    private val mCollectionList: ArrayList<Job> = ArrayList()
    private var mCollectionAdapter: CollectionAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    /**
     * One-based page sent as Page: refresh resets it to 1, load-more raises it, and disposeResult
     * lowers it again when that load fails.
     */
    private var mPage: Int = 1
    /**
     * Row picked for deletion; it is read both when building the JOB_COLLECT params and when
     * removing the row after success.
     */
    private var mHandledPos: Int = 0
    override fun getLayoutResID(): Int {
        return R.layout.activity_collection
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mLlEmpty = findViewById(R.id.collection_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvCollection = findViewById(R.id.collection_rv_collection)
        mRvCollection!!.setLayoutManager(LinearLayoutManager(this))
        mCollectionAdapter = CollectionAdapter(this, mCollectionList)
        mHfAdapter = RecyclerAdapterWithHF(mCollectionAdapter!!)
        mRvCollection!!.setAdapter(mHfAdapter)

        // Delayed by 150 ms so that setListener has installed the PtrHandler before autoRefresh
        // fires onRefreshBegin for page 1.
        mPtrFrame!!.postDelayed(object : Runnable {
            override fun run() {
                mPtrFrame!!.autoRefresh()
            }
        }, 150)
    }

    private fun setListener() {
        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.JOB_COLLECT_LIST, false)
            }
        })
        mPtrFrame!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Raised before the request so initParams sends the next page number.
                mPage++
                loadData(API.JOB_COLLECT_LIST, false)
            }
        })

        val ids = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mCollectionAdapter!!.setOnCollectionActionListener(this)
        mHfAdapter!!.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.btn_back -> finish()
            else -> {}
        }
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mCollectionList.get(position).jobId)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun onCollectionDel(position: Int) {
        // 删除收藏
        mHandledPos = position
        showNewAlertsTitleDialog(
            "温馨提示",
            "确认要删除吗？",
            "取消",
            "确定",
            object : OnNewClickListener {
                override fun onLeftClick() {
                }

                // Only the right button sends the request; initParams reads mHandledPos to fill
                // job_id.
                override fun onRightClick() {
                    loadData(API.JOB_COLLECT, true)
                }
            })
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_COLLECT -> {
                param.addParam("job_id", mCollectionList.get(mHandledPos).jobId)
                // isCollect 0 with this job id is the delete request started from onCollectionDel.
                param.addParam("isCollect", 0)
            }
            API.JOB_COLLECT_LIST -> {
                param.addParam("Page", mPage)
                // Each page holds TAKE_COUNT jobs, e.g. page 2 asks for the rows after the first
                // TAKE_COUNT.
                param.addParam("Size", TAKE_COUNT)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // The refresh or load-more indicator is stopped before the null check, so it ends even on
        // failure. mPage tells which of the two was running.
        if (api == API.JOB_COLLECT_LIST) {
            if (mPage == 1) {
                mPtrFrame!!.refreshComplete()
            } else {
                mPtrFrame!!.loadMoreComplete(true)
            }
        }
        if (response == null) {
            // A failed load-more is asked for again by the next one.
            if (api == API.JOB_COLLECT_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_COLLECT_LIST -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    // A rejected load-more page is also stepped back, but unlike a null response
                    // no toast is shown.
                    if (mPage > 1) mPage--
                    return
                }
                val data: ResultJobList.Data? = result.data
                if (data != null) {
                    // Page 1 replaces the list and later pages append to it.
                    if (mPage == 1) {
                        mCollectionList.clear()
                    }
                    val results: List<Job>? = data.results
                    if (results != null && !results.isEmpty()) {
                        mCollectionList.addAll(results)
                    }
                    mHfAdapter!!.notifyDataSetChangedHF()
                    mLlEmpty!!.setVisibility(if (mCollectionList.isEmpty()) View.VISIBLE else View.GONE)
                    val paging: DataPage? = data.paging
                    // Load-more stays enabled only while paging reports more; a missing paging
                    // block turns it off.
                    mPtrFrame!!.setLoadMoreEnable(if (paging != null) paging.hasMore() else false)
                }
            }

            API.JOB_COLLECT -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Removes the row at mHandledPos, so this relies on the list order being the same
                // as when the dialog was confirmed.
                mCollectionList.removeAt(mHandledPos)
                mHfAdapter!!.notifyDataSetChangedHF()
                mLlEmpty!!.setVisibility(if (mCollectionList.isEmpty()) View.VISIBLE else View.GONE)
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the activity's lifetime so onEventMainThread receives CollectEvent;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread by its method name. Any CollectEvent reloads from
     * page 1 through autoRefresh.
     */
    fun onEventMainThread(event: CollectEvent) {
        mPtrFrame!!.autoRefresh()
    }
}
