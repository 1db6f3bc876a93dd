/*
 * Shows a static about screen: init switches the status bar to light mode and wires the back
 * button to close the activity. No request is started here, so disposeResult only shows a failure
 * toast when a response arrives null.
 */
package com.norraro.job.app.activity

import android.view.View

import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.common.util.statusbar.StatusBarCompat

class AboutUsActivity : DataLoadActivity(), View.OnClickListener {
    override fun getLayoutResID(): Int {
        return R.layout.activity_about_us
    }

    override fun initParams(param: MParam) {
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        // Only the back button is wired, and onClick finishes the activity for it.
        val ids = intArrayOf(R.id.btn_back)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.btn_back -> finish()
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
        }
    }
}
