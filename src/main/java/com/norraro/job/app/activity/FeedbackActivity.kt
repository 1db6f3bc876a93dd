/*
 * Collects feedback text and an email address, requires both to be non-empty, and posts them with
 * the user's id to API.ADVISE_CREATE. checkBeforeSubmit copies the fields into mContent and
 * mEmail, which initParams reads later, so the copy must happen before loadData. If the server
 * rejects the request, its message is shown. On success a hint dialog appears, and confirming it
 * closes the screen.
 */
package com.norraro.job.app.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.common.dialog.OnHintListener
import com.norraro.job.common.util.statusbar.StatusBarCompat

class FeedbackActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtContent: EditText
    private lateinit var mEtEmail: EditText

    /**
     * Snapshot of the inputs taken at submit time; the request uses these values, not the live
     * fields.
     */
    private var mContent = ""
    private var mEmail = ""

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtContent = findViewById(R.id.feedback_et_content)
        mEtEmail = findViewById(R.id.feedback_et_email)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.feedback_et_content, R.id.feedback_et_email)
        for (id in ids) {
            // Inputs become focusable only once they are touched
            findViewById<View>(id).setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    view.isFocusable = true
                    view.isFocusableInTouchMode = true
                    // Returning false leaves the touch to the EditText's own handling, so cursor
                    // placement and the keyboard still work.
                    return false
                }
            })
        }
        val ids2 = intArrayOf(R.id.btn_back, R.id.feedback_btn_submit)
        for (id in ids2) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.feedback_btn_submit -> checkBeforeSubmit()
        }
    }

    private fun checkBeforeSubmit() {
        mContent = mEtContent.text.toString()
        mEmail = mEtEmail.text.toString()
        // Content is checked first, so when both fields are empty only the content prompt appears.
        if (TextUtils.isEmpty(mContent)) {
            showToast("请填写意见或建议")
            return
        }
        if (TextUtils.isEmpty(mEmail)) {
            showToast("请输入您的邮箱")
            return
        }
        // Reached only when both snapshots are non-empty.
        loadData(API.ADVISE_CREATE, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ADVISE_CREATE -> {
                param.addParam("user_id", F.mUser.id)
                param.addParam("contact", mEmail)
                param.addParam("content", mContent)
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
            API.ADVISE_CREATE -> {
                val r = fromJson(response, Result::class.java)
                if (!r.isSuccess) {
                    // The server's own message is shown, and the screen stays open so the user can
                    // resend.
                    showToast(r.message)
                    return
                }
                showNewHintDialog(
                    "提示",
                    "反馈提交成功",
                    "好的",
                    object : OnHintListener {
                        // The activity closes only after the user confirms the success dialog.
                        override fun onHint() {
                            finish()
                        }
                    }
                )
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int =
        R.layout.activity_feedback
}
