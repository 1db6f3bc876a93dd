/*
 * Shows the privacy page. On init it requests QING_GUO, and if the reply succeeds it loads the
 * privacy URL from that reply into the web view. The only control is the back button, which closes
 * the screen.
 */
package com.norraro.job.app.activity

import android.view.View

import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.result.ResultQingGuo
import com.norraro.job.app.view.Html5Webview
import com.norraro.job.common.util.statusbar.StatusBarCompat

class PrivacyActivity: DataLoadActivity(), View.OnClickListener {
    private lateinit var mWebView: Html5Webview
    
    override fun getLayoutResID(): Int = R.layout.activity_privacy
    
    override fun init() {
        initView()
        setListener()
        
        loadData(API.QING_GUO, true)
    }
    
    private fun initView() {
        // A white status bar needs the light-status-bar mode that follows so its icons stay
        // visible.
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        
        mWebView = findViewById(R.id.privacy_web_view)
    }
    
    private fun setListener() {
        intArrayOf(R.id.btn_back).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun disposeResult(api: API, json: String?) {
        // A null reply means the request failed, so the user gets a toast and nothing loads.
        if (json == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.QING_GUO -> {
                val result = fromJson(json, ResultQingGuo::class.java)
                if (result.isSuccess) {
                    // A successful reply without data leaves the web view blank.
                    result.data?.let {
                        mWebView.loadUrl(it.privacy)
                    }
                } else {
                    showToast(result.message)
                }
            }
            else -> {}
        }
    }

}
