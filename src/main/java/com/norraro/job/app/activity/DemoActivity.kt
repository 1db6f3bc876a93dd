/*
 * Screen with only a back button: init sets a light status bar and wires the button to finish().
 * It never calls loadData, and its initParams and disposeResult handle no API, so apart from the
 * null-response toast they do nothing.
 */
package com.norraro.job.app.activity

import android.view.View

import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.common.util.statusbar.StatusBarCompat

/**
 * Demo
 */
class DemoActivity : DataLoadActivity(), View.OnClickListener
{
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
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
        return R.layout.activity_demo
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            else -> {}
        }
    }

    // No API has a branch here, so a non-null response is ignored.
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            else -> {}
        }
    }
}
