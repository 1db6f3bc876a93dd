/*
 * Header view that inflates optimize_header and exposes its five shortcut buttons and an image
 * banner of Ad items to the owner. setBannerData installs a new indicator and adapter and makes
 * the content container visible. It hands over whatever banner listener is stored at that moment,
 * so setBannerListener has to be called before setBannerData to take effect.
 */
package com.norraro.job.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.norraro.job.app.R
import com.norraro.job.app.adapter.BannerImageAdapter
import com.norraro.job.app.model.Ad
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class OptimizeHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Assigned in initView while the constructor runs; read only by setBannerData.
     */
    private lateinit var mBanner: Banner<Ad, BannerImageAdapter>
    private var mBannerListener: OnBannerListener<Ad>? = null
    private lateinit var mLlContent:View

    init {
        inflate(context, R.layout.optimize_header, this)
        init()
    }

    private fun init() {
        initView()
    }

    private fun initView() {
        mLlContent = findViewById(R.id.optimize_header_ll_content)
        mBanner = findViewById(R.id.optimize_banner)
    }

    /**
     * All five buttons share one listener, which has to tell them apart by view id.
     */
    fun setClickListener(listener: OnClickListener) {
        val ids = intArrayOf(R.id.optimize_btn_matching, R.id.optimize_btn_stay_home, R.id.optimize_btn_day_settle
                , R.id.optimize_btn_urgent_employment, R.id.optimize_btn_brand)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(listener)
        }
    }

    fun setBannerListener(listener: OnBannerListener<Ad>){
        mBannerListener = listener
    }

    fun setBannerData(data:List<Ad>){
        // Runs on every data set, so each call replaces the previous indicator and adapter instead
        // of adding to them.
        mBanner.setIndicator(CircleIndicator(mBanner.context))
        mBanner.setAdapter(BannerImageAdapter(data))
        // banner 2.x keeps the listener on the adapter, so it is set again on each new adapter
        mBanner.setOnBannerListener(mBannerListener)
        mLlContent.visibility = View.VISIBLE
    }

}
