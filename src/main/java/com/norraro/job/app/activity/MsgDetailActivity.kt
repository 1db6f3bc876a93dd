/*
 * Shows one job's details and lets the user copy the job's contact to the clipboard. The job is
 * fetched by an id passed in the launching intent. init reads the id, binds the views and click
 * handlers, then requests API.JOB_DETAIL. initParams and disposeResult handle each request by
 * matching the same API value that was handed to loadData. The detail response is kept in
 * mJobDetail, and the copy request needs it twice: to send the contact, and to put that contact on
 * the clipboard once the server reports success.
 */
package com.norraro.job.app.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView

import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.JobDetail
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.app.result.ResultJobDetail
import com.norraro.job.common.util.statusbar.StatusBarCompat

class MsgDetailActivity : DataLoadActivity(), View.OnClickListener {
    /**
     * Stays 0 when the intent has no extras or no "job_id" key, so the detail request then goes
     * out with id 0.
     */
    private var mJobId: Long = 0        // 工作的ID

    /**
     * Null until a successful JOB_DETAIL response arrives; while it is null the copy request
     * carries no contact and a successful copy response copies nothing.
     */
    private var mJobDetail: JobDetail? = null

    // 顶部标题
    private lateinit var mTvTitle: TextView

    // 具体内容
    private lateinit var mTvContact: TextView
    private lateinit var mTvJobName: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvSettle: TextView
    private lateinit var mTvGender: TextView
    private lateinit var mTvSalary: TextView
    private lateinit var mTvUnit: TextView

    override fun getLayoutResID(): Int {
        return R.layout.activity_msg_detail
    }

    /**
     * Order matters: the id must be read before loadData builds the request, and the views must be
     * bound before a response can fill them.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
        loadData(API.JOB_DETAIL, true)
    }

    private fun loadExtraData() {
        intent.extras?.let {
            mJobId = it.getLong("job_id")
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mTvTitle = findViewById(R.id.msg_detail_tv_title)
        mTvTitle.isSelected = true
        mTvContact = findViewById(R.id.msg_detail_tv_contact)
        mTvJobName = findViewById(R.id.msg_detail_tv_job_name)
        mTvAddress = findViewById(R.id.msg_detail_tv_address)
        mTvTime = findViewById(R.id.msg_detail_tv_time)
        mTvSettle = findViewById(R.id.msg_detail_tv_settle)
        mTvGender = findViewById(R.id.msg_detail_tv_gender)
        mTvSalary = findViewById(R.id.msg_detail_tv_salary)
        mTvUnit = findViewById(R.id.msg_detail_tv_unit)
    }

    private fun setListener() {
        // Both buttons share this activity as listener, and onClick tells them apart by view id.
        intArrayOf(R.id.btn_back, R.id.msg_detail_btn_copy).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> finish()
            // The copy goes through the server first; the clipboard is only written in
            // disposeResult after a successful response.
            R.id.msg_detail_btn_copy -> loadData(API.JOB_COPY, true)
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_DETAIL -> param.addParam("job_id", mJobId)
            API.JOB_COPY -> {
                param.addParam("job_id", mJobId)
                // The contact is added only if the detail has already loaded; otherwise the
                // request carries just the job id.
                mJobDetail?.let { param.addParam("contact", it.contact.toString()) }
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, json: String?) {
        // A null body counts as a failed request for either API and shows the generic failure
        // text.
        if (json == null) {
            showToast(R.string.request_failed)
            return
        } else {
            when (api) {
                API.JOB_DETAIL -> {
                    val rsp = fromJson(json, ResultJobDetail::class.java)
                    if (!rsp.isSuccess) {
                        showToast(rsp.message)
                        return
                    } else {
                        // Assigned even when data is null, which drops any earlier detail and
                        // leaves the views unchanged.
                        mJobDetail = rsp.data
                        mJobDetail?.let {
                            // Each field goes through toString, so a field holding null would show
                            // the literal text "null" rather than staying empty.
                            mTvTitle.text = it.company.toString()
                            mTvContact.text = it.contact.toString()
                            mTvJobName.text = it.name.toString()
                            mTvAddress.text = it.address.toString()
                            mTvTime.text = it.time.toString()
                            mTvSettle.text = it.settle.toString()
                            mTvGender.text = it.gender.toString()
                            mTvSalary.text = it.salary.toString()
                            mTvUnit.text = it.unit.toString()
                        }
                    }
                }
                API.JOB_COPY -> {
                    val rsp = fromJson(json, Result::class.java);
                    if (!rsp.isSuccess) {
                        showToast(rsp.message)
                        return
                    } else {
                        // 复制联系方式到剪贴板
                        mJobDetail?.let { copyTxt(it.contact.toString()) }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Any exception while reaching the clipboard, such as the service cast failing, is caught and
     * reported as a failed copy instead of crashing.
     */
    private fun copyTxt(txt: String) {
        try {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("Label", txt)
            clipboard.setPrimaryClip(clipData)
            showToast("复制成功")
        } catch (e: Exception) {
            showToast("复制失败")
        }
    }
}
