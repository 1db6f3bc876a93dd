/*
 * Base activity that sends HTTP requests described by an API value and hands the replies to
 * subclasses, with shared dialog helpers. loadData checks the network, may show a loading dialog,
 * then builds an MParam through the initParams hook, where the subclass fills in the request. It
 * then picks a GET, form POST or JSON POST sender based on the API's HttpMethod. Every sender's
 * callback goes to the private disposeResult, which closes the loading dialog, watches for an
 * expired login and then calls the open disposeResult hook. Each dialog is created on first use
 * and reused, and every show method does nothing once the activity is finishing or destroyed.
 */
package com.norraro.job.app.activity

import android.view.Gravity
import com.norraro.job.app.F
import com.norraro.job.app.constants.API
import com.norraro.job.app.constants.HttpMethod
import com.norraro.job.app.dialog.LoadingDialog
import com.norraro.job.app.dialog.NewAlertsDialog
import com.norraro.job.app.dialog.NewAlertsTitleDialog
import com.norraro.job.app.dialog.NewHintDialog
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.common.activity.BaseActivity
import com.norraro.job.common.dialog.OnHintListener
import com.norraro.job.common.dialog.OnNewClickListener
import com.norraro.job.common.util.L
import com.norraro.job.common.util.NetworkUtil
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull

abstract class DataLoadActivity : BaseActivity() {

    /**
     * Created by the first showLoadingDialog call and kept for the activity's life, so
     * showLoadingDialog and dismissLoadingDialog always act on the same instance.
     */
    private var mDataLoadingDialog: LoadingDialog? = null
    /**
     * Each of these alert fields holds one reused instance, so a second show call overwrites the
     * text and listener of the same dialog; if it is already on screen it is updated in place
     * rather than shown again.
     */
    private var mNewAlertsDialog: NewAlertsDialog? = null
    private var mNewAlertsTitleDialog: NewAlertsTitleDialog? = null
    private var mNewHintDialog: NewHintDialog? = null

    protected fun toJson(src: Any): String {
        return F.toJson(src)
    }

    protected fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

    /**
     * The JvmName is required because the extension compiles to a JVM method taking (String,
     * Class), the same signature as fromJson(json, clazz) above; without the rename the two would
     * clash.
     */
    @JvmName("fromJsonString")
    protected fun <T> String.fromJson(clazz: Class<T>): T = F.fromJson(this, clazz)

    protected fun <T> fromJson(json: String, typeOfT: Type): T {
        return F.fromJson<T>(json, typeOfT)
    }

    protected fun putString(key: String, value: String) {
        F.putString(key, value)
    }

    protected fun getString(key: String, defValue: String): String {
        // The result of F.getString is treated as nullable, so defValue is also returned when that
        // call gives back null.
        return F.getString(key, defValue) ?: defValue
    }

    protected fun putBoolean(key: String, value: Boolean) {
        F.putBoolean(key, value)
    }

    protected fun getBoolean(key: String, defValue: Boolean): Boolean {
        return F.getBoolean(key, defValue)
    }

    /**
     * When loadHint is true, a loading dialog covers the request and is dismissed once the reply
     * or error comes back.
     */
    protected fun loadData(api: API, loadHint: Boolean) {
        // With no connection no request is sent and no dialog is shown; false is passed as
        // loadHint so nothing is dismissed, and the hook receives a null response.
        if (!NetworkUtil.isNetworkConnected(this)) {
            disposeResult(api, null, false)//直接回调
            return
        }
        if (loadHint) {
            showLoadingDialog()
        }
        // The private initParams overload creates the MParam and runs the subclass hook
        // synchronously before dispatch.
        loadData(initParams(api, loadHint))
    }

    /**
     * Hook where a subclass fills in the request parameters. It runs on every loadData call that
     * has a connection, before the request is built.
     */
    open fun initParams(param: MParam) {

    }

    /**
     * Hook that receives the raw reply body; null means there was no network or the request
     * failed. It is skipped when the login has expired or when the body cannot be parsed as
     * Result.
     */
    open fun disposeResult(api: API, response: String?) {

    }

    protected fun showLoadingDialog() {
        // A destroyed or finishing activity cannot host a new dialog window, so the call is
        // ignored.
        if (isActivityNotExist()) return
        if (mDataLoadingDialog == null) {
            mDataLoadingDialog = LoadingDialog(this)
        }
        // The isShowing check keeps repeated calls from showing the same dialog again.
        if (mDataLoadingDialog != null && !mDataLoadingDialog!!.isShowing) {
            mDataLoadingDialog!!.show()
        }


    }

    protected fun dismissLoadingDialog() {
        // Dismissal is skipped for a dead activity, and also when no dialog was ever created.
        if (isActivityNotExist()) return
        if (mDataLoadingDialog != null) {
            mDataLoadingDialog!!.dismiss()
        }
    }

    private fun isActivityNotExist(): Boolean {
        return isDestroyed || isFinishing
    }

    /**
     * 显示警告提示框
     */
    protected fun showNewAlertsDialog(msg: Int, btnLeft: Int, btnRight: Int, l: OnNewClickListener) {
        // Every dialog helper below uses this same order: guard the activity state, create the
        // dialog lazily, set its content, size the window, then show it only if it is not already
        // showing.
        if (isActivityNotExist())
            return
        if (mNewAlertsDialog == null) {
            mNewAlertsDialog = NewAlertsDialog(this)
        }
        mNewAlertsDialog?.setMessage(msg)
        mNewAlertsDialog?.setLeftButton(btnLeft)
        mNewAlertsDialog?.setRightButton(btnRight)
        mNewAlertsDialog?.setOnNewClickListener(l)
        val alertWindow = mNewAlertsDialog?.window
        val p = alertWindow?.attributes
        // The window width is set from F.mDisplayWidth and then written back to the window,
        // because the reused dialog's attributes are applied again on each call.
        p?.width = F.mDisplayWidth
        mNewAlertsDialog?.window?.attributes = p
        mNewAlertsDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsDialog != null && !mNewAlertsDialog!!.isShowing) {
            mNewAlertsDialog?.show()
        }
    }

    /**
     * 显示警告提示框
     */
    protected fun showNewAlertsDialog(msg: String, btnLeft: String, btnRight: String, l: OnNewClickListener) {
        if (isActivityNotExist())
            return
        if (mNewAlertsDialog == null) {
            mNewAlertsDialog = NewAlertsDialog(this)
        }
        mNewAlertsDialog?.setMessage(msg)
        mNewAlertsDialog?.setLeftButton(btnLeft)
        mNewAlertsDialog?.setRightButton(btnRight)
        mNewAlertsDialog?.setOnNewClickListener(l)
        val alertWindow = mNewAlertsDialog?.window
        val p = alertWindow?.attributes
        p?.width = F.mDisplayWidth
        mNewAlertsDialog?.window?.attributes = p
        mNewAlertsDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsDialog != null && !mNewAlertsDialog!!.isShowing) {
            mNewAlertsDialog?.show()
        }
    }

    protected fun showNewAlertsTitleDialog(title: Int, msg: Int, btnLeft: Int, btnRight: Int, l: OnNewClickListener) {
        if (isActivityNotExist())
            return
        if (mNewAlertsTitleDialog == null) {
            mNewAlertsTitleDialog = NewAlertsTitleDialog(this)
        }
        mNewAlertsTitleDialog?.setATitle(title)
        mNewAlertsTitleDialog?.setMessage(msg)
        mNewAlertsTitleDialog?.setLeftButton(btnLeft)
        mNewAlertsTitleDialog?.setRightButton(btnRight)
        mNewAlertsTitleDialog?.setOnNewClickListener(l)
        val alertWindow = mNewAlertsTitleDialog?.window
        val p = alertWindow?.attributes
        p?.width = F.mDisplayWidth
        mNewAlertsTitleDialog?.window?.attributes = p
        mNewAlertsTitleDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsTitleDialog != null && !mNewAlertsTitleDialog!!.isShowing) {
            mNewAlertsTitleDialog?.show()
        }
    }

    protected fun showNewAlertsTitleDialog(title: String, msg: String, btnLeft: String, btnRight: String, l: OnNewClickListener) {
        if (isActivityNotExist())
            return
        if (mNewAlertsTitleDialog == null) {
            mNewAlertsTitleDialog = NewAlertsTitleDialog(this)
        }
        mNewAlertsTitleDialog?.setATitle(title)
        mNewAlertsTitleDialog?.setMessage(msg)
        mNewAlertsTitleDialog?.setLeftButton(btnLeft)
        mNewAlertsTitleDialog?.setRightButton(btnRight)
        mNewAlertsTitleDialog?.setOnNewClickListener(l)
        val alertWindow = mNewAlertsTitleDialog?.window
        val p = alertWindow?.attributes
        p?.width = F.mDisplayWidth
        mNewAlertsTitleDialog?.window?.attributes = p
        mNewAlertsTitleDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewAlertsTitleDialog != null && !mNewAlertsTitleDialog!!.isShowing) {
            mNewAlertsTitleDialog?.show()
        }
    }

    /**
     * The listener defaults to null, so the hint can be shown with no confirm action.
     */
    protected fun showNewHintDialog(txtId: Int, contentId: Int, btnId: Int, listener: OnHintListener? = null) {
        if (isActivityNotExist())
            return
        if (mNewHintDialog == null) {
            mNewHintDialog = NewHintDialog(this)
        }
        mNewHintDialog?.setTitleTxt(txtId)
        mNewHintDialog?.setContentTxt(contentId)
        mNewHintDialog?.setConfirmBtnTxt(btnId)
        mNewHintDialog?.setOnHintListener(listener)
        val alertWindow = mNewHintDialog?.window
        val p = alertWindow?.attributes
        p?.width = F.mDisplayWidth
        mNewHintDialog?.window?.attributes = p
        mNewHintDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewHintDialog != null && !mNewHintDialog!!.isShowing) {
            mNewHintDialog?.show()
        }
    }

    protected fun showNewHintDialog(txt: String, content: String, btnTxt: String, listener: OnHintListener? = null) {
        if (isActivityNotExist())
            return
        if (mNewHintDialog == null) {
            mNewHintDialog = NewHintDialog(this)
        }
        mNewHintDialog?.setTitleTxt(txt)
        mNewHintDialog?.setContentTxt(content)
        mNewHintDialog?.setConfirmBtnTxt(btnTxt)
        mNewHintDialog?.setOnHintListener(listener)
        val alertWindow = mNewHintDialog?.window
        val p = alertWindow?.attributes
        p?.width = F.mDisplayWidth
        mNewHintDialog?.window?.attributes = p
        mNewHintDialog?.window?.setGravity(Gravity.CENTER)
        if (mNewHintDialog != null && !mNewHintDialog!!.isShowing) {
            mNewHintDialog?.show()
        }
    }

    /**
     * The MParam starts with the api and the flag; anything the hook adds goes into the same
     * object that loadData then reads.
     */
    private fun initParams(api: API, loadHint: Boolean): MParam {
        val param = MParam(api, loadHint)
        initParams(param)
        return param
    }

    private fun loadData(param: MParam) {
        // POST and POST_ share the form sender. Any other method value sends no request, so no
        // disposeResult call follows.
        when (param.api.httpMethod) {
            HttpMethod.GET -> okHttpGet(param)
            HttpMethod.POST, HttpMethod.POST_ -> okHttpPost(param)
            HttpMethod.POST_JSON -> okHttpPostJson(param)
            else -> {
            }
        }
    }

    private fun okHttpGet(param: MParam) {
        // The URL, params and F.mHeaders are passed to the request builder; the same headers go on
        // every request in this class.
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
                        // Success and failure both go through the private disposeResult, carrying
                        // loadHint along so the dialog is closed only if it was opened.
                        disposeResult(param.api, response, param.loadHint)
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        if (e?.message != null) {
                            L.d(TAG, e.message!!)
                        }
                        // A failed request is turned into a null response, so subclasses handle it
                        // the same way as having no network.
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
        // Unlike the form sender, the body is paramsMap serialized with F.toJson and sent as a
        // single JSON string.
        L.d(TAG, "Post-JSON-Request:" + param.requestUrl + ",params:" + F.toJson(param.paramsMap))
        OkHttpUtils
                .postString()
                .url(param.requestUrl)
                .content(F.toJson(param.paramsMap))
                .mediaType("application/json; charset=utf-8".toMediaTypeOrNull())
                .headers(F.mHeaders)
                .build()
                .execute(object : StringCallback() {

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

    private fun disposeResult(api: API, response: String?, loadHint: Boolean) {
        // The dialog is dismissed first, so it closes even when the login has expired or the reply
        // cannot be parsed.
        if (loadHint) {
            dismissLoadingDialog()
        }
        if (response == null) {
            disposeResult(api, null)
        } else {
            L.json(response)
            try {
                // The whole body is parsed as Result only to read isLoginExpire; the subclass
                // receives the raw string and parses its own type.
                val result = fromJson(response, Result::class.java)
                // On an expired login the hook is not called; the user is prompted to log in again
                // instead.
                if (result.isLoginExpire) {
                    showReLoginDialog()
                    return
                }
                // The hook is called inside the try block, so an exception thrown by the
                // subclass's handling is also caught here and reported through CrashReport instead
                // of leaving this method.
                disposeResult(api, response)
            } catch (e: Exception) {
                //在此捕获异常
                L.d(TAG, "数据处理错误")
                CrashReport.postCatchedException(e)
                e.printStackTrace()
            }

        }
    }

    private fun showReLoginDialog() {
        // Confirming the hint dialog runs reLogin; the dialog offers no other path.
        showNewHintDialog("提示", "登录失效，请重新登录", "去登录", object : OnHintListener {
            override fun onHint() {
                reLogin()
            }
        })
    }

    private fun reLogin() {
        // F.logout runs before the switch to LoginActivity; switchActivity comes from
        // BaseActivity.
        F.logout(this)
        switchActivity(LoginActivity::class.java, null)
    }

    companion object {

        /**
         * Tag passed to L.d for the request and error messages in this class.
         */
        const val TAG = "ServerApi"
        const val TAKE_COUNT = 10
    }
}
