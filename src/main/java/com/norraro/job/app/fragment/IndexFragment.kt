/*
 * Hosts a home screen with a city label, a search button and two tabs backed by a ViewPager that
 * holds an optimize fragment and a recommend fragment. The tabs and the pager stay in step in both
 * directions. Checking a radio button moves the pager, and selecting a page restyles and checks
 * the matching button through updateTabTxtSize. Tapping the city label opens a city picker for a
 * result, and a returned city is shown and passed to both child fragments. The data-loading hooks
 * handle no API of their own and only report a failed request.
 */
package com.norraro.job.app.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.norraro.job.app.R
import com.norraro.job.app.activity.ChooseCityActivity
import com.norraro.job.app.activity.SearchActivity
import com.norraro.job.app.adapter.IndexPagerAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.constants.RequestCode
import com.norraro.job.app.model.City
import com.norraro.job.app.model.MParam

/**
 * desc   : 首页
 */
class IndexFragment : DataLoadFragment(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private lateinit var mTvCity: TextView
    private lateinit var mRgTab: RadioGroup
    private lateinit var mRbOptimize: RadioButton
    private lateinit var mRbRecommend: RadioButton
    private lateinit var mViewPager: ViewPager

    private lateinit var mOptimizeFragment: OptimizeFragment
    private lateinit var mRecommendFragment: RecommendFragment
    private lateinit var mIndexPagerAdapter: IndexPagerAdapter

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mRgTab = findViewById(R.id.index_rg_tab)
        mRgTab.setOnCheckedChangeListener(this)

        mRbOptimize = findViewById(R.id.index_rb_optimize)
        mRbRecommend = findViewById(R.id.index_rb_recommend)
        mTvCity = findViewById(R.id.index_tv_city)
        mTvCity.isSelected = true

        mOptimizeFragment = OptimizeFragment()
        mRecommendFragment = RecommendFragment()
        // The order of this list fixes the page indexes: 0 is optimize and 1 is recommend,
        // matching the positions used by onCheckedChanged and updateTabTxtSize.
        mIndexPagerAdapter = IndexPagerAdapter(childFragmentManager,
                arrayListOf(mOptimizeFragment, mRecommendFragment))
        mViewPager = findViewById(R.id.index_viewpager)
        mViewPager.setOnPageChangeListener(this)
        mViewPager.adapter = mIndexPagerAdapter
        mViewPager.currentItem = 0
    }

    private fun setListener() {
        val widgetIdArray = intArrayOf(
                R.id.index_btn_search,
                R.id.index_tv_city
        )
        // Both views share this fragment as their click listener, and onClick tells them apart by
        // id.
        for (widgetId in widgetIdArray) {
            findViewById<View>(widgetId).setOnClickListener(this)
        }
    }

    override fun getLayoutResID() = R.layout.fragment_index

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.index_btn_search -> {
                // 搜索
                switchActivity(SearchActivity::class.java, null)
            }

            // The picker is started with RequestCode.SELECT_CITY so that onActivityResult can
            // recognise its reply.
            R.id.index_tv_city -> {
                // 选择城市
                switchActivityForResult(ChooseCityActivity::class.java, RequestCode.SELECT_CITY, null)
            }
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.index_rb_optimize -> {
                updateTabTxtSize(0)
                mViewPager.setCurrentItem(0)
            }
            R.id.index_rb_recommend -> {
                updateTabTxtSize(1)
                mViewPager.setCurrentItem(1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // If the picker is cancelled or fails, the city label and the child fragments stay
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == RequestCode.SELECT_CITY && intent != null) {
            // A result without a "city" extra is ignored through the elvis return.
            val city = intent.getParcelableExtra<City>("city")?:return
            // 选择城市
            mTvCity.text = city.regionName.toString()
            // Both children are told, not only the visible one, so either page reflects the new
            // city when it is shown.
            mOptimizeFragment.refreshAfterSelectCity(city)
            mRecommendFragment.refreshAfterSelectCity(city)
        }
    }

    private fun updateTabTxtSize(position: Int) {
        // getDimension returns pixels, which is why the sizes are applied with COMPLEX_UNIT_PX.
        // The checked tab gets x44 in bold, and the other gets x34 in the normal face.
        val txtSizeLarge = mContext!!.resources.getDimension(R.dimen.x44)
        val txtSizeSmall = mContext!!.resources.getDimension(R.dimen.x34)

        // The group listener is detached while isChecked is set. Otherwise checking a button would
        // call onCheckedChanged, which calls back into this method and the pager. The listener is
        // reattached at the end.
        mRgTab.setOnCheckedChangeListener(null)
        mRbOptimize.isChecked = position == 0
        mRbOptimize.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                if (position == 0) txtSizeLarge else txtSizeSmall)
        mRbOptimize.typeface = if (position == 0) {
            Typeface.DEFAULT_BOLD
        } else Typeface.DEFAULT
        mRbRecommend.isChecked = position == 1
        mRbRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                if (position == 1) txtSizeLarge else txtSizeSmall)
        mRbRecommend.typeface = if (position == 1) {
            Typeface.DEFAULT_BOLD
        } else Typeface.DEFAULT
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun initParams(param: MParam) {
        when (param.api) {

            else -> {}
        }
    }

    /**
     * No API is handled here, so a null response only shows the failure toast.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
        } else {
            when (api) {

                else -> {}
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * A swipe arrives here. For example, swiping to page 1 checks and enlarges the recommend
     * button without setting the pager again.
     */
    override fun onPageSelected(position: Int) {
        updateTabTxtSize(position)
    }
}
