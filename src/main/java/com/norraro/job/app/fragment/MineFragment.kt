/*
 * Shows the signed-in user's profile header and routes every entry on the screen to its activity.
 * On each resume it sends a USER_INFO request when logged in; initParams adds the stored user id,
 * and disposeResult parses the reply into ResultUserInfo, writes it into F.mUser, calls
 * F.updateUserInfo and redraws the header. refreshUserInfo reads only from F.mUser, so it can run
 * both before and after the reply. Most entries check F.isLogin() first and open the login screen
 * instead when it is false.
 */
package com.norraro.job.app.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.activity.AboutUsActivity
import com.norraro.job.app.activity.CollectionActivity
import com.norraro.job.app.activity.CooperationActivity
import com.norraro.job.app.activity.FeedbackActivity
import com.norraro.job.app.activity.LoginActivity
import com.norraro.job.app.activity.MyJobsActivity
import com.norraro.job.app.activity.MyResumeActivity
import com.norraro.job.app.activity.PersonalInfoActivity
import com.norraro.job.app.activity.SettingActivity
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultUserInfo
import com.norraro.job.common.util.ImageLoaderUtil

class MineFragment : DataLoadFragment(), View.OnClickListener {

    /**
     * Profile header views; refreshUserInfo fills them from F.mUser each time it runs.
     */
    private lateinit var mImgAvatar: ImageView
    private lateinit var mBtnLogin: TextView
    private lateinit var mTvSign: TextView
    private lateinit var mTvLabel1: TextView
    private lateinit var mTvLabel2: TextView
    private lateinit var mTvLabel3: TextView
    override fun getLayoutResID(): Int {
        return R.layout.fragment_mine
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mImgAvatar = findViewById(R.id.mine_img_avatar)
        mBtnLogin = findViewById(R.id.mine_btn_login)
        mTvSign = findViewById(R.id.mine_tv_sign)
        mTvLabel1 = findViewById(R.id.mine_tv_label_1)
        mTvLabel2 = findViewById(R.id.mine_tv_label_2)
        mTvLabel3 = findViewById(R.id.mine_tv_label_3)
    }

    private fun setListener() {
        // All 13 clickable views share onClick, which branches on the view id.
        for (id in intArrayOf(R.id.mine_btn_setting, R.id.mine_img_avatar,
                R.id.mine_btn_login, R.id.mine_tv_sign, R.id.mine_ll_labels,
                R.id.mine_btn_complet_resume, R.id.mine_btn_registered,
                R.id.mine_btn_accepted, R.id.mine_btn_completed,
                R.id.mine_btn_collection, R.id.mine_btn_cooperation,
                R.id.mine_btn_feedback, R.id.mine_btn_about_us)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mine_btn_setting->switchActivity(SettingActivity::class.java, null)
            // The avatar, name, signature and label row all open the same screen: personal info
            // when logged in, otherwise login.
            R.id.mine_img_avatar,R.id.mine_btn_login,R.id.mine_tv_sign,R.id.mine_ll_labels->{
                if (F.isLogin()){
                    switchActivity(PersonalInfoActivity::class.java, null)
                }else{
                    switchActivity(LoginActivity::class.java, null)
                }
            }
            // Resume, collection and feedback use the same login check; settings, cooperation and
            // about-us open without one.
            R.id.mine_btn_complet_resume->{
                if (F.isLogin()){
                    switchActivity(MyResumeActivity::class.java, null)
                }else{
                    switchActivity(LoginActivity::class.java, null)
                }
            }
            // Each status button opens the same jobs screen at a different position: registered 0,
            // accepted 1, completed 2.
            R.id.mine_btn_registered->{
                switch2MyJobs(0)
            }
            R.id.mine_btn_accepted->{
                switch2MyJobs(1)
            }
            R.id.mine_btn_completed->{
                switch2MyJobs(2)
            }
            R.id.mine_btn_collection->{
                if (F.isLogin()){
                    switchActivity(CollectionActivity::class.java, null)
                }else{
                    switchActivity(LoginActivity::class.java, null)
                }
            }
            R.id.mine_btn_cooperation->{
                switchActivity(CooperationActivity::class.java, null)
            }
            R.id.mine_btn_feedback->{
                if (F.isLogin()){
                    switchActivity(FeedbackActivity::class.java, null)
                }else{
                    switchActivity(LoginActivity::class.java, null)
                }
            }
            R.id.mine_btn_about_us->{
                switchActivity(AboutUsActivity::class.java, null)
            }
        }
    }

    /**
     * The login check comes first, so a logged-out user gets the login screen and no bundle is
     * built; otherwise pos is passed on as my_jobs_pos.
     */
    private fun switch2MyJobs(pos:Int) {
        if (!F.isLogin()){
            switchActivity(LoginActivity::class.java, null)
            return
        }
        switchActivity(MyJobsActivity::class.java,Bundle().apply { putInt("my_jobs_pos",pos) })
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // The user-info request is keyed by the id already held in F.mUser, which is why
            // onResume sends it only when logged in.
            API.USER_INFO->{
                param.addParam("id",F.mUser.id)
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
            API.USER_INFO->{
                val result = fromJson(response, ResultUserInfo::class.java)
                // An unsuccessful result is dropped without a toast, unlike a null response, and
                // the header keeps what it showed before.
                if (!result.isSuccess){
                    return
                }
                val data=result.data
                // Stored data is updated before the header is redrawn, because refreshUserInfo
                // reads nothing but F.mUser.
                if(data!=null){
                    F.mUser.setUserInfo(data)
                    F.updateUserInfo()
                    refreshUserInfo()
                }
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // The request is sent only when logged in. The refresh below runs either way from what
        // F.mUser already holds, and runs again when disposeResult stores fresh data.
        if (F.isLogin()){
            loadData(API.USER_INFO,false)
        }
        refreshUserInfo()
    }

     private fun refreshUserInfo(){
         // The default avatar stands in while loading, for an empty url and on failure; RGB_565
         // uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
         ImageLoaderUtil.display(F.mUser.avatarUrl,mImgAvatar, DisplayImageOptions.Builder()
                 .showImageOnLoading(R.mipmap.img_default_avatar)
                 .showImageForEmptyUri(R.mipmap.img_default_avatar)
                 .showImageOnFail(R.mipmap.img_default_avatar)
                 .cacheInMemory(true)
                 .cacheOnDisc(true)
                 .bitmapConfig(Bitmap.Config.RGB_565)
                 .build())
         // When logged out, the button shows fixed text in place of the user's name.
         mBtnLogin.text=if(F.isLogin()) F.mUser.name else "登录/注册"
         if(F.isLogin()){
             // An empty or null signature shows a fixed prompt instead.
             mTvSign.text = if (TextUtils.isEmpty(F.mUser.sign)) "增加个性签名，在人群中发现你的闪光点" else F.mUser.sign
             val labels = F.mUser.labels
             // Up to three labels are shown and any extras are ignored: with two labels, the first
             // two views show them and the third is hidden. A null list leaves the label views as
             // they were.
             if(labels!=null) {
                 mTvLabel1.visibility = if (labels.size > 0) View.VISIBLE else View.GONE
                 if (labels.size > 0) {
                     mTvLabel1.text = labels[0].label
                 }
                 mTvLabel2.visibility = if (labels.size > 1) View.VISIBLE else View.GONE
                 if (labels.size > 1) {
                     mTvLabel2.text = labels[1].label
                 }
                 mTvLabel3.visibility = if (labels.size > 2) View.VISIBLE else View.GONE
                 if (labels.size > 2) {
                     mTvLabel3.text = labels[2].label
                 }
             }
         } else {
             // Logged out: the last user's signature and labels go with them.
             mTvSign.text = ""
             listOf(mTvLabel1, mTvLabel2, mTvLabel3).forEach { it.visibility = View.GONE }
         }
     }
}
