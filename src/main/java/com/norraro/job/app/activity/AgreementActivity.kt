/*
 * Shows the user agreement in a web view. init styles the status bar white and light, wires the
 * back button, then requests API.QING_GUO. disposeResult parses the reply as ResultQingGuo and
 * loads its userAgree URL into mWebView. A null reply or an unsuccessful result shows a toast
 * instead.
 */
package com.norraro.job.app.activity

import android.view.View

import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.QingGuo
import com.norraro.job.app.result.ResultQingGuo
import com.norraro.job.app.view.Html5Webview
import com.norraro.job.common.util.statusbar.StatusBarCompat

class AgreementActivity : DataLoadActivity(), View.OnClickListener {
    private var mWebView: Html5Webview? = null
    override fun getLayoutResID(): Int {
        return R.layout.activity_agreement
    }

    override fun init() {
        initView()
        setListener()

        // Requested only after initView, because disposeResult dereferences mWebView with !!.
        loadData(API.QING_GUO, true)
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mWebView = findViewById(R.id.agreement_web_view)
    }

    private fun setListener() {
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
            return
        }
        when (api) {
            API.QING_GUO -> {
                val result = fromJson(response, ResultQingGuo::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                val qingGuo: QingGuo? = result.data
                // With no data the page stays blank and no message is shown.
                if (qingGuo != null) {
                    mWebView!!.loadUrl(qingGuo.userAgree)
                }
            }

            else -> {}
        }
    }
}
