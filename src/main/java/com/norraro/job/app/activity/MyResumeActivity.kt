/*
 * Shows the signed-in user's resume on a read-only screen. Each time the activity resumes, it asks
 * the DataLoadActivity base to load the EMPLOYEE API, and initParams adds the current user's id to
 * that request. disposeResult parses the reply into ResultResume and fills the text views. Labels
 * and avatar come from F.mUser, not from the response. The content area and edit button are made
 * visible only after a successful EMPLOYEE reply; edit opens FillResumeActivity, and coming back
 * triggers a fresh load through onResume.
 */
package com.norraro.job.app.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultResume
import com.norraro.job.common.util.ImageLoaderUtil
import com.norraro.job.common.util.statusbar.StatusBarCompat

class MyResumeActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mLlAb: LinearLayout

    private lateinit var mLlContent: View
    private lateinit var mBtnEdit: TextView
    private lateinit var mTvName: TextView
    private lateinit var mTvLabel1: TextView
    private lateinit var mTvLabel2: TextView
    private lateinit var mTvLabel3: TextView
    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvBirth: TextView
    private lateinit var mTvWorkingYear: TextView
    private lateinit var mTvPhone: TextView
    private lateinit var mTvJobStatus: TextView
    private lateinit var mTvSchoolStartDate: TextView
    private lateinit var mTvSchool: TextView
    private lateinit var mTvSchoolEndDate: TextView
    private lateinit var mTvMajor: TextView
    private lateinit var mTvWorkFromTo: TextView
    private lateinit var mTvCompany: TextView
    private lateinit var mTvPosition: TextView
    private lateinit var mTvIntro: TextView

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_resume
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)

        // The action bar is stretched below the translucent status bar
        mLlAb = findViewById(R.id.ll_ab)
        // Height is the status bar plus the y100 dimension, and the top padding equals the status
        // bar height. For example, a 72 px status bar and 120 px y100 give a 192 px bar that keeps
        // 120 px for its contents.
        mLlAb.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mLlContent = findViewById(R.id.my_resume_ll_content)
        mBtnEdit = findViewById(R.id.my_resume_btn_edit)
        mTvName = findViewById(R.id.my_resume_tv_name)
        mTvLabel1 = findViewById(R.id.my_resume_tv_label1)
        mTvLabel2 = findViewById(R.id.my_resume_tv_label2)
        mTvLabel3 = findViewById(R.id.my_resume_tv_label3)
        mImgAvatar = findViewById(R.id.my_resume_img_avatar)
        mTvBirth = findViewById(R.id.my_resume_tv_birth)
        mTvWorkingYear = findViewById(R.id.my_resume_tv_working_year)
        mTvPhone = findViewById(R.id.my_resume_tv_phone)
        mTvJobStatus = findViewById(R.id.my_resume_tv_job_status)
        mTvSchoolStartDate = findViewById(R.id.my_resume_tv_school_start_date)
        mTvSchool = findViewById(R.id.my_resume_tv_school)
        mTvSchoolEndDate = findViewById(R.id.my_resume_tv_school_end_date)
        mTvMajor = findViewById(R.id.my_resume_tv_major)
        mTvWorkFromTo = findViewById(R.id.my_resume_tv_work_from_to)
        mTvCompany = findViewById(R.id.my_resume_tv_company)
        mTvPosition = findViewById(R.id.my_resume_tv_position)
        mTvIntro = findViewById(R.id.my_resume_tv_intro)
    }

    private fun setListener() {
        // Both views send clicks to this activity's onClick. Each id must exist in
        // activity_my_resume, or the call on a missing view throws.
        val ids = intArrayOf(R.id.btn_back, R.id.my_resume_btn_edit)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.btn_back ->
                finish()
            R.id.my_resume_btn_edit ->
                switchActivity(FillResumeActivity::class.java, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in init means edits made in FillResumeActivity show up as soon
        // as the user returns.
        loadData(API.EMPLOYEE, true)
    }

    override fun initParams(param: MParam) {
        // Only the EMPLOYEE request gets the user id; any other API is sent without extra
        // parameters.
        when (param.api) {
            API.EMPLOYEE ->
                param.addParam("id", F.mUser.id)
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request, and the screen keeps its current visibility.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.EMPLOYEE -> {
                val result = fromJson(response, ResultResume::class.java)
                // A failure reported by the server shows its message and returns before the
                // content is revealed.
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }

                val resume = result.data
                // When data is null, filling is skipped, but the content and edit button are still
                // revealed below.
                if (resume != null) {
                    mTvName.text = resume.name ?: "---"

                    val labels = F.mUser.labels

                    // Each of the three label views is shown only when the list has that index.
                    // With two labels, the first two are shown and the third is hidden; labels
                    // past the third are ignored. A null list leaves all three views as they were.
                    if (labels != null) {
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

                    val avatarUrl = F.mUser.avatarUrl
                    // The default avatar is shown while loading, for an empty URL and on failure.
                    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and images are
                    // cached in memory and on disk.
                    ImageLoaderUtil.display(avatarUrl, mImgAvatar, DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default_avatar)
                            .showImageForEmptyUri(R.mipmap.img_default_avatar).showImageOnFail(R.mipmap.img_default_avatar)
                            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build())

                    // Any missing field is shown as "---".
                    mTvBirth.text = resume.birthday ?: "---"
                    mTvWorkingYear.text = resume.years ?: "---"
                    mTvPhone.text = resume.phone ?: "---"
                    mTvJobStatus.text = resume.jobStatus ?: "---"
                    // The year suffix is appended even when the value is missing, giving "---年".
                    mTvSchoolStartDate.text = (resume.joinDate ?: "---") + '年'
                    mTvSchool.text = resume.university ?: "---"
                    mTvSchoolEndDate.text = (resume.graduationDate ?: "---") + '年'
                    // Major and education are joined with '/', and each falls back on its own. For
                    // example, a null major with education "MSc" gives "---/MSc".
                    mTvMajor.text = (resume.major ?: "---") + '/' + (resume.education ?: "---")
                    mTvWorkFromTo.text = (resume.startDate ?: "---") + '-' + (resume.endDate ?: "---")
                    mTvCompany.text = resume.company ?: "---"
                    mTvPosition.text = resume.position ?: "---"
                    mTvIntro.text = resume.comment ?: "---"
                }

                // Reached for every successful EMPLOYEE reply, even one whose data is null.
                mLlContent.visibility = View.VISIBLE
                mBtnEdit.visibility = View.VISIBLE
            }
            else -> {}
        }
    }
}
