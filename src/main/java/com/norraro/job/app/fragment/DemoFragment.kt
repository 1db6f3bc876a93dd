/*
 * A fragment built on DataLoadFragment that inflates fragment_demo, adds no request parameters and
 * shows a toast when a request fails.
 */
package com.norraro.job.app.fragment

import android.view.View

import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam

class DemoFragment : DataLoadFragment(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.fragment_demo
    }

    override fun init() {
        initView()
        setListener()
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    private fun initView() {

    }

    private fun setListener() {

    }

    override fun initParams(param: MParam) {
    }

    /**
     * A null response, from no network or a request error, shows request_failed. Successful bodies
     * are ignored.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) showToast(R.string.request_failed)
    }

}
