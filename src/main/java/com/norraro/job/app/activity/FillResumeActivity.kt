/*
 * Collects a job seeker's resume on one screen. It pre-fills the form from the user's earlier
 * submission, checks that every field is filled, and sends the resume to the server. A successful
 * save is followed by a second request that sets the resume's hide flag to 0. Each loadData call
 * has a matching branch in initParams, which adds that API's parameters, and in disposeResult,
 * which parses its reply. The picker dialogs, the server reply and checkBeforeSubmit all write
 * into the same m* state fields, and initParams reads those fields when it builds the save
 * request.
 */
package com.norraro.job.app.activity

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.constants.API
import com.norraro.job.app.dialog.SelectOptionsDialog
import com.norraro.job.app.dialog.SelectSexDialog
import com.norraro.job.app.model.MParam
import com.norraro.job.app.model.Option
import com.norraro.job.app.model.Sex
import com.norraro.job.app.result.Result
import com.norraro.job.app.result.ResultOptions
import com.norraro.job.app.result.ResultResume
import com.norraro.job.app.util.DateUtil
import com.norraro.job.app.view.CustomDatePicker
import com.norraro.job.app.view.SelectYearDialog
import com.norraro.job.common.dialog.OnHintListener
import com.norraro.job.common.util.NumberParser
import com.norraro.job.common.util.statusbar.StatusBarCompat

import java.util.Date

/**
 * <p>Title: FillResumeActivity</p>
 * <p>Description: 填写简历</p>
 */
class FillResumeActivity : DataLoadActivity(), View.OnClickListener {
    /**
     * Text typed into the EditText fields is copied into the string fields below only when
     * checkBeforeSubmit runs. The TextView fields show picker results, and those values are stored
     * as soon as they are picked.
     */
    private lateinit var mEtName: EditText // 姓名
    private lateinit var mTvGender: TextView
    private lateinit var mEtContact: EditText // 联系方式
    private lateinit var mTvBirthYear: TextView
    private lateinit var mTvWorkingYear: TextView
    private lateinit var mTvJobStatus: TextView
    private lateinit var mTvEducation: TextView
    private lateinit var mEtSchoolName: EditText
    private lateinit var mTvEnrollmentYear: TextView
    private lateinit var mTvGraduationYear: TextView
    private lateinit var mEtMajor: EditText
    private lateinit var mEtCompanyName: EditText
    private lateinit var mEtPosition: EditText
    private lateinit var mTvStartTime: TextView
    private lateinit var mTvEndTime: TextView
    private lateinit var mEtJobContent: EditText
    private lateinit var mEtIntro: EditText

    /**
     * Selections that carry an id or value for the server. Null means nothing is picked yet, and
     * checkBeforeSubmit refuses to submit while any of them is null.
     */
    private var mSex: Sex? = null
    private var mWorkYear: Option? = null
    private var mJobStatus: Option? = null
    private var mEducation: Option? = null

    /**
     * String copies of the form that initParams sends, where "" means not filled. Year fields hold
     * digits such as "1995" while the label shows "1995年". Work start and end hold the "yyyy.MM"
     * form, for example "2018.06".
     */
    private var mName = ""
    private var mContact = ""
    private var mBirthYear = ""
    private var mSchoolName = ""
    private var mEnrollmentYear = ""
    private var mGraduationYear = ""
    private var mMajor = ""
    private var mCompanyName = ""
    private var mPosition = ""
    private var mWorkStartTime = ""
    private var mWorkEndTime = ""
    private var mJobContent = ""
    private var mIntro = ""

    /**
     * Range passed to both CustomDatePicker dialogs. It uses the same "yyyy-MM-dd HH:mm" pattern
     * that the result handlers parse back.
     */
    private var mStartDate = "1990-01-01 00:00"
    private var mEndDate = "2030-01-01 00:00"

    override fun getLayoutResID(): Int = R.layout.activity_fill_resume

    /**
     * initView has to bind every lateinit view before setListener and before any reply is applied.
     * Reading a lateinit field earlier throws UninitializedPropertyAccessException.
     */
    override fun init() {
        initView()
        setListener()
        // Loaded once, when the screen opens, so what the user has typed or picked survives a
        // return to it.
        loadData(API.EMPLOYEE, true) // 请求以往提交过的简历数据
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mEtName = findViewById(R.id.fill_resume_et_name)
        mTvGender = findViewById(R.id.fill_resume_tv_gender)
        mEtContact = findViewById(R.id.fill_resume_et_contact)
        mTvBirthYear = findViewById(R.id.fill_resume_tv_birth_year)
        mTvWorkingYear = findViewById(R.id.fill_resume_tv_working_year)
        mTvJobStatus = findViewById(R.id.fill_resume_tv_job_status)
        mTvEducation = findViewById(R.id.fill_resume_tv_education)
        mEtSchoolName = findViewById(R.id.fill_resume_et_school_name)
        mTvEnrollmentYear = findViewById(R.id.fill_resume_tv_enrollment_year)
        mTvGraduationYear = findViewById(R.id.fill_resume_tv_graduation_year)
        mEtMajor = findViewById(R.id.fill_resume_et_major)
        mEtCompanyName = findViewById(R.id.fill_resume_et_company_name)
        mEtPosition = findViewById(R.id.fill_resume_et_post)
        mTvStartTime = findViewById(R.id.fill_resume_tv_work_start_time)
        mTvEndTime = findViewById(R.id.fill_resume_tv_work_end_time)
        mEtJobContent = findViewById(R.id.fill_resume_et_job_content)
        mEtIntro = findViewById(R.id.fill_resume_et_personal_desc)
    }

    private fun setListener() {
        // 触摸时让输入框可以获取焦点
        val noFocusViews = intArrayOf(
            R.id.fill_resume_et_name,
            R.id.fill_resume_et_contact,
            R.id.fill_resume_et_school_name,
            R.id.fill_resume_et_major,
            R.id.fill_resume_et_company_name,
            R.id.fill_resume_et_post,
            R.id.fill_resume_et_job_content,
            R.id.fill_resume_et_personal_desc)
        // Each text field becomes focusable when it is touched. Returning false leaves the touch
        // unconsumed, so the EditText still handles it normally and places the cursor.
        for (id in noFocusViews) {
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                return@setOnTouchListener false
            }
        }

        // Back, save and every picker row send their clicks to this activity's onClick.
        val ids = intArrayOf(
            R.id.btn_back,
            R.id.fill_resume_ll_gender,
            R.id.fill_resume_ll_birth_year,
            R.id.fill_resume_ll_working_year,
            R.id.fill_resume_ll_job_status,
            R.id.fill_resume_ll_education,
            R.id.fill_resume_ll_enrollment_year,
            R.id.fill_resume_ll_graduation_year,
            R.id.fill_resume_ll_working_start_time,
            R.id.fill_resume_ll_working_end_time,
            R.id.fill_resume_btn_save)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    /**
     * A null view has a null id, so it matches no branch. Working years, job status and education
     * are fetched from the server on every tap, and their dialogs open later from disposeResult
     * once the option list arrives.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.fill_resume_ll_gender -> { showSelectSexDialog() }
            R.id.fill_resume_ll_birth_year -> { showSelectBirthYearDialog() }
            R.id.fill_resume_ll_working_year -> { loadData(API.YEARS, true) }
            R.id.fill_resume_ll_job_status -> { loadData(API.JOB_STATUS, true) }
            R.id.fill_resume_ll_education -> { loadData(API.EDUCATION, true) }
            R.id.fill_resume_ll_enrollment_year -> { showEnrollmentYearDialog() }
            R.id.fill_resume_ll_graduation_year -> { showGraduateYearDialog() }
            R.id.fill_resume_ll_working_start_time -> { showStartDateDialog() }
            R.id.fill_resume_ll_working_end_time -> { showEndDateDialog() }
            R.id.fill_resume_btn_save -> { checkBeforeSubmit() }
        }
    }

    /**
     * 选择性别
     */
    private fun showSelectSexDialog() {
        // Two fixed choices. Their second argument is the number sent as "gender" (1 for 男, 2 for
        // 女).
        val sexDialog = SelectSexDialog(this)
        val list = mutableListOf<Sex>(
            Sex("男", 1),
            Sex("女", 2))
        sexDialog.setData(list)
        sexDialog.setOnSelectSexListener(object : SelectSexDialog.OnSelectSexListener{
            override fun onSelectSex(sex: Sex?) {
                // A null pick keeps the earlier selection and label unchanged.
                if (sex == null) return
                mSex = sex
                mTvGender.text = sex.sex
            }
        })
        // Sets the window to F.mDisplayWidth and docks it at the bottom. Every dialog in this
        // activity uses the same setup.
        sexDialog.window?.attributes = sexDialog.window?.attributes?.apply {
            width = F.mDisplayWidth
        }
        sexDialog.window?.setGravity(Gravity.BOTTOM)
        sexDialog.show()
    }

    /**
     * 选择出生年份
     */
    private fun showSelectBirthYearDialog() {
        val dialog = SelectYearDialog(this)
        dialog.setTitle("出生年份")
        dialog.setOnSelectYearListener(object : SelectYearDialog.OnSelectYearListener{
            override fun onSelectYear(year: Int) {
                // Stores the bare year for the request, and the label adds 年. For example, 1995 is
                // stored as "1995" and shown as "1995年".
                mBirthYear = year.toString()
                mTvBirthYear.text = "${year}年"
            }
        })
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = F.mDisplayWidth
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 选择学历
     * @param data 网络返回的数据
     */
    private fun showSelectEducationDialog(data: List<Option>) {
        // data is the list from an EDUCATION reply. The whole Option is kept so that its id can
        // later be sent as "education".
        val dialog = SelectOptionsDialog(this)
        dialog.setTitle("学历")
        dialog.setData(data)
        dialog.setOnSelectOptionListener(object : SelectOptionsDialog.OnSelectOptionListener{
            override fun onSelectOption(option: Option?) {
                if (option == null) return
                mEducation = option
                mTvEducation.text = option.name
            }
        })
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = F.mDisplayWidth
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 选择工作经验
     * @param data 网络返回的数据
     */
    private fun showSelectWorkYearDialog(data: List<Option>) {
        // Same flow as the education dialog, but the picked Option's id is later sent as "years".
        val dialog = SelectOptionsDialog(this)
        dialog.setTitle("工作年限")
        dialog.setData(data)
        dialog.setOnSelectOptionListener(object : SelectOptionsDialog.OnSelectOptionListener{
            override fun onSelectOption(option: Option?) {
                if (option == null) return
                mWorkYear = option
                mTvWorkingYear.text = option.name
            }
        })
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = F.mDisplayWidth
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 选择求职状态
     * @param data 网络返回数据
     */
    private fun showSelectJobStatusDialog(data: List<Option>) {
        // Same flow again, and the picked Option's id is later sent as "job_status".
        val dialog = SelectOptionsDialog(this)
        dialog.setTitle("求职状态")
        dialog.setData(data)
        dialog.setOnSelectOptionListener(object : SelectOptionsDialog.OnSelectOptionListener{
            override fun onSelectOption(option: Option?) {
                if (option == null) return
                mJobStatus = option
                mTvJobStatus.text = option.name
            }
        })
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = F.mDisplayWidth
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 入学年份
     */
    private fun showEnrollmentYearDialog() {
        // Writes the enrollment year that is sent as "join_date".
        val dialog = SelectYearDialog(this)
        dialog.setTitle("入学年份")
        dialog.setOnSelectYearListener(object : SelectYearDialog.OnSelectYearListener{
            override fun onSelectYear(year: Int) {
                mEnrollmentYear = year.toString()
                mTvEnrollmentYear.text = "${year}年"
            }
        })
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = F.mDisplayWidth
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 毕业年份
     */
    private fun showGraduateYearDialog() {
        // Writes the graduation year that is sent as "graduation_date".
        val dialog = SelectYearDialog(this)
        dialog.setTitle("毕业年份")
        dialog.setOnSelectYearListener(object : SelectYearDialog.OnSelectYearListener{
            override fun onSelectYear(year: Int) {
                mGraduationYear = year.toString()
                mTvGraduationYear.text = "${year}年"
            }
        })
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = F.mDisplayWidth
        }
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 选择开始日期
     */
    private fun showStartDateDialog() {
        // The picker returns "yyyy-MM-dd HH:mm", and the handler reformats it to year and month
        // only. For example, "2018-06-01 00:00" becomes "2018.06", and that value goes into both
        // the field and the label.
        val picker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler{
            override fun handle(s: String?) {
                if (s == null) return
                mWorkStartTime =  DateUtil.dateToString(
                    DateUtil.stringToDate(s, "yyyy-MM-dd HH:mm"),
                    "yyyy.MM")
                mTvStartTime.text = mWorkStartTime
            }
        }, mStartDate, mEndDate)

        // 不显示时和分
        picker.showSpecificTime(false)
        picker.setIsLoop(false)
        picker.setCancel(true)
        picker.setDayIsLoop(false)
        picker.setMonIsLoop(false)
        // The picker opens on today's date, formatted as "yyyy-MM-dd".
        picker.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    /**
     * 选择结束日期
     */
    private fun showEndDateDialog() {
        // Same picker setup as the start date, with the same mStartDate–mEndDate range. The result
        // is written to the end-time field and label.
        val picker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler{
            override fun handle(s: String?) {
                if (s == null) return
                mWorkEndTime = DateUtil.dateToString(
                    DateUtil.stringToDate(s, "yyyy-MM-dd HH:mm"),
                    "yyyy.MM")
                mTvEndTime.text = mWorkEndTime
            }
        }, mStartDate, mEndDate)

        // 不显示时和分
        picker.showSpecificTime(false)
        picker.setIsLoop(false)
        picker.setCancel(true) // 是否取消日期选择框
        picker.setDayIsLoop(false)
        picker.setMonIsLoop(false)
        picker.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    /**
     * 提交简历前的验证
     */
    private fun checkBeforeSubmit() {
        // 获取输入的值
        mName = mEtName.text.toString()
        mContact = mEtContact.text.toString()
        mSchoolName = mEtSchoolName.text.toString()
        mMajor = mEtMajor.text.toString()
        mCompanyName = mEtCompanyName.text.toString()
        mPosition = mEtPosition.text.toString()
        mJobContent = mEtJobContent.text.toString()
        mIntro = mEtIntro.text.toString()

        // Checks run in screen order and stop at the first gap, so each tap shows only one toast.
        // For example, a blank name plus a missing gender shows only "请输入姓名". TextUtils.isEmpty
        // only rejects "", so a name made of spaces passes.
        if (TextUtils.isEmpty(mName)) {
            showToast("请输入姓名")
            return
        }
        if (mSex == null) {
            showToast("请选择性别")
            return
        }
        if (TextUtils.isEmpty(mContact)) {
            showToast("请输入联系方式")
            return
        }
        if (TextUtils.isEmpty(mBirthYear)) {
            showToast("请选择出生年份")
            return
        }
        if (mWorkYear == null) {
            showToast("请选择工作年限")
            return
        }
        if (mJobStatus == null) {
            showToast("请选择求职状态")
            return
        }
        if (mEducation == null) {
            showToast("请选择学历")
            return
        }
        if (TextUtils.isEmpty(mSchoolName)) {
            showToast("请输入学校名称")
            return
        }
        if (TextUtils.isEmpty(mEnrollmentYear)) {
            showToast("请选择入学年份")
            return
        }
        if (TextUtils.isEmpty(mGraduationYear)) {
            showToast("请选择毕业年份")
            return
        }
        if (TextUtils.isEmpty(mMajor)) {
            showToast("请输入所学专业")
            return
        }
        if (TextUtils.isEmpty(mCompanyName)) {
            showToast("请输入公司名称")
            return
        }
        if (TextUtils.isEmpty(mPosition)) {
            showToast("请输入工作岗位")
            return
        }
        if (TextUtils.isEmpty(mWorkStartTime)) {
            showToast("请选择开始时间")
            return
        }
        if (TextUtils.isEmpty(mWorkEndTime)) {
            showToast("请选择结束年份")
            return
        }
        if (TextUtils.isEmpty(mJobContent)) {
            showToast("请输入工作内容")
            return
        }
        if (TextUtils.isEmpty(mIntro)) {
            showToast("请输入个人介绍")
            return
        }

        // Reached only when every string field is non-empty and every selection is non-null. That
        // is the state initParams reads for RESUME_SAVE.
        loadData(API.RESUME_SAVE, true)

    }

    /**
     * Runs once per request with param.api. YEARS, JOB_STATUS, EDUCATION and any other API fall
     * into else and get no parameters.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.EMPLOYEE -> { param.addParam("id", F.mUser.id) }
            API.RESUME_SAVE -> {
                param.addParam("user_id", F.mUser.id)
                // The same typed name is sent as both "nickname" and "name".
                param.addParam("nickname", mName)
                param.addParam("name", mName)
                param.addParam("birthday", mBirthYear)
                param.addParam("phone", mContact)
                // The ?: defaults are used only when a selection is null. Because of
                // checkBeforeSubmit, that cannot happen on a save started from the save button.
                param.addParam("gender", mSex?.value ?: 1)
                param.addParam("years", mWorkYear?.id ?: "")
                param.addParam("job_status", mJobStatus?.id ?: "")
                param.addParam("education", mEducation?.id ?: "")
                param.addParam("university", mSchoolName)
                param.addParam("join_date", mEnrollmentYear)
                param.addParam("graduation_date", mGraduationYear)
                param.addParam("major", mMajor)
                param.addParam("company", mCompanyName)
                param.addParam("position", mPosition)
                // Sent in the "yyyy.MM" form set by the pickers, or exactly as received if the
                // value came from the EMPLOYEE pre-fill.
                param.addParam("start_date", mWorkStartTime)
                param.addParam("end_date", mWorkEndTime)

                param.addParam("work_content", mJobContent)
                param.addParam("comment", mIntro)
            }
            API.RESUME_HIDE -> {
                // Uses the same user id as the EMPLOYEE request, with hide set to 0.
                param.addParam("id", F.mUser.id)
                param.addParam("hide", 0)
            }
            else -> {}
        }
    }

    /**
     * A null response counts as a failed request, and only the generic failure toast is shown.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.EMPLOYEE -> {
                val result = fromJson(response, ResultResume::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // A reply with no data ends silently. Each block below copies a value only if it
                // is non-empty, filling both the state field and its widget. A blank server field
                // therefore leaves the field at "" or null, and the user has to fill it before
                // saving.
                val data = result.data ?: return
                if (!TextUtils.isEmpty(data.name)) {
                    mName = data.name.toString()
                    mEtName.setText(mName)
                }
                if (!TextUtils.isEmpty(data.gender)) {
                    // The server's gender text and genderId are rebuilt into a Sex. If genderId is
                    // missing, 1 is used, so a stored "女" with no id would be sent back as 1.
                    mSex = Sex(data.gender ?: "男", data.genderId ?: 1)
                    mTvGender.text = data.gender.toString()
                }
                if (!TextUtils.isEmpty(data.phone)) {
                    mContact = data.phone.toString()
                    mEtContact.setText(mContact)
                }
                if (!TextUtils.isEmpty(data.birthday)) {
                    mBirthYear = data.birthday ?: ""
                    mTvBirthYear.text = "${data.birthday}年"
                }
                if (!TextUtils.isEmpty(data.years)) {
                    mTvWorkingYear.text = data.years.toString()
                    // The server's id string becomes the Option id, and a missing or unparsable id
                    // becomes 0L. For example, yearsId "3" with years "3-5年" gives Option(3,
                    // "3-5年").
                    mWorkYear = Option(NumberParser.parseLong(data.yearsId ?: "", 0L), data.years.toString())
                }
                if (!TextUtils.isEmpty(data.jobStatus)) {
                    mTvJobStatus.text = data.jobStatus.toString()
                    mJobStatus = Option(NumberParser.parseLong(data.jobStatusId ?: "", 0L), data.jobStatus.toString())
                }
                if (!TextUtils.isEmpty(data.education)) {
                    mTvEducation.text = data.education.toString()
                    mEducation = Option(NumberParser.parseLong(data.educationId ?: "", 0L), data.education.toString())
                }
                if (!TextUtils.isEmpty(data.university)) {
                    mSchoolName = data.university.toString()
                    mEtSchoolName.setText(mSchoolName)
                }
                if (!TextUtils.isEmpty(data.joinDate)) {
                    // The raw joinDate is kept and 年 is added to the label, so the server value is
                    // expected to be a bare year.
                    mEnrollmentYear = data.joinDate.toString()
                    mTvEnrollmentYear.text = "${mEnrollmentYear}年"
                }
                if (!TextUtils.isEmpty(data.graduationDate)) {
                    mGraduationYear = data.graduationDate.toString()
                    mTvGraduationYear.text = "${mGraduationYear}年"
                }
                if (!TextUtils.isEmpty(data.major)) {
                    mMajor = data.major.toString()
                    mEtMajor.setText(mMajor)
                }
                if (!TextUtils.isEmpty(data.company)) {
                    mCompanyName = data.company.toString()
                    mEtCompanyName.setText(mCompanyName)
                }
                if (!TextUtils.isEmpty(data.position)) {
                    mPosition = data.position.toString()
                    mEtPosition.setText(mPosition)
                }
                if (!TextUtils.isEmpty(data.startDate)) {
                    // The server's startDate is stored and shown as received, without the
                    // "yyyy.MM" reformatting that the picker applies.
                    mWorkStartTime = data.startDate.toString()
                    mTvStartTime.text = mWorkStartTime
                }
                if (!TextUtils.isEmpty(data.endDate)) {
                    mWorkEndTime = data.endDate.toString()
                    mTvEndTime.text = mWorkEndTime
                }
                if (!TextUtils.isEmpty(data.workContent)) {
                    mJobContent = data.workContent.toString()
                    mEtJobContent.setText(mJobContent)
                }
                if (!TextUtils.isEmpty(data.comment)) {
                    mIntro = data.comment.toString()
                    mEtIntro.setText(mIntro)
                }
            }
            // For option lists, a failed result is dropped without a toast, and a missing results
            // list opens no dialog.
            API.YEARS -> {
                val result = fromJson(response, ResultOptions::class.java)
                if (!result.isSuccess) return
                result.data?.results?.let { showSelectWorkYearDialog(it) }
            }
            API.JOB_STATUS -> {
                val result = fromJson(response, ResultOptions::class.java)
                if (!result.isSuccess) return
                result.data?.results?.let { showSelectJobStatusDialog(it) }
            }
            API.EDUCATION -> {
                val result = fromJson(response, ResultOptions::class.java)
                if (!result.isSuccess) return
                result.data?.results?.let { showSelectEducationDialog(it) }
            }
            // A successful save starts the hide request right away. The screen stays open until
            // that reply arrives.
            API.RESUME_SAVE -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // 提交后，修改简历是否对外隐藏
                loadData(API.RESUME_HIDE, true)
            }
            API.RESUME_HIDE -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // The resume is shown again, so the stored user may apply from now on.
                F.mUser.hide = 0
                // Runs after F.mUser.hide is changed, so the update carries hide 0.
                F.updateUserInfo()
                // The activity closes only when the user taps the hint's button. Dismissing the
                // dialog any other way leaves the filled form open.
                showNewHintDialog("恭喜", "您已完善了简历", "好的", object : OnHintListener{
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> {}
        }
    }
}
