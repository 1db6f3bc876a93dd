/*
 * Robolectric tests for the resume screens, feedback, settings and the info pages. Most tests log
 * in first and check both the UI and the backend: api calls the backend directly, and server
 * exposes the feedback it stored. F.mUser is the app's shared record of the logged-in user, so its
 * fields change as screens save. dialog() is the dialog shown last; choose and waitForHint act on
 * it, so each dialog must be handled before the next one opens.
 */
package com.norraro.job.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import com.norraro.job.app.activity.AboutUsActivity
import com.norraro.job.app.activity.AgreementActivity
import com.norraro.job.app.activity.CooperationActivity
import com.norraro.job.app.activity.FeedbackActivity
import com.norraro.job.app.activity.FillResumeActivity
import com.norraro.job.app.activity.MyResumeActivity
import com.norraro.job.app.activity.PrivacyActivity
import com.norraro.job.app.activity.SettingActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ResumeSettingsTest : AppTest() {

    /** Calls the backend as this device would, outside the app's screens. */
    private fun saveResume() = api("account/job/save", "user_id" to F.mUser.id, "nickname" to "张三", "name" to "张三",
        "birthday" to "1998", "phone" to "13900001111", "gender" to 2, "years" to 3, "job_status" to 1, "education" to 4,
        "university" to "城市大学", "join_date" to "2016", "graduation_date" to "2020", "major" to "计算机", "company" to "云端网络",
        "position" to "客服", "start_date" to "2019.07", "end_date" to "2020.01", "work_content" to "接听电话", "comment" to "踏实肯干")

    /**
     * Searches the view tree depth first and returns the first TextView whose whole text equals
     * text, in child order. It gives null when nothing matches.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the row [text] in the dialog shown last, then [confirm] if given. */
    private fun choose(text: String, confirm: Int? = null) {
        // The dialog is held so that confirm is tapped on this same dialog, even if the row tap
        // changes which dialog is latest.
        val d = dialog()
        // The !! throws when no row has this text, and check fails when the row has no click
        // listener.
        check(find(d.window!!.decorView, text)!!.performClick())
        confirm?.let { d.tap(it) }
    }

    /**
     * A missing content view yields the text "null" through ?.text.toString(), so the wait keeps
     * polling. The content string doubles as the wait's label.
     */
    private fun waitForHint(content: String) = waitFor(content) {
        dialog().isShowing && dialog().findViewById<TextView>(R.id.new_hint_tv_content)?.text.toString() == content
    }

    @Test
    fun myResumeShowsTheSavedResume() {
        login()
        // The resume is saved through the API before the screen opens, so the screen must load it
        // from the backend.
        saveResume()
        val resume = start(MyResumeActivity::class.java)
        waitFor("the resume") { resume.text(R.id.my_resume_tv_name) == "张三" }
        val shown = listOf(R.id.my_resume_tv_birth, R.id.my_resume_tv_working_year, R.id.my_resume_tv_phone, R.id.my_resume_tv_job_status,
            R.id.my_resume_tv_school_start_date, R.id.my_resume_tv_school, R.id.my_resume_tv_school_end_date, R.id.my_resume_tv_major,
            R.id.my_resume_tv_work_from_to, R.id.my_resume_tv_company, R.id.my_resume_tv_position, R.id.my_resume_tv_intro).map { resume.text(it) }
        // Codes become text on screen: years 3 shows as "1-3年", job_status 1 as "在校学生", and
        // education 4 appends "/本科" to the major. Years gain "年", and the work dates are joined
        // with "-".
        assertEquals(listOf("1998", "1-3年", "13900001111", "在校学生", "2016年", "城市大学", "2020年", "计算机/本科",
            "2019.07-2020.01", "云端网络", "客服", "踏实肯干"), shown)
        resume.click(R.id.my_resume_btn_edit)
        next(resume, FillResumeActivity::class.java)
    }

    @Test
    fun fillResumeWithThePickersSavesAndUnhidesIt() {
        login()
        val fill = start(FillResumeActivity::class.java)
        // The contact field is prefilled with the logged-in number, PHONE; the test waits for it
        // before typing.
        waitFor("the stored phone") { fill.text(R.id.fill_resume_et_contact) == PHONE }
        fill.type(R.id.fill_resume_et_name, "李四")
        fill.click(R.id.fill_resume_ll_gender)
        choose("女", R.id.select_sex_tv_select)
        fill.click(R.id.fill_resume_ll_birth_year)
        choose("1999", R.id.select_year_tv_select)
        for ((row, option) in listOf(R.id.fill_resume_ll_working_year to "1年以下", R.id.fill_resume_ll_job_status to "应届毕业生",
            R.id.fill_resume_ll_education to "大专")) {
            fill.click(row)
            // These option dialogs are waited on until the row exists, while the sex and year
            // pickers are chosen straight away.
            waitFor(option) { dialog().isShowing && find(dialog().window!!.decorView, option) != null }
            choose(option, R.id.select_option_tv_select)
        }
        fill.click(R.id.fill_resume_ll_enrollment_year)
        choose("2017", R.id.select_year_tv_select)
        fill.click(R.id.fill_resume_ll_graduation_year)
        choose("2019", R.id.select_year_tv_select)
        // Both work-time pickers are confirmed without picking anything, so each keeps the current
        // month, formatted yyyy.MM as in month.
        for (row in listOf(R.id.fill_resume_ll_working_start_time, R.id.fill_resume_ll_working_end_time)) {
            fill.click(row)
            choose("确定")
        }
        val month = SimpleDateFormat("yyyy.MM").format(Date())
        assertEquals(listOf("女", "1999年", "1年以下", "应届毕业生", "大专", "2017年", "2019年", month, month),
            listOf(R.id.fill_resume_tv_gender, R.id.fill_resume_tv_birth_year, R.id.fill_resume_tv_working_year, R.id.fill_resume_tv_job_status,
                R.id.fill_resume_tv_education, R.id.fill_resume_tv_enrollment_year, R.id.fill_resume_tv_graduation_year,
                R.id.fill_resume_tv_work_start_time, R.id.fill_resume_tv_work_end_time).map { fill.text(it) })
        listOf(R.id.fill_resume_et_school_name to "城市大学", R.id.fill_resume_et_major to "会计", R.id.fill_resume_et_company_name to "城东餐饮",
            R.id.fill_resume_et_post to "店员", R.id.fill_resume_et_job_content to "收银", R.id.fill_resume_et_personal_desc to "守时")
            .forEach { fill.type(it.first, it.second) }
        // The account starts hidden (1). Saving a complete resume must clear that both in F.mUser
        // and in the stored employee record.
        assertEquals(1, api("account/get/user", "id" to F.mUser.id).getAsJsonObject("d")["hide"].asInt)
        fill.click(R.id.fill_resume_btn_save)
        waitForHint("您已完善了简历")
        dialog().tap(R.id.new_hint_btn_confirm)
        assertTrue(fill.isFinishing)
        assertEquals(0, F.mUser.hide)
        val saved = api("account/employee", "id" to F.mUser.id).getAsJsonObject("d")
        // The fill screen stores option texts such as "女" and "1年以下", and bare years such as
        // "1999", where saveResume sends codes.
        assertEquals(listOf("李四", "女", PHONE, "1999", "1年以下", "应届毕业生", "大专", "2017", "2019", month, "守时", "0"),
            listOf("name", "gender", "phone", "birthday", "years", "job_status", "education", "join_date", "graduation_date", "end_date",
                "comment", "hide").map { saved[it].asString })
    }

    @Test
    fun fillResumeToastsTheFirstMissingField() {
        login()
        val empty = start(FillResumeActivity::class.java)
        waitFor("the stored phone") { empty.text(R.id.fill_resume_et_contact) == PHONE }
        empty.click(R.id.fill_resume_btn_save)
        // Missing fields are reported one at a time in form order: name first, then gender.
        assertEquals("请输入姓名", toast())
        empty.type(R.id.fill_resume_et_name, "张三")
        empty.click(R.id.fill_resume_btn_save)
        assertEquals("请选择性别", toast())
        saveResume()
        // A controller is used so that this screen can be paused and resumed.
        val ctl = Robolectric.buildActivity(FillResumeActivity::class.java).setup()
        val full = ctl.get()
        waitFor("the stored resume") { full.text(R.id.fill_resume_et_personal_desc) == "踏实肯干" }
        full.type(R.id.fill_resume_et_major, "")
        ctl.pause().resume()
        val end = System.currentTimeMillis() + 1000
        // Waits at most a second, ending early if the major refills, so that a reload on resume
        // would show up before saving. The toast below then requires the cleared major to stay
        // empty.
        waitFor("a second back on the screen") { full.text(R.id.fill_resume_et_major).isNotEmpty() || System.currentTimeMillis() > end }
        full.click(R.id.fill_resume_btn_save)
        assertEquals("请输入所学专业", toast())
        full.type(R.id.fill_resume_et_major, "计算机")
        full.type(R.id.fill_resume_et_personal_desc, "")
        full.click(R.id.fill_resume_btn_save)
        // With the major filled again, the cleared personal intro is the first field missing.
        assertEquals("请输入个人介绍", toast())
    }

    @Test
    fun feedbackIsSubmittedKeptAndTheScreenCloses() {
        login()
        val feedback = start(FeedbackActivity::class.java)
        feedback.type(R.id.feedback_et_content, "希望多些夜班岗位")
        feedback.type(R.id.feedback_et_email, "me@example.com")
        feedback.click(R.id.feedback_btn_submit)
        waitForHint("反馈提交成功")
        dialog().tap(R.id.new_hint_btn_confirm)
        assertTrue(feedback.isFinishing)
        // The backend keeps feedback per phone number: email first, then content.
        assertEquals(listOf("me@example.com", "希望多些夜班岗位"), server.feedback(PHONE).single().take(2))
    }

    @Test
    fun feedbackNeedsContentAndEmail() {
        login()
        val feedback = start(FeedbackActivity::class.java)
        feedback.click(R.id.feedback_btn_submit)
        assertEquals("请填写意见或建议", toast())
        feedback.type(R.id.feedback_et_content, "希望多些夜班岗位")
        feedback.click(R.id.feedback_btn_submit)
        assertEquals("请输入您的邮箱", toast())
        // Neither failure stores feedback or closes the screen.
        assertTrue(server.feedback(PHONE).isEmpty() && !feedback.isFinishing)
    }

    @Test
    fun settingsHideClearRateOpenLogOutAndDeleteAccount() {
        login()
        // 4096 bytes are put into the cache directory, so the cache size shown cannot be "0K".
        val junk = File(RuntimeEnvironment.getApplication().cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        val set = start(SettingActivity::class.java)
        val hide = set.findViewById<Switch>(R.id.setting_sw_resume_hide)
        // The hide switch starts on after login. Tapping it clears hide locally and on the
        // backend.
        assertTrue(hide.isChecked)
        hide.performClick()
        waitFor("the resume shown") { F.mUser.hide == 0 }
        assertEquals(0, api("account/get/user", "id" to F.mUser.id).getAsJsonObject("d")["hide"].asInt)

        assertNotEquals("0K", set.text(R.id.setting_tv_cache_size))
        set.click(R.id.setting_ll_clean_cache)
        // The confirm message states the size in K, such as 确定要清除4.0K的缓存？; the regex accepts any
        // digits and dots.
        assertTrue(dialog().text(R.id.new_alerts_tv_message).matches(Regex("确定要清除[\\d.]+K的缓存？")))
        dialog().tap(R.id.new_alerts_btn_yes)
        assertEquals("0K", set.text(R.id.setting_tv_cache_size))
        // After "yes", the size reads "0K" and the file written earlier is deleted.
        assertFalse(junk.exists())

        set.click(R.id.setting_btn_rating)
        assertEquals("欢迎好评", dialog().text(R.id.new_hint_tv_title))
        dialog().tap(R.id.new_hint_btn_confirm)
        set.click(R.id.setting_btn_permission)
        val settings = shadowOf(set).nextStartedActivity
        // The permission button opens the system's app-details screen for this package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:com.norraro.job.app", settings.dataString)
        set.click(R.id.setting_btn_agreement)
        next(set, AgreementActivity::class.java)
        set.click(R.id.setting_btn_privacy)
        next(set, PrivacyActivity::class.java)

        set.click(R.id.setting_btn_logout)
        assertEquals("确认退出登录？", dialog().text(R.id.new_alerts_tv_message))
        dialog().tap(R.id.new_alerts_btn_yes)
        waitForHint("已成功退出登录")
        dialog().tap(R.id.new_hint_btn_confirm)
        // After logout the screen finishes, and its button shows "立即登录" (log in now) instead.
        assertTrue(!F.isLogin() && set.isFinishing)
        assertEquals("立即登录", set.text(R.id.setting_btn_logout))

        login("13900002222")
        // The id is read before deletion, because afterwards no user is logged in.
        val id = F.mUser.id
        val again = start(SettingActivity::class.java)
        again.click(R.id.setting_btn_cancellation)
        dialog().tap(R.id.new_alerts_btn_yes)
        waitForHint("您的账号已注销")
        dialog().tap(R.id.new_hint_btn_confirm)
        assertTrue(!F.isLogin() && again.isFinishing)
        // Reading the deleted account back gives code 10003 in "c".
        assertEquals(10003, api("account/get/user", "id" to id)["c"].asInt)
    }

    @Test
    fun agreementPrivacyCooperationAndAboutPages() {
        for ((cls, view, page) in listOf(Triple(AgreementActivity::class.java, R.id.agreement_web_view, "agreement"),
            Triple(PrivacyActivity::class.java, R.id.privacy_web_view, "privacy"))) {
            val web = shadowOf(start(cls).findViewById<WebView>(view))
            // Each page loads from F.domain under /page/<name>. The same URL is then fetched
            // directly to check that the backend serves the expected title.
            waitFor("the $page page") { web.lastLoadedUrl == "${F.domain}/page/$page" }
            // use closes the response once the body has been read.
            val html = OkHttpClient().newCall(Request.Builder().url(web.lastLoadedUrl).build()).execute().use { it.body!!.string() }
            assertTrue(html.contains(if (page == "agreement") "用户协议" else "隐私政策"))
        }
        val coop = start(CooperationActivity::class.java)
        waitFor("the business text") { coop.text(R.id.cooperation_tv_contact) == "商务合作：business@example.com，电话 010-12345678" }
        val about = start(AboutUsActivity::class.java)
        about.click(R.id.btn_back)
        // The back button finishes the about screen.
        assertTrue(about.isFinishing)
    }
}
