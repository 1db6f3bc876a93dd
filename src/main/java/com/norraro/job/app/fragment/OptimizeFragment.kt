/*
 * Shows a paged, pull-to-refresh list of jobs under a header with a banner and category buttons,
 * and opens detail or classification screens on taps. A refresh resets mPage to 1 and first asks
 * for the banner ads. disposeResult then asks for the job list, so each refresh makes two requests
 * in that order, while load-more asks only for the next job page. mPage is shared by the refresh,
 * load-more and result paths: page 1 replaces mJobList, and later pages add to it. A chosen city
 * is kept in mCity and sent only with job-list requests.
 */
package com.norraro.job.app.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.R
import com.norraro.job.app.activity.JobClassificationActivity
import com.norraro.job.app.activity.JobDetailActivity
import com.norraro.job.app.adapter.JobAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.Ad
import com.norraro.job.app.model.City
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultAds
import com.norraro.job.app.result.ResultJobList
import com.norraro.job.app.view.OptimizeHeaderView
import com.norraro.job.common.view.cptr.PtrClassicFrameLayout
import com.norraro.job.common.view.cptr.PtrDefaultHandler
import com.norraro.job.common.view.cptr.PtrFrameLayout
import com.norraro.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.youth.banner.listener.OnBannerListener

class OptimizeFragment : DataLoadFragment(), View.OnClickListener, OnBannerListener<Ad>,
        RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView

    private lateinit var mJobAdapter: JobAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * The adapter reads this same list, so it is cleared and filled in place and never replaced.
     */
    private val mJobList = ArrayList<Job>()
    /**
     * Page number sent with the next job-list request; it starts at 1 and is only lowered while
     * above 1.
     */
    private var mPage: Int = 1
    private lateinit var mHeaderView: OptimizeHeaderView

    private var mCity: City? = null

    override fun getLayoutResID(): Int {
        return R.layout.fragment_optimize
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJob = findViewById(R.id.optimize_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(mContext)

        mJobAdapter = JobAdapter(mContext!!, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mHeaderView = OptimizeHeaderView(mContext!!)
        mHfAdapter.addHeader(mHeaderView)
        mRvJob.adapter = mHfAdapter

        // The first load is started a little after layout, through the same refresh path a pull
        // uses.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                // banner ads are loaded first; the job list follows once they arrive
                loadData(API.ADS, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener {
            // The page is raised before the request so that initParams sends the new page: from
            // page 2 the request asks for page 3.
            mPage += 1
            loadData(API.JOB_LIST, false)
        }
        mHeaderView.setClickListener(this)
        mHeaderView.setBannerListener(this)
        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each button opens the classification screen with its own type number, stored under
            // job_classification.
            R.id.optimize_btn_matching -> switch2JobClassification(0)
            R.id.optimize_btn_stay_home -> switch2JobClassification(10)
            R.id.optimize_btn_day_settle -> switch2JobClassification(-1)
            R.id.optimize_btn_urgent_employment -> switch2JobClassification(11)
            R.id.optimize_btn_brand -> switch2JobClassification(9)
            else -> {
            }
        }
    }

    private fun switch2JobClassification(type: Int) {
        val bundle = Bundle()
        bundle.putInt("job_classification", type)
        switchActivity(JobClassificationActivity::class.java, bundle)
    }

    override fun OnBannerClick(data: Ad?, position: Int) {
        // Only the banner position is shown; the Ad itself is not read.
        showToast("" + position)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        // The position given by the wrapper adapter is used directly as an index into mJobList.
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
                // Job-list requests here send type 1, while RecommendFragment sends type 2; city
                // is left out until one is chosen.
                param.addParam("type", 1)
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
        // The spinner is stopped before the response is checked, whether it succeeds or fails:
        // page 1 ends the refresh, and any later page ends the load-more.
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
            // The job list does not wait on the banner: it is loaded, and ends the refresh, anyway.
            if (api == API.ADS) loadData(API.JOB_LIST, false)
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.ADS -> {
                val result = fromJson(response, ResultAds::class.java)
                val data = result.data
                // If the ads are refused or there are none, the banner keeps whatever it last showed.
                if (result.isSuccess && data != null && data.results != null && data.results!!.isNotEmpty()) {
                    mHeaderView.setBannerData(data.results!!)
                }
                loadData(API.JOB_LIST, false)
            }
            API.JOB_LIST -> {
                val result = fromJson(response, ResultJobList::class.java)
                // A refused page leaves the list unchanged and steps mPage back, as a failed
                // request does; for example, a refused page 3 leaves mPage at 2.
                if (!result.isSuccess) {
                    if (mPage > 1) mPage--
                    return
                }
                val data = result.data
                // With no data, the list, the adapter and the load-more state all stay as they
                // were.
                if (data != null) {
                    if (mPage == 1) {
                        mJobList.clear()
                    }
                    if (data.results != null && data.results!!.isNotEmpty()) {
                        mJobList.addAll(data.results!!)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // Load-more is switched off when paging is missing or reports no more pages.
                    mPtrFrame.setLoadMoreEnable(data.paging?.hasMore() ?: false)
                }
            }
            else -> {
            }
        }
    }
}
