/*
 * Hosts three MyJobsFragment pages in a ViewPager and keeps a three-button RadioGroup in step with
 * the visible page. Each page is created with a "job_apply" argument of 0, 1 or 2. The starting
 * page comes from the "my_jobs_pos" intent extra. Tapping a button moves the pager through
 * onCheckedChanged, and swiping the pager re-checks the matching button in onPageSelected. The
 * activity makes no requests of its own, so initParams adds nothing and disposeResult only reacts
 * to a null response.
 */
package com.norraro.job.app.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.norraro.job.app.R
import com.norraro.job.app.adapter.IndexPagerAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.fragment.MyJobsFragment
import com.norraro.job.app.model.MParam
import com.norraro.job.common.util.statusbar.StatusBarCompat

class MyJobsActivity : DataLoadActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    // "我的工作"这一页有3个tab，status分别是0、1、2，从0开始
    private var mPosition = 0

    // 顶部Tab
    private lateinit var mRgTab: RadioGroup

    // ViewPager
    private lateinit var mViewPager: ViewPager

    // ViewPager的Adapter
    private lateinit var mIndexPagerAdapter: IndexPagerAdapter

    /**
     * The fragments differ only in their "job_apply" argument, which equals their page index and
     * tab position.
     */
    private lateinit var mRegisteredFragment: MyJobsFragment
    private lateinit var mAcceptedFragment: MyJobsFragment
    private lateinit var mCompletedFragment: MyJobsFragment

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_jobs
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        intent.extras?.let {
            // A missing key and missing extras both leave 0, the first tab.
            mPosition = it.getInt("my_jobs_pos", 0)
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mRgTab = findViewById(R.id.my_jobs_rg_tab)

        // 初始化Fragment
        mRegisteredFragment = MyJobsFragment()
        mRegisteredFragment.arguments = Bundle().apply {
            putInt("job_apply", 0)
        }
        mAcceptedFragment = MyJobsFragment()
        mAcceptedFragment.arguments = Bundle().apply {
            putInt("job_apply", 1)
        }
        mCompletedFragment = MyJobsFragment()
        mCompletedFragment.arguments = Bundle().apply {
            putInt("job_apply", 2)
        }
        // List order fixes the page indexes: 0 registered, 1 accepted, 2 completed. These must
        // match the radio ids used in onCheckedChanged and onPageSelected.
        val list: ArrayList<Fragment> = arrayListOf(mRegisteredFragment, mAcceptedFragment, mCompletedFragment)

        // 初始化ViewPager
        mIndexPagerAdapter = IndexPagerAdapter(supportFragmentManager, list)
        mViewPager = findViewById(R.id.my_jobs_viewpager)
        mViewPager.setOnPageChangeListener(this)
        mViewPager.adapter = mIndexPagerAdapter
        mViewPager.currentItem = mPosition

        // Checked before setListener attaches onCheckedChanged, so this first check does not move
        // the pager again. For example, mPosition 2 checks the complete button, while any value
        // other than 1 or 2 checks registered.
        mRgTab.check(when (mPosition) {
            1 -> R.id.my_obs_rb_accepted
            2 -> R.id.my_obs_rb_complete
            else -> R.id.my_obs_rb_registered
        })
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        // From here on, a tab change moves the pager.
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Example: tapping accepted sets page 1, then ViewPager calls onPageSelected(1), which
        // re-checks the same button while the listener is detached.
        when (checkedId) {
            R.id.my_obs_rb_registered -> mViewPager.currentItem = 0
            R.id.my_obs_rb_accepted -> mViewPager.currentItem = 1
            R.id.my_obs_rb_complete -> mViewPager.currentItem = 2
            else -> {
            }
        }
    }

    /**
     * No API is requested here, so no parameters are ever added.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, json: String?) {
        // A null response still shows the generic failure toast, though no branch handles a
        // successful one.
        if (json == null) {
            showToast(R.string.request_failed)
            return
        } else {
            when (api) {
                else -> {
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // 先移除监听再切换选中项，避免触发onCheckedChanged，之后再恢复监听
        mRgTab.setOnCheckedChangeListener(null)
        mRgTab.check(when (position) {
            1 -> R.id.my_obs_rb_accepted
            2 -> R.id.my_obs_rb_complete
            else -> R.id.my_obs_rb_registered
        })
        // Reattached so later taps on the tabs still move the pager.
        mRgTab.setOnCheckedChangeListener(this)
    }
}
