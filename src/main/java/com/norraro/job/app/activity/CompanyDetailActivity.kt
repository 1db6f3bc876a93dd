/*
 * Shows the details of one company. The id comes from the launching intent's company_id extra;
 * init then finds the views, wires the back button and starts a COMPANY_DETAIL request. initParams
 * puts that id into the request, and disposeResult parses the reply into ResultCompanyDetail. It
 * fills the header and registration text views and loads a static map image built from the
 * returned longitude and latitude. A null reply or an unsuccessful result only shows a toast.
 */
package com.norraro.job.app.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultCompanyDetail
import com.norraro.job.common.util.ImageLoaderUtil
import com.norraro.job.common.util.NumberParser
import com.norraro.job.common.util.statusbar.StatusBarCompat

/**
 * 公司详情
 */
class CompanyDetailActivity : DataLoadActivity(), View.OnClickListener
{
    // Sent as the key parameter of the static map URL built in disposeResult.
    private var mApiKey = "YOUR_AMAP_API_KEY"
    private var mCompanyId = "" // 公司ID
    // Starting coordinates; disposeResult overwrites both before it builds the map URL, so these
    // starting values never reach it.
    private var mLongitude: Double = 116.481485 // 高德地图经度
    private var mLatitude: Double = 39.990464 // 高德地图纬度

    private lateinit var mSvContent: View
    private lateinit var mTvName: TextView
    private lateinit var mTvScore: TextView
    private lateinit var mTvTrade: TextView
    private lateinit var mTvIntro: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mImgStaticMap: ImageView

    // Registration detail fields, filled from the same response as the header fields; trade and
    // address are shown twice.
    private lateinit var mTvQylx: TextView
    private lateinit var mTvJyzt: TextView
    private lateinit var mTvZczb: TextView
    private lateinit var mTvSshy: TextView
    private lateinit var mTvClrq: TextView
    private lateinit var mTvGsdz: TextView
    private lateinit var mTvDjjg: TextView
    private lateinit var mTvZzjgdm: TextView
    private lateinit var mTvTyshxydm: TextView
    private lateinit var mTvJyfw: TextView

    // Order matters: the extra is read before loadData, so initParams sends the right id. The
    // lateinit views are assigned before any result reaches disposeResult, which would otherwise
    // throw UninitializedPropertyAccessException.
    override fun init() {
        loadExtraData()
        initView()
        setListener()
        // 加载数据
        loadData(API.COMPANY_DETAIL, true)
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null)
        {
            // Without an extras bundle or this key, the id stays empty and the request is sent
            // with an empty id.
            mCompanyId = bundle.getString("company_id", "")
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mSvContent = findViewById(R.id.company_detail_sv_content)
        mTvName = findViewById(R.id.company_detail_tv_name)
        mTvScore = findViewById(R.id.company_detail_tv_score)
        mTvTrade = findViewById(R.id.company_detail_tv_trade)
        mTvIntro = findViewById(R.id.company_detail_tv_intro)
        mTvAddress = findViewById(R.id.company_detail_tv_address)
        mImgStaticMap = findViewById(R.id.company_detail_img_static_map)
        // The map is as wide as the display minus the x60 dimension, with equal x30 margins left
        // and right. Example: a width of 690 px gives a height of 690 * 380 / 750 = 349.6, which
        // toInt truncates to 349.
        val width = F.mDisplayWidth - resources.getDimensionPixelSize(R.dimen.x60)
        // 静态地图按 750:380 的宽高比显示
        val height = (width * (380.0 / 750.0)).toInt()
        val params = LinearLayout.LayoutParams(width, height)
        val margin = resources.getDimensionPixelSize(R.dimen.x30)
        params.setMargins(margin, 0, margin, 0)
        mImgStaticMap.layoutParams = params

        mTvQylx = findViewById(R.id.company_detail_tv_qylx)
        mTvJyzt = findViewById(R.id.company_detail_tv_jyzt)
        mTvZczb = findViewById(R.id.company_detail_tv_zczb)
        mTvSshy = findViewById(R.id.company_detail_tv_sshy)
        mTvClrq = findViewById(R.id.company_detail_tv_clrq)
        mTvGsdz = findViewById(R.id.company_detail_tv_gsdz)
        mTvDjjg = findViewById(R.id.company_detail_tv_djjg)
        mTvZzjgdm = findViewById(R.id.company_detail_tv_zzjgdm)
        mTvTyshxydm = findViewById(R.id.company_detail_tv_tyshxydm)
        mTvJyfw = findViewById(R.id.company_detail_tv_jyfw)
    }

    private fun setListener() {
        val ids: IntArray = intArrayOf(R.id.btn_back)
        for (id in ids)
        {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> { finish() }
            else -> { }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_company_detail
    }

    // Adds the company id as the "id" parameter only for COMPANY_DETAIL; other APIs get no
    // parameters.
    override fun initParams(param: MParam) {
        when (param.api) {
            API.COMPANY_DETAIL -> {
                param.addParam("id", mCompanyId)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.COMPANY_DETAIL -> {
                val result = fromJson(response, ResultCompanyDetail::class.java)
                // An unsuccessful result shows the server's message and returns before mSvContent
                // is made visible.
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                val data = result.data
                if (data != null) {
                    mTvName.text = data.name.toString()
                    mTvScore.text = data.score.toString()
                    mTvTrade.text = data.trade.toString()
                    mTvIntro.text = data.intro.toString()
                    mTvAddress.text = data.address.toString()
                    // A missing coordinate is passed as an empty string, with 0.0 as the fallback
                    // value.
                    mLongitude = NumberParser.parseDouble(data.longitude ?: "", 0.0); // 高德地图经度
                    mLatitude = NumberParser.parseDouble(data.latitude ?: "", 0.0); // 高德地图纬度
                    // The location and the marker use the same point. Example: longitude 116.5 and
                    // latitude 40.0 give
                    // location=116.5,40.0&zoom=16&size=750*380&markers=mid,,A:116.5,40.0 followed
                    // by the key.
                    val mapUrl = "http://restapi.amap.com/v3/staticmap?location=" + // 高德静态地图的 url 地址
                            "$mLongitude" + "," +
                            "$mLatitude" + "&zoom=16&size=750*380&markers=mid,,A:" +
                            "$mLongitude" + "," +
                            "$mLatitude" + "&key=" + mApiKey
                    ImageLoaderUtil.display(mapUrl, mImgStaticMap)

                    mTvQylx.text = data.type.toString()
                    // Status "0" shows 注销; any other value, null included, shows 在营.
                    mTvJyzt.text = if (data.status == "0") "注销" else "在营"
                    mTvZczb.text = data.capital.toString()
                    mTvSshy.text = data.trade.toString()
                    mTvClrq.text = data.created.toString()
                    mTvGsdz.text = data.address.toString()
                    mTvDjjg.text = data.registrar.toString()
                    mTvZzjgdm.text = data.code.toString()
                    mTvTyshxydm.text = data.creditCode.toString()
                    mTvJyfw.text = data.business.toString()
                }
                // Runs for any successful result, even when data is null, so the content can
                // become visible without any field being filled.
                mSvContent.visibility = View.VISIBLE
            }
            else -> {}
        }
    }
}
