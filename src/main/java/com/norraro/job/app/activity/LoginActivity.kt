/*
 * Lets a user sign in with a phone number and a verification code sent to that number. The
 * get-code and login buttons check the input, copy the phone and code into fields, and call
 * loadData. initParams builds each request's parameters from those fields, and disposeResult
 * handles the reply. A successful code send starts a 60-second countdown on the send button. A
 * successful login records the user with F.login, saves the phone for the next visit and closes
 * the screen.
 */
package com.norraro.job.app.activity

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.app.result.ResultLogin
import com.norraro.job.app.util.PhoneUtil
import com.norraro.job.common.util.statusbar.StatusBarCompat
import com.norraro.job.common.view.numberseparateedittext.NumberSeparateEditText

class LoginActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var  mEtPhone: NumberSeparateEditText
    private lateinit var  mEtCaptcha: EditText
    private lateinit var  mBtnGetCaptcha: TextView

    /**
     * Set by the check methods just before loadData. It is read later by initParams and, after a
     * login, by disposeResult. A new button tap overwrites it.
     */
    private var  mPhone = ""
    private var  mCaptcha = ""

    /**
     * Null until the first successful code send. Each later success creates a new timer here, and
     * onDestroy cancels only the latest one.
     */
    private var  mTimeCount: TimeCount? = null

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mEtPhone = findViewById(R.id.login_et_phone)
        mEtPhone.setExpand(11) { index -> index == 3 || index == 7 }
        // Prefills the phone saved after the last successful login, or an empty string if none has
        // been saved.
        mEtPhone.setText( getString("last_login_account", ""))
        mEtCaptcha = findViewById(R.id.login_et_captcha)
        mBtnGetCaptcha = findViewById(R.id.login_btn_get_captcha)
        // Uses the digits from number rather than the raw text. The button therefore starts
        // enabled only when the prefill already has 11 digits.
        mBtnGetCaptcha.setEnabled(mEtPhone.number.length == 11)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.login_et_phone,R.id.login_et_captcha)

        for (id in ids) {
            val view = findViewById<View>(id)
            // Makes the field focusable when it is first touched. Returning false leaves the event
            // unconsumed, so the view's own touch handling still runs and places focus.
            view.setOnTouchListener { v, event ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }
        mEtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(chars: CharSequence?,  index: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(chars: CharSequence?, index: Int, i1: Int, i2: Int) {
                // Recomputed on every edit, so the button's enabled state follows the current
                // digit count.
                mBtnGetCaptcha.setEnabled(mEtPhone.number.length == 11)
            }

            override fun afterTextChanged(text: Editable?) {}
        })

        val ids2 = intArrayOf(R.id.btn_back, R.id.login_btn_get_captcha, R.id.login_btn_agreement, R.id.login_btn_login)

        for (id in ids2) (findViewById<View>(id)).setOnClickListener(this)
    }


    /**
     * A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.login_btn_get_captcha -> checkBeforeGetCaptcha()
            R.id.login_btn_agreement -> switchActivity(AgreementActivity::class.java, null)
            R.id.login_btn_login -> checkBeforeLogin()
        }
    }

    /**
     * An empty number or one rejected by PhoneUtil.isMobileNum stops with a toast. Only a valid
     * number reaches loadData.
     */
    private fun checkBeforeGetCaptcha() {
        mPhone = mEtPhone.number

        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        loadData(API.SEND_CODE, true)
    }

    /**
     * Checks run in order: empty phone, phone format, then empty code. The first failure shows its
     * toast and sends no request. The code is checked only for being non-empty.
     */
    private fun checkBeforeLogin() {
        mPhone = mEtPhone.number
        mCaptcha = mEtCaptcha.text.toString()

        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }
        loadData(API.USER_LOGIN, true)
    }

    /**
     * Each API receives only the fields it needs, taken from mPhone and mCaptcha. Other APIs get
     * no extra parameters here.
     */
    override fun initParams(param: MParam) {

        when (param.api) {
            API.SEND_CODE -> param.addParam("to", mPhone)
            API.USER_LOGIN -> {
                param.addParam("phone", mPhone)
                param.addParam("verification_code", mCaptcha)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request, and neither API's result is parsed.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.SEND_CODE -> {
                val result = fromJson(response, Result::class.java)
                // A reply that parses but reports failure shows the server's message and starts no
                // countdown.
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                showToast("验证码发送成功")
                startCountDownForNextSend()
            }
            API.USER_LOGIN -> {
                val resultLogin = fromJson(response, ResultLogin::class.java)
                if (!resultLogin.isSuccess) {
                    showToast(resultLogin.message)
                    return
                }
                val data = resultLogin.data
                // If the login succeeds but data is null, nothing more happens and the screen
                // stays open.
                if (data != null) {
                    F.login(this, data)
                    // Saved only after F.login, so the prefill in initView always shows the last
                    // account that actually signed in.
                    putString("last_login_account", mPhone)
                    finish()
                }
            }
            else -> {}
        }
    }

    private fun startCountDownForNextSend() {
        // Runs 60000 ms with a tick every 1000 ms. For example, 59400 ms left gives 59400 / 1000 =
        // 59 by integer division, so the label shows 59.
        mTimeCount = TimeCount(60000, 1000)
        mTimeCount?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The count ends with the screen, which it would otherwise keep and update.
        mTimeCount?.cancel()
    }

    /**
     * Declared inner so its callbacks can reach mBtnGetCaptcha on the activity.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Disabled again on every tick, so the button stays off for the whole count.
            mBtnGetCaptcha.setEnabled(false)
            mBtnGetCaptcha.setText("${millisUntilFinished / 1000}秒后重试")
        }

        override fun onFinish() {
            // Re-enables the button and restores its label when the count ends, whatever the
            // current digit count is.
            mBtnGetCaptcha.setEnabled(true)
            mBtnGetCaptcha.setText("获取验证码")
        }
    }

    override fun getLayoutResID() = R.layout.activity_login

}
