/*
 * Hosts five job lists in a swipeable pager whose pages are kept in step with a row of radio tabs,
 * and passes the filter button on to whichever list is showing. Checking a tab moves the pager
 * through onCheckedChanged. Swiping fires onPageSelected, which records the current list and
 * checks the matching tab with the tab listener detached, so the two paths don't drive each other.
 * mCurrentFragment is the state both paths share and the filter click reads. No API request is
 * handled here.
 */
package com.norraro.job.app.fragment

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norraro.job.app.R
import com.norraro.job.app.adapter.IndexPagerAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam

class JobsFragment : DataLoadFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private lateinit var mViewPager: ViewPager
    private lateinit var mIndexPagerAdapter: IndexPagerAdapter
    private lateinit var mRlAb: View

    private lateinit var mRgTab: RadioGroup

    /**
     * One list per pager page, in the order they are handed to the adapter; mCurrentFragment is
     * only ever set to one of these five.
     */
    private lateinit var mAllFragment: JobFragment
    private lateinit var mLongPeriodFragment: JobFragment
    private lateinit var mShortPeriodFragment: JobFragment
    private lateinit var mWeekendFragment: JobFragment
    private lateinit var mHolidayFragment: JobFragment
    private lateinit var mCurrentFragment: JobFragment
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mRlAb = findViewById(R.id.jobs_rl_ab)
        mRgTab = findViewById<RadioGroup>(R.id.jobs_rg_tab).apply {
            setOnCheckedChangeListener(this@JobsFragment)
        }

        // Each list gets its category through the job_time argument, and the values don't follow
        // page order: page 1 (long period) carries 2 and page 2 (short period) carries 1.
        mAllFragment = JobFragment().apply {
            arguments = Bundle().apply { putInt("job_time", 0) }
        }
        mLongPeriodFragment = JobFragment().apply {
            arguments = Bundle().apply { putInt("job_time", 2) }
        }
        mShortPeriodFragment = JobFragment().apply {
            arguments = Bundle().apply { putInt("job_time", 1) }
        }
        mWeekendFragment = JobFragment().apply {
            arguments = Bundle().apply { putInt("job_time", 3) }
        }
        mHolidayFragment = JobFragment().apply {
            arguments = Bundle().apply { putInt("job_time", 4) }
        }
        // Adapter order defines page indexes 0 to 4, which onCheckedChanged and onPageSelected
        // both hard-code, so reordering this list means updating both of them.
        mIndexPagerAdapter = IndexPagerAdapter(childFragmentManager, arrayListOf<Fragment>(mAllFragment, mLongPeriodFragment,
                mShortPeriodFragment, mWeekendFragment, mHolidayFragment))
        mViewPager = findViewById<ViewPager>(R.id.jobs_viewpager).apply {
            setOnPageChangeListener(this@JobsFragment)
            adapter = mIndexPagerAdapter
            currentItem = 0
        }
        // Matches currentItem 0, so a filter click before any page change finds an initialized
        // list instead of throwing on the lateinit field.
        mCurrentFragment = mAllFragment
    }

    private fun setListener() {
        // Only the filter button is wired here; tab and page events arrive through the listeners
        // set in initView.
        for (id in intArrayOf(R.id.jobs_btn_filter)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The popup is anchored to the action bar view and goes to the list now on screen,
            // which is not always the first one.
            R.id.jobs_btn_filter -> mCurrentFragment.showFilterPopup(mRlAb)
            else -> {
            }
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Tab ids not listed here leave the pager where it is.
        when(checkedId){
            R.id.jobs_rb_all->mViewPager.currentItem=0
            R.id.jobs_rb_long_period->mViewPager.currentItem=1
            R.id.jobs_rb_short_period->mViewPager.currentItem=2
            R.id.jobs_rb_weekend->mViewPager.currentItem=3
            R.id.jobs_rb_holiday->mViewPager.currentItem=4
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_jobs
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // No API is matched below, so the toast on a null response is the only effect this method
        // has.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            else -> {
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(pos: Int) {
        // Detach the listener so syncing the tab doesn't move the pager again
        mRgTab.setOnCheckedChangeListener(null);
        // Positions outside 0 to 4 fall back to the all-jobs list and the all tab, so the field
        // and the checked tab still agree.
        mCurrentFragment = when (pos) {
            0 -> mAllFragment
            1 -> mLongPeriodFragment
            2 -> mShortPeriodFragment
            3 -> mWeekendFragment
            4 -> mHolidayFragment
            else -> mAllFragment
        }
        mRgTab.check(when (pos) {
            0 -> R.id.jobs_rb_all
            1 -> R.id.jobs_rb_long_period
            2 -> R.id.jobs_rb_short_period
            3 -> R.id.jobs_rb_weekend
            4 -> R.id.jobs_rb_holiday
            else -> R.id.jobs_rb_all
        })
        // Reattached only after check() has run, so later taps on a tab move the pager again.
        mRgTab.setOnCheckedChangeListener(this);
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

}
