/*
 * Shows a contact text fetched from the server: init binds the view and back button, then requests
 * QING_GUO. No request parameters are added. disposeResult parses the reply into ResultQingGuo and
 * puts its business field into the contact text view. A null reply or an unsuccessful result only
 * shows a toast.
 */
package com.norraro.job.app.activity

import android.view.View
import android.widget.TextView

import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultQingGuo
import com.norraro.job.common.util.statusbar.StatusBarCompat

/**
 * 积极合作
 */
class CooperationActivity : DataLoadActivity(), View.OnClickListener
{
    private lateinit var mTvContact: TextView

    override fun init() {
        // initView runs before loadData so that mTvContact is assigned before disposeResult writes
        // to it.
        initView()
        setListener()
        // 加载数据
        loadData(API.QING_GUO, true)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mTvContact = findViewById(R.id.cooperation_tv_contact)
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
        return R.layout.activity_cooperation
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.QING_GUO -> {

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
            API.QING_GUO -> {
                val result = fromJson(response, ResultQingGuo::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                val data = result.data
                // With a successful result but null data, the contact view is left untouched.
                if (data != null) {
                    mTvContact.text = data.business.toString()
                }
            }
            else -> {}
        }
    }
}
