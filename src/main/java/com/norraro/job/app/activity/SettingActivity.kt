/*
 * Settings screen: it shows the hide switch, the cache size and the login/logout button, and links
 * to the agreement, privacy, app-settings and account-cancellation actions. All clicks go through
 * one onClick dispatcher. Actions that change server state first ask for confirmation, then call
 * loadData with an API value, and initParams and disposeResult branch on that same value to fill
 * the request and handle its reply. The switch listener is detached around every flip made in
 * code, so that reverting the switch does not send a new request.
 */
package com.norraro.job.app.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.Result
import com.norraro.job.app.util.DataCleanManager
import com.norraro.job.common.dialog.OnHintListener
import com.norraro.job.common.dialog.OnNewClickListener
import com.norraro.job.common.util.statusbar.StatusBarCompat

//设置
class SettingActivity : DataLoadActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Mirrors F.mUser.hide: checked means 1 and unchecked means 0. initParams sends this checked
     * state, so the switch holds the requested value until disposeResult keeps or reverts it.
     */
    private lateinit var mSwResumeHide: Switch
    private lateinit var mTvCacheSize: TextView
    /**
     * Its label is rewritten in onResume and logout() to match the login state.
     */
    private lateinit var mBtnLogout:TextView

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mSwResumeHide = findViewById(R.id.setting_sw_resume_hide)
        // Any hide value other than 1 leaves the switch off.
        mSwResumeHide.isChecked = F.mUser.hide == 1
        mTvCacheSize = findViewById(R.id.setting_tv_cache_size)
        // Read once at start; cleanCache refreshes it afterwards.
        mTvCacheSize.text = DataCleanManager.getTotalCacheSize(this)
        mBtnLogout = findViewById(R.id.setting_btn_logout)
    }

    private fun setListener() {
        // Every id listed here needs a branch in onClick, or its click does nothing.
        intArrayOf(R.id.btn_back, R.id.setting_btn_agreement, R.id.setting_ll_clean_cache, R.id
                .setting_btn_rating, R.id.setting_btn_permission, R.id.setting_btn_privacy, R.id
                .setting_btn_cancellation, R.id.setting_btn_logout).forEach {
            (findViewById<View>(it)).setOnClickListener(this)
        }
        // Attached only after initView has set isChecked, so the initial state does not trigger
        // onCheckedChanged or a request.
        mSwResumeHide.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.setting_btn_agreement -> switchActivity(AgreementActivity::class.java, null)
            R.id.setting_ll_clean_cache -> showCleanCacheDialog()
            R.id.setting_btn_rating -> showNewHintDialog("欢迎好评", "请到应用市场打分，谢谢！", "好")
            R.id.setting_btn_permission -> switch2AppSetting()
            R.id.setting_btn_privacy -> switchActivity(PrivacyActivity::class.java, null)
            // Cancellation and logout both need an account; without one, the click opens
            // LoginActivity and skips the dialog.
            R.id.setting_btn_cancellation -> {
                if (!F.isLogin()) {
                    switchActivity(LoginActivity::class.java, null)
                    return
                }
                showCancellationDialog()
            }
            R.id.setting_btn_logout -> {
                if (!F.isLogin()) {
                    switchActivity(LoginActivity::class.java, null)
                    return
                }
                showLogoutDialog()
            }
        }
    }

    /**
     * 显示清除缓存对话框
     */
    private fun showCleanCacheDialog() {
        // The size is measured again when the dialog opens, so the prompt shows the current size
        // even if it has changed since the label was set; only the right button clears.
        showNewAlertsTitleDialog("提示", "确定要清除${DataCleanManager.getTotalCacheSize(this)}的缓存？", "取消", "确定", object : OnNewClickListener {
            override fun onRightClick() {
                cleanCache()
            }

            override fun onLeftClick() {

            }

        })
    }

    private fun cleanCache() {
        DataCleanManager.clearAllCache(this)
        // Measured again after clearing, so the label shows whatever the clear left behind rather
        // than an assumed zero.
        mTvCacheSize.text = DataCleanManager.getTotalCacheSize(this)
    }

    /**
     * 跳转到app设置
     */
    private fun switch2AppSetting() {
        val sdkVersion = Build.VERSION.SDK_INT
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The two checks meet at API levels 8 and 9, so every device takes one branch. Newer
        // devices open the system app-details screen through a package URI for this app. Older
        // ones address the settings app's details activity directly, with the package name as an
        // extra.
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
        } else if (sdkVersion <= Build.VERSION_CODES.FROYO) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        startActivity(intent)
    }

    /**
     * 显示注销提示
     */
    private fun showCancellationDialog() {
        showNewAlertsTitleDialog("重要提示", "账号注销后，用户所有信息将完全删除，是否注销此账号？", "否", "是", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.ACCOUNT_CANCEL, true)
            }

            override fun onLeftClick() {
            }
        })
    }

    /**
     * 显示退出登录
     */
    private fun showLogoutDialog() {
        showNewAlertsTitleDialog("提示", "确认退出登录？", "取消", "确定", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.LOGOUT, true)
            }

            override fun onLeftClick() {
            }

        })
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_setting
    }

    /**
     * Reached only on user flips, because every flip made in code in this class detaches the
     * listener first.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!F.isLogin()) {
            mSwResumeHide.setOnCheckedChangeListener(null)
            // Undoes the user's flip: turning the switch on while F.isLogin() is false puts it
            // back off before LoginActivity opens.
            mSwResumeHide.isChecked = !mSwResumeHide.isChecked
            switchActivity(LoginActivity::class.java, null)
            // Reattached after the revert, so the next user flip is handled again.
            mSwResumeHide.setOnCheckedChangeListener(this)
        } else
            loadData(API.RESUME_HIDE, true)
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume, so coming back from LoginActivity updates the label
        // without restarting this screen.
        mBtnLogout.text = if (F.isLogin()) "退出登录" else "立即登录"
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.RESUME_HIDE -> {
                param.addParam("id", F.mUser.id)
                // Sends the switch's current state, which already holds the user's new choice:
                // turning it on sends hide=1.
                param.addParam("hide", if (mSwResumeHide.isChecked) 1 else 0)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request for every API; only RESUME_HIDE has local
        // state to undo.
        if (response==null) {
            if (api == API.RESUME_HIDE) {
                // The change did not reach the server, so the switch goes back as on a refusal.
                mSwResumeHide.setOnCheckedChangeListener(null)
                mSwResumeHide.isChecked = !mSwResumeHide.isChecked
                mSwResumeHide.setOnCheckedChangeListener(this)
            }
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.RESUME_HIDE -> {
                val result = response.fromJson(Result::class.java)
                if (!result.isSuccess) {
                    mSwResumeHide.setOnCheckedChangeListener(null)
                    mSwResumeHide.isChecked = !mSwResumeHide.isChecked
                    mSwResumeHide.setOnCheckedChangeListener(this)
                    showToast(result.message)
                    return
                }
                // Stored only after the server accepts, so F.mUser.hide matches the switch before
                // F.updateUserInfo() runs.
                F.mUser.hide = if (mSwResumeHide.isChecked) 1 else 0
                F.updateUserInfo()
            }
            API.LOGOUT -> {
                val result = response.fromJson(Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // The local logout and closing wait until the user acknowledges this dialog, and
                // the dialog appears only after a successful server reply.
                showNewHintDialog("提示", "已成功退出登录", "好的", object : OnHintListener {
                    override fun onHint() {
                        logout()
                        finish()
                    }

                })
            }
            API.ACCOUNT_CANCEL -> {
                val result = response.fromJson(Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Same acknowledge-then-logout sequence as LOGOUT, after the server confirms the
                // cancellation.
                showNewHintDialog("提示", "您的账号已注销", "知道了", object : OnHintListener {
                    override fun onHint() {
                        logout()
                        finish()
                    }

                })
            }
            else -> {}
        }
    }

    /**
     * 登出
     */
    private fun logout(){
        // Also resets the button label, although both callers call finish() right after.
        F.logout(this)
        mBtnLogout.text="立即登录"
    }
}
