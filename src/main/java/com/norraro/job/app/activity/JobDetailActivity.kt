/*
 * Shows one job's details, fetched by the id passed in the launching intent under "job_id". It
 * also handles favouriting, applying and copying the contact. init reads the id, binds views and
 * click listeners, then requests API.JOB_DETAIL. Each request goes through loadData with an API
 * key: initParams adds that key's request fields and disposeResult parses the reply for the same
 * key. mJobDetail is filled by the detail reply and read by later clicks and requests. Applying is
 * a chain: ApplyDialog leads to JOB_APPLY, then ApplySuccessDialog, then JOB_COPY, and finally the
 * contact is copied to the clipboard.
 */
package com.norraro.job.app.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.adapter.JobLikeAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.dialog.ApplyDialog
import com.norraro.job.app.dialog.ApplySuccessDialog
import com.norraro.job.app.model.CollectEvent
import com.norraro.job.app.model.Job
import com.norraro.job.app.model.JobDetail
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.app.result.ResultJobDetail
import com.norraro.job.common.dialog.OnNewClickListener
import com.norraro.job.common.util.statusbar.StatusBarCompat
import de.greenrobot.event.EventBus

/**
 * 职位详情
 */
class JobDetailActivity : DataLoadActivity(), View.OnClickListener, JobLikeAdapter.OnJobLikeActionListener {
    /**
     * Stays 0 when the intent has no extras or no "job_id"; every request sends this value.
     */
    private var mJobId: Long = 0L   // 职位id
    /**
     * Null until a successful JOB_DETAIL reply, so click handlers and initParams check it before
     * reading fields.
     */
    private var mJobDetail: JobDetail? = null   // 职位详情
    private lateinit var mLlContent: View
    private lateinit var mTvName: TextView
    private lateinit var mTvSalary: TextView
    private lateinit var mTvUnit: TextView
    private lateinit var mTvType: TextView
    private lateinit var mTvSettle: TextView
    private lateinit var mTvPeriod: TextView
    private lateinit var mTvGender: TextView
    private lateinit var mTvCompanyName: TextView
    private lateinit var mImgVip: ImageView
    private lateinit var mTvScore: TextView
    private lateinit var mTvTrade: TextView
    private lateinit var mTvContact: TextView
    private lateinit var mBtnShowContact: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mTvContentDesc: TextView
    private lateinit var mLlCollect: LinearLayout
    private lateinit var mTvCollect: TextView
    private lateinit var mRvJob: RecyclerView
    private lateinit var mJobAdapter: JobLikeAdapter
    /**
     * The same list instance is handed to JobLikeAdapter, so appending here and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private val mJobList = arrayListOf<Job>()   // 猜你喜欢数据源

    override fun getLayoutResID(): Int {
        return R.layout.activity_job_detail
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
        // The second argument is passed as true on every loadData call in this class.
        loadData(API.JOB_DETAIL, true)
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mJobId = bundle.getLong("job_id", 0L)
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        // The content container is revealed only after a successful detail reply, in
        // disposeResult.
        mLlContent = findViewById(R.id.job_detail_ll_content)
        mTvName = findViewById(R.id.job_detail_tv_name)
        mTvSalary = findViewById(R.id.job_detail_tv_salary)
        mTvUnit = findViewById(R.id.job_detail_tv_unit)
        mTvType = findViewById(R.id.job_detail_tv_type)
        mTvSettle = findViewById(R.id.job_detail_tv_settle)
        mTvPeriod = findViewById(R.id.job_detail_tv_period)
        mTvGender = findViewById(R.id.job_detail_tv_gender)
        mTvCompanyName = findViewById(R.id.job_detail_tv_company_name)
        mImgVip = findViewById(R.id.job_detail_img_vip)
        mTvScore = findViewById(R.id.job_detail_tv_score)
        mTvTrade = findViewById(R.id.job_detail_tv_trade)
        mTvContact = findViewById(R.id.job_detail_tv_contact)
        mBtnShowContact = findViewById(R.id.job_detail_btn_copy_contact)
        mTvTime = findViewById(R.id.job_detail_tv_time)
        mTvAddress = findViewById(R.id.job_detail_tv_address)
        mTvContentDesc = findViewById(R.id.job_detail_tv_content_desc)
        mLlCollect = findViewById(R.id.job_detail_ll_collect)
        mTvCollect = findViewById(R.id.job_detail_tv_collect)
        mRvJob = findViewById(R.id.job_detail_rv_like)
        // A RecyclerView without a layout manager lays out no rows, so this must be set before the
        // adapter is expected to show anything.
        mRvJob.layoutManager = LinearLayoutManager(this)
        mJobAdapter = JobLikeAdapter(this, mJobList)
        mRvJob.adapter = mJobAdapter
    }

    private fun setListener() {
        // All five ids share this activity as listener and are told apart by view id in onClick.
        intArrayOf(R.id.btn_back, R.id.job_detail_ll_company, R.id.job_detail_btn_copy_contact,
                R.id.job_detail_ll_collect, R.id.job_detail_btn_register).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        // Routes taps on "guess you like" rows back to onJobLikeDetail.
        mJobAdapter.setOnJobLikeActionListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> finish()
            R.id.job_detail_ll_company -> {
                // Ignored until details have loaded, because companyId comes from the detail
                // reply.
                if (mJobDetail != null) {
                    val bundle = Bundle()
                    // CompanyDetailActivity reads the company under the key "company_id".
                    bundle.putString("company_id", mJobDetail?.companyId)
                    switchActivity(CompanyDetailActivity::class.java, bundle)
                }
            }
            R.id.job_detail_btn_copy_contact -> {
                if (mJobDetail != null) {
                    copyTxt(mJobDetail?.contact.toString())
                }
            }
            R.id.job_detail_ll_collect -> {
                // When F.isLogin() is false, both favouriting and applying redirect to
                // LoginActivity instead of sending a request.
                if (F.isLogin()) {
                    loadData(API.JOB_COLLECT, true)
                } else {
                    switchActivity(LoginActivity::class.java, null)
                }
            }
            R.id.job_detail_btn_register -> {
                if (F.isLogin()) {
                    // When F.mUser.hide equals 1, the user is sent to fill in a resume instead of
                    // seeing the apply dialog.
                    if (F.mUser.hide == 1) {
                        showFillResumeDialog()
                    } else {
                        showApplyDialog()
                    }
                } else {
                    switchActivity(LoginActivity::class.java, null)
                }
            }
        }
    }

    private fun showFillResumeDialog() {
        showNewAlertsTitleDialog("完善简历", "您暂时没有添加简历\n无法进行投递", "取消", "确定", object : OnNewClickListener{
            // The cancel button runs no code of its own.
            override fun onLeftClick() {

            }

            override fun onRightClick() {
                switchActivity(FillResumeActivity::class.java, null)
            }

        })
    }

    private fun showApplyDialog() {
        val dialog = ApplyDialog(this)
        // The dialog gets the same detail object, which may still be null if the detail request
        // has not succeeded.
        dialog.setData(mJobDetail)
        dialog.setOnApplyListener(object : ApplyDialog.OnApplyListener {
            override fun onApply() {
                // Confirming in the dialog starts step two of the apply chain; the success reply
                // opens showApplySuccessDialog.
                loadData(API.JOB_APPLY, true)
            }
        })
        // Widens the dialog window to F.mDisplayWidth and pins it to the bottom; the success
        // dialog below does the same but pins to the top.
        val params = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    private fun showApplySuccessDialog() {
        val dialog = ApplySuccessDialog(this)
        dialog.setOnApplySuccessListener(object : ApplySuccessDialog.OnApplySuccessListener {
            override fun onApplySuccess() {
                // Confirming sends JOB_COPY, and only a successful reply copies the contact.
                loadData(API.JOB_COPY, true)
            }
        })
        val params = dialog.window?.attributes
        params?.width = F.mDisplayWidth
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.TOP)
        dialog.show()
    }

    /**
     * Opens another instance of this same activity for the chosen recommendation, using the
     * "job_id" key that loadExtraData reads.
     */
    override fun onJobLikeDetail(position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_DETAIL -> {
                param.addParam("job_id", mJobId)
            }
            // isCollect asks for the opposite of the current state: hasCollect 1 sends 0, any
            // other value sends 1. Before details load, only job_id is sent.
            API.JOB_COLLECT -> {
                param.addParam("job_id", mJobId)
                if (mJobDetail != null) {
                    param.addParam("isCollect", if (mJobDetail?.hasCollect == 1) 0 else 1)
                }
            }
            API.JOB_APPLY -> {
                param.addParam("job_id", mJobId)
                param.addParam("apply", 1)
            }
            // Sends the contact text that is about to be copied, along with the job id.
            API.JOB_COPY -> {
                param.addParam("job_id", mJobId)
                if (mJobDetail != null) {
                    param.addParam("contact", mJobDetail?.contact.toString())
                }
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null reply for any API shows the generic failure toast and changes no state.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_DETAIL -> {
                val result = fromJson(response, ResultJobDetail::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Replaces the stored detail even if data is null; the field binding below then
                // skips all views.
                mJobDetail = result.data
                if (mJobDetail != null) {
                    mTvName.text = mJobDetail?.name.toString()
                    mTvSalary.text = mJobDetail?.salary.toString()
                    mTvUnit.text = mJobDetail?.unit.toString()
                    mTvType.text = mJobDetail?.type.toString()
                    mTvSettle.text = mJobDetail?.settle.toString()
                    mTvPeriod.text = mJobDetail?.time.toString()
                    mTvGender.text = mJobDetail?.gender.toString()
                    mTvCompanyName.text = mJobDetail?.company.toString()
                    // INVISIBLE keeps the badge's space, so the layout does not shift between VIP
                    // and non‑VIP jobs.
                    mImgVip.visibility = if (mJobDetail?.vip == 1) View.VISIBLE else View.INVISIBLE
                    mTvScore.text = mJobDetail?.score.toString()
                    mTvTrade.text = mJobDetail?.trade.toString()
                    mTvContact.text = mJobDetail?.contact.toString()
                    mTvTime.text = mJobDetail?.time.toString()
                    mTvAddress.text = mJobDetail?.address.toString()
                    // detailXml is HTML markup, rendered as styled text rather than shown raw.
                    mTvContentDesc.text = Html.fromHtml(mJobDetail?.detailXml)
                    // A missing hasCollect is treated as 0, the not‑favourited style.
                    updateCollectStatus(mJobDetail?.hasCollect ?: 0)
                }
                if (result.like != null) {
                    if (!result.like?.results.isNullOrEmpty()) {
                        // Recommendations are appended, not replacing earlier ones, so each
                        // successful detail reply adds its rows to the list.
                        mJobList.addAll(result.like?.results ?: arrayListOf())
                    }
                    mJobAdapter.notifyDataSetChanged()
                }
                // Content is shown only after a successful detail reply, even if data was null; a
                // failure returns before this line.
                mLlContent.visibility = View.VISIBLE
            }
            API.JOB_COLLECT -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                if (mJobDetail != null) {
                    // The server does not return the new state; it is flipped locally on success.
                    // For example, hasCollect 0 becomes 1 and the button switches to the
                    // favourited style.
                    mJobDetail?.hasCollect = if (mJobDetail?.hasCollect  == 1) 0 else 1
                    updateCollectStatus(mJobDetail?.hasCollect ?: 0)
                }
                // Posted on every successful toggle so other EventBus subscribers can react, even
                // when no local detail existed.
                EventBus.getDefault().post(CollectEvent())
            }
            API.JOB_APPLY -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // The success dialog opens only after the server accepts the application.
                showApplySuccessDialog()
            }
            API.JOB_COPY -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                if (mJobDetail != null) {
                    // The clipboard write happens only after the server accepts JOB_COPY, unlike
                    // the direct copy button, which copies with no request.
                    copyTxt(mJobDetail?.contact.toString())
                }
            }
            else -> {}
        }
    }

    /**
     * Only the value 1 counts as favourited. Any other value gets the unfavourited background,
     * colour, label and icon.
     */
    private fun updateCollectStatus(hasCollect : Int) {
        mLlCollect.setBackgroundResource(if (hasCollect == 1) R.drawable.btn_collected_bg else R.drawable.btn_uncollect_bg)
        mTvCollect.setTextColor(Color.parseColor(if (hasCollect == 1) "#00A3FB" else "#B8C4D1"))
        mTvCollect.text = if (hasCollect == 1) "已收藏" else "收藏"
        mTvCollect.setCompoundDrawablesWithIntrinsicBounds(
                if (hasCollect == 1) R.mipmap.img_collected else R.mipmap.img_uncollect, 0, 0, 0)
    }

    /**
     * Any exception from the clipboard service, including the cast, is caught and shown as a
     * failure toast rather than crashing.
     */
    private fun copyTxt(txt: String) {
        try {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Label", txt))
            showToast("复制成功")
        } catch (e: Exception) {
            showToast("复制失败")
        }
    }
}
