/*
 * A base fragment that sends an HTTP request for an API value and hands the raw response text to
 * subclasses through an overridable disposeResult hook. loadData checks connectivity, shows the
 * loading dialog when asked, and builds an MParam that the subclass fills in initParams. It then
 * sends the request with OkHttpUtils according to the API's httpMethod. Each callback goes through
 * the private disposeResult, which closes the dialog and checks the body for an expired login
 * before it reaches the subclass. The three dialog fields are created on first use and reused on
 * later calls.
 */
package com.norraro.job.app.fragment

import android.view.Gravity

import com.norraro.job.app.F
import com.norraro.job.app.activity.LoginActivity
import com.norraro.job.app.constants.API
import com.norraro.job.app.constants.HttpMethod
import com.norraro.job.app.dialog.LoadingDialog
import com.norraro.job.app.dialog.NewAlertsDialog
import com.norraro.job.app.dialog.NewHintDialog
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.common.dialog.OnHintListener
import com.norraro.job.common.dialog.OnNewClickListener
import com.norraro.job.common.fragment.BaseFragment
import com.norraro.job.common.util.L
import com.norraro.job.common.util.NetworkUtil
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.lang.reflect.Type

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull

abstract class DataLoadFragment : BaseFragment() {

    /**
     * Null until the matching show method first runs. After that, one instance per fragment is
     * reused, and each call overwrites its text and listener.
     */
    var mDataLoadingDialog: LoadingDialog? = null
    var mNewAlertsDialog: NewAlertsDialog? = null
    var mNewHintDialog: NewHintDialog? = null

    protected fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

    /**
     * A JvmName is needed because the String receiver compiles to a first parameter, which would
     * give this the same JVM signature as fromJson(String, Class<T>) above.
     */
    @JvmName("fromJsonString")
    protected fun <T> String.fromJson(clazz: Class<T>): T = F.fromJson(this, clazz)

    protected fun <T> fromJson(json: String, typeOfT: Type): T {
        return F.fromJson(json, typeOfT)
    }

    protected fun toJson(src: Any): String {
        return F.toJson(src)
    }

    protected fun putString(key: String, value: String) {
        F.putString(key, value)
    }

    protected fun getString(key: String, defValue: String): String {
        // The elvis keeps the result non-null even if F.getString yields null.
        return F.getString(key, defValue) ?: defValue
    }

    protected fun putBoolean(key: String, value: Boolean) {
        F.putBoolean(key, value)
    }

    protected fun getBoolean(key: String, defValue: Boolean): Boolean {
        return F.getBoolean(key, defValue)
    }

    /**
     * When offline, the subclass hook receives null immediately, with loadHint forced to false
     * because no dialog was shown to dismiss.
     */
    protected fun loadData(api: API, loadHint: Boolean) {
        // Throws if mContext is null, for example when called before the fragment is attached.
        if (!NetworkUtil.isNetworkConnected(mContext!!)) {
            disposeResult(api, null, false)
            return
        }

        if (loadHint) showLoadingDialog()

        loadData(initParams(api, loadHint))
    }

    private fun initParams(api: API, loadHint: Boolean): MParam {
        val param = MParam(api, loadHint)
        initParams(param)
        return param
    }

    /**
     * Subclasses add request parameters to param here before it is sent. By default nothing is
     * added.
     */
    open fun initParams(param: MParam) {

    }

    private fun loadData(param: MParam) {
        // Any httpMethod not listed sends nothing, and disposeResult is never called for that
        // request.
        when (param.api.httpMethod) {
            HttpMethod.GET -> okHttpGet(param)
            // POST and POST_ are both sent as form parameters from param.params.
            HttpMethod.POST, HttpMethod.POST_ -> okHttpPost(param)
            HttpMethod.POST_JSON -> okHttpPostJson(param)
            else -> {
            }
        }
    }

    private fun okHttpGet(param: MParam) {
        L.d("Get-Request:" + param.requestUrl + ",params:" + param.params)
        OkHttpUtils
                .get()
                .url(param.requestUrl)
                .params(param.params)
                .headers(F.mHeaders)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api, response, param.loadHint)
                    }

                    // A failed request reaches the subclass as a null response, the same as the
                    // offline case in loadData.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        if (e?.message != null) {
                            L.d(TAG, e.message!!)
                        }
                        disposeResult(param.api, null, param.loadHint)
                    }
                })
    }

    private fun okHttpPost(param: MParam) {
        L.d("Post-Request:" + param.requestUrl + ",params:" + param.params)
        OkHttpUtils
                .post()
                .url(param.requestUrl)
                .params(param.params)
                .headers(F.mHeaders)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api, response, param.loadHint)
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        if (e?.message != null) {
                            L.d(TAG, e.message!!)
                        }
                        disposeResult(param.api, null, param.loadHint)
                    }
                })
    }

    private fun okHttpPostJson(param: MParam) {
        // The JSON body is built from param.paramsMap rather than param.params, and it is
        // serialised once for the log and once more for the body.
        L.d(TAG, "Post-JSON-Request:" + param.requestUrl + ",params:" + F.toJson(param.paramsMap))
        OkHttpUtils
                .postString()
                .url(param.requestUrl)
                .content(F.toJson(param.paramsMap))
                .mediaType("application/json; charset=utf-8".toMediaTypeOrNull())
                .headers(F.mHeaders)
                .build().execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        if (e?.message != null) {
                            L.d(TAG, e.message!!)
                        }
                        disposeResult(param.api, null, param.loadHint)
                    }

                    override fun onResponse(response: String, id: Int) {
                        L.d(TAG, response)
                        disposeResult(param.api, response, param.loadHint)
                    }
                })
    }

    /**
     * The dialog is closed first so that it closes on success, failure and login expiry alike. A
     * null response skips parsing. Otherwise the body is parsed into Result only to read
     * isLoginExpire.
     */
    private fun disposeResult(api: API, response: String?, loadHint: Boolean) {
        if (loadHint) dismissLoadingDialog()
        if (response == null) {
            disposeResult(api, null)
            return
        }

        L.json(response)

        try {
            //解析处理返回数据
            val result = fromJson(response, Result::class.java)

            // On an expired login the subclass hook is not called. The user sees only the re-login
            // dialog.
            if (result.isLoginExpire) {
                showReLoginDialog()
                return
            }

            // The subclass receives the raw string, not the parsed Result, so it parses into its
            // own type. Because this call sits inside the try, exceptions thrown by the subclass
            // are also caught below.
            disposeResult(api, response)

        } catch (e: Exception) {
            // A parse or subclass failure is logged and passed to
            // CrashReport.postCatchedException. The subclass is not notified in this case.
            L.d(TAG, "数据处理错误")
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }

    }

    /**
     * Overridden to handle results. A null response means no network connection or a failed
     * request. Otherwise it is a body that parsed as Result without an expired login.
     */
    open fun disposeResult(api: API, response: String?) {

    }

    /**
     * Confirming the dialog logs out through F.logout and switches to LoginActivity.
     */
    private fun showReLoginDialog() {
        showNewHintDialog("提示", "登录失效，请重新登录", "去登录", object : OnHintListener {
            override fun onHint() {
                reLogin()
            }
        })
    }

    /**
     * The isShowing check keeps two overlapping loads from showing the dialog twice. Either
     * request's completion dismisses it.
     */
    protected fun showLoadingDialog() {
        if (isActivityNotExist()) {
            return
        }
        if (mDataLoadingDialog == null) {
            mDataLoadingDialog = LoadingDialog(mContext)
        }
        if (mDataLoadingDialog?.isShowing == false) {
            mDataLoadingDialog?.show()
        }
    }

    /**
     * Skipped when the activity is gone. Otherwise dismiss is called whether or not the dialog is
     * showing.
     */
    protected fun dismissLoadingDialog() {
        if (isActivityNotExist()) {
            return
        }
        if (mDataLoadingDialog != null) {
            mDataLoadingDialog!!.dismiss()
        }
    }

    /**
     * Returns true when the fragment has no activity or its activity is destroyed or finishing.
     * The show and dismiss methods do nothing in that case.
     */
    private fun isActivityNotExist(): Boolean {
        return if (null == activity || activity!!.isDestroyed || activity!!.isFinishing) {
            true
        } else {
            false
        }
    }

    private fun reLogin() {
        F.logout(mContext!!)
        switchActivity(LoginActivity::class.java, null)
    }

    /**
     * If the dialog is already visible, the new message, buttons and listener are applied to it in
     * place, without calling show again. The window width is set to F.mDisplayWidth and the dialog
     * is centred.
     */
    protected fun showNewAlertsDialog(msg: String, btnLeft: String, btnRight: String, l: OnNewClickListener) {
        if (isActivityNotExist()) {
            return
        }
        if (mNewAlertsDialog == null) {
            mNewAlertsDialog = NewAlertsDialog(mContext)
        }
        mNewAlertsDialog?.setMessage(msg)
        mNewAlertsDialog?.setLeftButton(btnLeft)
        mNewAlertsDialog?.setRightButton(btnRight)
        mNewAlertsDialog?.setOnNewClickListener(l)
        val attrs = mNewAlertsDialog?.window?.attributes
        attrs?.width = F.mDisplayWidth
        mNewAlertsDialog?.window?.attributes = attrs
        mNewAlertsDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsDialog?.isShowing == false) {
            mNewAlertsDialog?.show()
        }
    }

    /**
     * Same as the String overload, but it passes Int arguments to the dialog setters.
     */
    protected fun showNewAlertsDialog(msg: Int, btnLeft: Int, btnRight: Int, l: OnNewClickListener) {
        if (isActivityNotExist()) {
            return
        }
        if (mNewAlertsDialog == null) {
            mNewAlertsDialog = NewAlertsDialog(mContext)
        }
        mNewAlertsDialog?.setMessage(msg)
        mNewAlertsDialog?.setLeftButton(btnLeft)
        mNewAlertsDialog?.setRightButton(btnRight)
        mNewAlertsDialog?.setOnNewClickListener(l)
        val attrs = mNewAlertsDialog?.window?.attributes
        attrs?.width = F.mDisplayWidth
        mNewAlertsDialog?.window?.attributes = attrs
        mNewAlertsDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsDialog?.isShowing == false) {
            mNewAlertsDialog?.show()
        }
    }

    /**
     * Passing no listener sets a null OnHintListener on the shared dialog, replacing any listener
     * from an earlier call.
     */
    protected fun showNewHintDialog(txtId: Int, contentId: Int, btnId: Int, listener: OnHintListener? = null) {
        if (isActivityNotExist()) {
            return
        }
        if (mNewHintDialog == null) {
            mNewHintDialog = NewHintDialog(mContext)
        }
        mNewHintDialog?.setTitleTxt(txtId)
        mNewHintDialog?.setContentTxt(contentId)
        mNewHintDialog?.setConfirmBtnTxt(btnId)
        mNewHintDialog?.setOnHintListener(listener)
        val attrs = mNewHintDialog?.window?.attributes
        attrs?.width = F.mDisplayWidth
        mNewHintDialog?.window?.attributes = attrs
        mNewHintDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewHintDialog?.isShowing == false) {
            mNewHintDialog?.show()
        }
    }

    /**
     * showReLoginDialog uses this overload. Its listener replaces any listener set earlier on the
     * shared dialog.
     */
    protected fun showNewHintDialog(txt: String, content: String, btnTxt: String, listener: OnHintListener? = null) {
        if (isActivityNotExist()) {
            return
        }
        if (mNewHintDialog == null) {
            mNewHintDialog = NewHintDialog(mContext)
        }
        mNewHintDialog?.setTitleTxt(txt)
        mNewHintDialog?.setContentTxt(content)
        mNewHintDialog?.setConfirmBtnTxt(btnTxt)
        mNewHintDialog?.setOnHintListener(listener)
        val attrs = mNewHintDialog?.window?.attributes
        attrs?.width = F.mDisplayWidth
        mNewHintDialog?.window?.attributes = attrs
        mNewHintDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewHintDialog?.isShowing == false) {
            mNewHintDialog?.show()
        }
    }

    companion object {

        const val TAKE_COUNT = 10
        /**
         * Passed as the first argument to L.d by the request logging and the error handling in
         * this class.
         */
        const val TAG = "ServerApi"
    }

}
