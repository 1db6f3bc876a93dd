/*
 * The activity searches job listings by keyword. On start it requests hot-search tags
 * (FILTER_TYPE) and shows them as a tag cloud. Typing a non-empty keyword, or tapping a tag, hides
 * the tags and requests page 1 of JOB_LIST. initParams builds each request from the shared
 * mKeyword and mPage fields. disposeResult first ends the refresh or load-more indicator, then
 * parses the response, and rolls mPage back when a load-more fails.
 */
package com.norraro.job.app.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.R
import com.norraro.job.app.adapter.SearchHotAdapter
import com.norraro.job.app.adapter.SearchResultAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.model.Option
import com.norraro.job.app.result.ResultHotSearch
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.app.view.TagCloudLayout
import com.norraro.job.common.util.statusbar.StatusBarCompat
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF

class SearchActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener, TagCloudLayout.OnTagItemClickListener {

    private lateinit var mEtKeyword: EditText
    private lateinit var mLlSearchHot: View
    private var mSearchHotList: ArrayList<Option> = ArrayList()
    private lateinit var mSearchHotAdapter: SearchHotAdapter
    private lateinit var mTclSearchHot: TagCloudLayout

    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView
    private var mJobList: ArrayList<Job> = ArrayList()
    private lateinit var mJobAdapter: SearchResultAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    override fun getLayoutResID(): Int = R.layout.activity_search

    /**
     * 1-based page sent as "Page". On page 1 the result list is replaced, and higher pages are
     * appended. loadMore raises it before its request, and failures lower it again.
     */
    private var mPage: Int = 1

    /**
     * Sent as "search". It is set by afterTextChanged and by a tag click.
     */
    private var mKeyword: String = ""

    override fun init() {
        initView()
        setListener()
        // The hot tags are requested before any keyword exists, so the tag cloud can be filled
        // first.
        loadData(API.FILTER_TYPE, true)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtKeyword = findViewById(R.id.search_et_keyword)
        mLlSearchHot = findViewById(R.id.search_ll_hot)
        // The adapter gets this instance, and disposeResult adds to it in place, so both must keep
        // sharing the same list object.
        mSearchHotList = ArrayList()
        mTclSearchHot = findViewById(R.id.search_tcl_hot)
        mSearchHotAdapter = SearchHotAdapter(this, mSearchHotList)
        mTclSearchHot.setAdapter(mSearchHotAdapter)
        mLlEmpty = findViewById(R.id.search_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJob = findViewById(R.id.search_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(this)
        // The adapter holds the mJobList reference, and changes are announced through mHfAdapter.
        // Reassigning mJobList instead of mutating it would leave the adapter showing the old
        // list.
        mJobAdapter = SearchResultAdapter(this, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJob.adapter = mHfAdapter
        // After 150 ms this triggers onRefreshBegin, which only resets mPage and ends the refresh.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.search_et_keyword)) {
            // Returning false lets the field's normal touch handling, such as cursor placement,
            // still run after focus is enabled.
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                // Nothing is listed before a keyword is typed, so the refresh ends here.
                frame.refreshComplete()
            }

            // Returning false refuses pull-to-refresh gestures, so onRefreshBegin is reached
            // through autoRefresh.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean = false
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is raised first so that initParams sends the next page; for example,
                // page 2 follows page 1.
                ++mPage
                loadData(API.JOB_LIST, false)
            }
        })
        mEtKeyword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each edit that leaves text restarts at page 1 and sends a request, so typing "dev"
            // sends three. Clearing the field shows the tags again but keeps the current results.
            override fun afterTextChanged(s: Editable?) {
                mKeyword = s?.toString() ?: ""
                if (TextUtils.isEmpty(mKeyword)) {
                    mLlSearchHot.visibility = View.VISIBLE
                } else {
                    mLlSearchHot.visibility = View.GONE
                    mPage = 1
                    loadData(API.JOB_LIST, false)
                }
            }

        })
        for (id in intArrayOf(R.id.btn_back)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mTclSearchHot.setOnTagItemClickListener(this)
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun OnTagItemClick(position: Int) {
        mKeyword = mSearchHotList[position].name
        // setText runs afterTextChanged, which sets mPage to 1 and sends its own JOB_LIST request
        // before the one below.
        mEtKeyword.setText(mKeyword)
        mLlSearchHot.visibility = View.GONE
        loadData(API.JOB_LIST, true)
    }

    override fun OnTagItemLongClick(position: Int) {

    }


    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        // The position indexes mJobList directly, and the job id is passed to the detail screen
        // under "job_id".
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    /**
     * It fills the query for whichever API is being requested, reading mKeyword and mPage at the
     * moment of the call.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.FILTER_TYPE -> {
                param.addParam("type", 1)
            }
            API.JOB_LIST -> {
                param.addParam("search", mKeyword)
                param.addParam("Page", mPage)
                param.addParam("Size", TAKE_COUNT)
            }
            else -> {}
        }
    }

    /**
     * The indicator is ended before any parsing so it stops even on failure. mPage == 1 tells a
     * refresh apart from a load-more.
     */
    override fun disposeResult(api: API, response: String?) {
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
            API.FILTER_TYPE -> {
                val hotSearch = fromJson(response, ResultHotSearch::class.java)
                if (!hotSearch.isSuccess) {
                    return
                }

                hotSearch.data?.let {
                    if (!it.types.isNullOrEmpty()) {
                        // Tags are appended, not replaced, so every successful FILTER_TYPE
                        // response adds to the existing ones.
                        mSearchHotList.addAll(it.types!!)
                    }
                    mSearchHotAdapter.notifyDataSetChanged()
                }
            }
            API.JOB_LIST -> {
                val resultJobList = fromJson(response, ResultJobList::class.java)
                if (!resultJobList.isSuccess) {
                    // An unsuccessful result rolls the page back just as a null response does, so
                    // the next load-more asks for the same page.
                    if (mPage > 1) mPage--
                    return
                }
                resultJobList.data?.let {
                    // Example: page 1 brings 10 jobs, so the list is cleared and holds 10; page 2
                    // brings 10 more, which are appended for 20 rows.
                    if (mPage == 1) {
                        mJobList.clear()
                    }
                    if (!it.results.isNullOrEmpty()) {
                        mJobList.addAll(it.results!!)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // Load-more stays on only while paging reports more results. A missing paging
                    // object turns it off.
                    mPtrFrame.setLoadMoreEnable(it.paging?.hasMore() ?: false)

                    // The empty view is judged on the merged list, so a later page with no results
                    // does not show it.
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                }


            }
            else -> {}
        }
    }
}
