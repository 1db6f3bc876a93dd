/*
 * Drives the screens beyond the home tab against the test server: job detail, favourites,
 * applying, my jobs, the message pages, session expiry, the demo screen, and how failed requests
 * and server refusals show. Most tests log in through the UI first, then set up what they need
 * with ok, which calls the server directly and asserts a zero "c" code. They then drive the
 * screens and often check the server's state again through ok. startWith carries the job_id or
 * page extra each screen reads, and dialogs are found as the latest one Robolectric recorded.
 * Favourites screens are kept in opened and destroyed after every test.
 */
package com.norraro.job.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.activity.CollectionActivity
import com.norraro.job.app.activity.CompanyDetailActivity
import com.norraro.job.app.activity.DemoActivity
import com.norraro.job.app.activity.FillResumeActivity
import com.norraro.job.app.activity.JobDetailActivity
import com.norraro.job.app.activity.LoginActivity
import com.norraro.job.app.activity.MainActivity
import com.norraro.job.app.activity.MsgDetailActivity
import com.norraro.job.app.activity.MyJobsActivity
import com.norraro.job.app.fragment.MsgChatFragment
import com.norraro.job.app.fragment.MsgFragment
import com.norraro.job.app.fragment.MsgInviteFragment
import com.norraro.job.app.fragment.MsgNoticeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job detail, favourites, applying, my jobs, messages, expired login, demo. */
class JobFlowTest : AppTest() {
    /**
     * A getter, so each use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<CollectionActivity>>()

    /** Favourites stay subscribed to CollectEvent until destroyed, so each test destroys its own. */
    @After
    fun destroyFavourites() = opened.forEach { it.destroy() }

    /**
     * Added to opened before the activity is returned, so a test that fails later still has this
     * screen destroyed.
     */
    private fun favourites(): CollectionActivity =
        Robolectric.buildActivity(CollectionActivity::class.java).setup().also { opened += it }.get()

    /** A backend request that must succeed. */
    private fun ok(cmd: String, vararg p: Pair<String, Any>) = api(cmd, *p).also { assertEquals(it.toString(), 0, it["c"].asInt) }

    /** Saves a resume with the fields FillResumeActivity sends, then marks it shown. */
    private fun resume() {
        // Every text field gets the same non-empty value; the tests only need the resume to exist.
        val text = listOf("nickname", "name", "phone", "university", "join_date", "graduation_date", "major", "company",
            "position", "start_date", "end_date", "work_content", "comment").map { it to "x" }.toTypedArray()
        // user_id is read from the logged-in user, so resume() only works after login().
        ok("account/job/save", "user_id" to F.mUser.id, "birthday" to 2000, "gender" to 1, "years" to 1, "job_status" to 1,
            "education" to 1, *text)
        // Setting hide to 0 is what the detail screen later sees through F.mUser.hide, once the
        // user has been refreshed.
        ok("account/hide", "id" to F.mUser.id, "hide" to 0)
    }

    /**
     * apply 1 creates a registration; backendRefusalsAreToasted later sends 3 for the same job,
     * after which cancelling it is refused.
     */
    private fun apply(job: Long) = ok("job/apply/create", "job_id" to job, "apply" to 1)

    /**
     * A Long goes in as a Long extra and any other value is cast to Int, so a different type
     * throws ClassCastException; the type must match what the screen reads, which is why job ids
     * are Long.
     */
    private fun <T : Activity> startWith(cls: Class<T>, key: String, value: Any): T =
        start(cls, Intent(app, cls).apply { if (value is Long) putExtra(key, value) else putExtra(key, value as Int) })

    private fun detail(id: Long): JobDetailActivity = startWith(JobDetailActivity::class.java, "job_id", id).also {
        // The content container turns visible once the job has loaded, so callers can read its
        // fields without waiting.
        waitFor("job $id") { it.findViewById<View>(R.id.job_detail_ll_content).visibility == View.VISIBLE }
    }

    /**
     * Null when nothing has been copied; otherwise the text of the first clip item.
     */
    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()

    private fun RecyclerView.row(i: Int, id: Int): View {
        // Lays the list out first so that row i is bound; i counts attached children, not adapter
        // positions.
        measure(0, 0); layout(0, 0, 1000, 5000)
        return getChildAt(i).findViewById(id)
    }

    /** Checks a tab (radio buttons have no click listener of their own). */
    private fun myJobs(a: FragmentActivity, apply: Int): RecyclerView =
        a.supportFragmentManager.fragments.first { it.arguments?.getInt("job_apply") == apply }.requireView().findViewById(R.id.my_jobs_rv_jobs)

    /**
     * True when row i hides its action area; the my-jobs test expects it shown only on the
     * registered page.
     */
    private fun gone(list: RecyclerView, i: Int) = list.row(i, R.id.item_my_jobs_ll_action).visibility == View.GONE

    @Test
    fun jobDetailCopiesTheContactAndOpensTheCompanyAndLikedJobs() {
        // Job 1's name, contact, company and liked jobs are all fixed by the server data.
        val d = detail(1)
        assertEquals("商场传单派发员", d.text(R.id.job_detail_tv_name))
        // Copying happens at once, so the clipboard and the toast are checked with no wait.
        d.click(R.id.job_detail_btn_copy_contact)
        assertEquals("李经理 13800130001", clip())
        assertEquals("复制成功", toast())
        d.click(R.id.job_detail_ll_company)
        val company = next(d, CompanyDetailActivity::class.java)
        // The company screen loads its own data, so its name is waited for.
        waitFor("the company") { company.text(R.id.company_detail_tv_name) == "优选零售连锁有限公司" }
        val likes = d.findViewById<RecyclerView>(R.id.job_detail_rv_like)
        // The liked list is already bound along with the detail, so its first row is read without
        // waiting; tapping it opens another detail.
        assertEquals("地铁口传单派发", texts(likes, R.id.item_job_tv_name)[0])
        check(likes.getChildAt(0).performClick())
        val liked = next(d, JobDetailActivity::class.java)
        waitFor("the liked job") { liked.text(R.id.job_detail_tv_name) == "地铁口传单派发" }
    }

    @Test
    fun collectingInTheDetailTogglesTheButtonAndReloadsTheOpenFavourites() {
        // Collecting needs a session, hence the login first.
        login()
        val d = detail(2)
        assertEquals("收藏", d.text(R.id.job_detail_tv_collect))
        d.click(R.id.job_detail_ll_collect)
        // The label changes only after a reply, so it is waited for.
        waitFor("collected") { d.text(R.id.job_detail_tv_collect) == "已收藏" }
        // This screen stays open while the detail toggles again; it reloads on the collect event,
        // which is how it ends up empty.
        val favs = favourites().findViewById<RecyclerView>(R.id.collection_rv_collection)
        waitFor("the favourite") { texts(favs, R.id.item_collection_tv_name) == listOf("周末超市促销员") }
        d.click(R.id.job_detail_ll_collect)
        waitFor("uncollected") { d.text(R.id.job_detail_tv_collect) == "收藏" }
        waitFor("the favourites reloaded") { texts(favs, R.id.item_collection_tv_name).isEmpty() }
        // A fresh detail reads the state from the server, which shows the removal was stored and
        // not only displayed.
        assertEquals("收藏", detail(2).text(R.id.job_detail_tv_collect))
    }

    @Test
    fun aFavouriteIsDeletedOnlyOnConfirm() {
        login()
        // Seeds one favourite, job 3, straight on the server.
        ok("job/collect/create", "job_id" to 3, "isCollect" to 1)
        val a = favourites()
        val favs = a.findViewById<RecyclerView>(R.id.collection_rv_collection)
        waitFor("the favourite") { texts(favs, R.id.item_collection_tv_name) == listOf("餐厅服务员（长期）") }
        check(favs.row(0, R.id.item_collection_btn_del).performClick())
        // Deleting asks for confirmation first.
        assertEquals("确认要删除吗？", dialog().text(R.id.new_alerts_tv_message))
        dialog().tap(R.id.new_alerts_btn_no)
        // After No, the server must still list one favourite; it is checked there directly, since
        // a row staying on screen proves nothing by itself.
        assertTrue(ok("job/collect/list").toString().contains("\"count\":1"))
        check(favs.row(0, R.id.item_collection_btn_del).performClick())
        dialog().tap(R.id.new_alerts_btn_yes)
        // After Yes the row goes, and with the list empty the empty view shows.
        waitFor("the row gone") { a.findViewById<View>(R.id.collection_ll_empty).visibility == View.VISIBLE }
        assertTrue(texts(favs, R.id.item_collection_tv_name).isEmpty())
        assertTrue(ok("job/collect/list").toString().contains("\"count\":0"))
    }

    @Test
    fun favouritesLoadTheSecondPageWithOtherJobs() {
        // Twelve favourites make a full first page of 10 and a second page of 2.
        login()
        (1L..12L).forEach { ok("job/collect/create", "job_id" to it, "isCollect" to 1) }
        val favs = favourites().findViewById<RecyclerView>(R.id.collection_rv_collection)
        waitFor("page 1") { favs.adapter!!.itemCount == 10 }
        failNextPage(favs)
        // The count only has to reach 12; the set-size check below catches any row the failed page
        // left duplicated.
        waitFor("both pages") { texts(favs, R.id.item_collection_tv_name).size >= 12 }
        val names = texts(favs, R.id.item_collection_tv_name)
        assertEquals(12, names.toSet().size)
        // The order is the server's, and these two titles head it.
        assertEquals(listOf("小学英语家教", "地铁口传单派发"), names.take(2))
    }

    @Test
    fun applyingNeedsAResumeThenRegistersAndCopiesTheContact() {
        login()
        val d = detail(4)
        d.click(R.id.job_detail_btn_register)
        // Without a resume, registering shows this dialog; Yes must lead to FillResumeActivity.
        assertEquals("您暂时没有添加简历\n无法进行投递", dialog().text(R.id.new_alerts_tv_message))
        dialog().tap(R.id.new_alerts_btn_yes)
        assertEquals(FillResumeActivity::class.java.name, shadowOf(d).nextStartedActivity.component?.className)
        // The resume is saved on the server instead of through that screen.
        resume()
        // Opening the mine tab refreshes the stored user, which is what makes hide read 0 for the
        // detail screen.
        start(MainActivity::class.java).tab(R.id.main_tab_mine)
        waitFor("the user refreshed") { F.mUser.hide == 0 }
        d.click(R.id.job_detail_btn_register)
        val ask = dialog()
        // With a resume, registering asks for confirmation naming job 4.
        assertEquals("初中数学家教", ask.text(R.id.register_confirm_tv_name))
        ask.tap(R.id.register_confirm_btn_register)
        // The success dialog is known by its button, since the confirm dialog may still be the
        // latest one until it is replaced.
        waitFor("the success dialog") { dialog().isShowing && dialog().findViewById<View>(R.id.apply_success_btn_next) != null }
        dialog().tap(R.id.apply_success_btn_next)
        // Next copies job 4's contact to the clipboard.
        waitFor("the contact copied") { clip() == "李经理 13800130004" }
        // The registration must exist on the server for this user.
        assertTrue(ok("job/apply/list", "user_id" to F.mUser.id).toString().contains("\"job_id\":4"))
        // Registering for the same job again is refused with a toast.
        d.click(R.id.job_detail_btn_register)
        dialog().tap(R.id.register_confirm_btn_register)
        waitFor("applying twice refused") { toast() == "您已报名该职位" }
    }

    @Test
    fun myJobsCancelAndConfirmRegistrationsAndShowHiredAndCompleted() {
        // Jobs 7 and 8 are registered, and the list shows the later one, job 8, first.
        login(); resume(); apply(7); apply(8)
        val a = start(MyJobsActivity::class.java)
        val reg = myJobs(a, 0)
        waitFor("registered") { texts(reg, R.id.item_my_jobs_tv_name) == listOf("线上问卷录入", "快递分拣员（夜班）") }
        assertFalse(gone(reg, 0))
        // Cancelling job 8 takes it off the registered page.
        check(reg.row(0, R.id.item_my_jobs_btn_cancel_register).performClick())
        waitFor("cancelled") { texts(reg, R.id.item_my_jobs_tv_name) == listOf("快递分拣员（夜班）") }
        // Confirming job 7 also takes it off this page, and it then appears on the hired page.
        check(reg.row(0, R.id.item_my_jobs_btn_confirm_accept).performClick())
        waitFor("confirmed") { texts(reg, R.id.item_my_jobs_tv_name).isEmpty() }
        // my_jobs_pos 1 opens the screen on its hired page.
        val hired = startWith(MyJobsActivity::class.java, "my_jobs_pos", 1)
        waitFor("hired") { texts(myJobs(hired, 1), R.id.item_my_jobs_tv_name) == listOf("快递分拣员（夜班）") }
        assertTrue(gone(myJobs(hired, 1), 0))
        hired.tab(R.id.my_obs_rb_complete)
        // The completed entry comes from the server data, not from this test.
        waitFor("completed") { texts(myJobs(hired, 2), R.id.item_my_jobs_tv_name) == listOf("电商客服（在家办公）") }
        assertTrue(gone(myJobs(hired, 2), 0))
    }

    /** The list of the [cls] page on the messages tab of [main], once that page shows. */
    private fun msgList(main: MainActivity, cls: Class<*>): RecyclerView? = main.supportFragmentManager.fragments
        .filterIsInstance<MsgFragment>().firstOrNull()?.childFragmentManager?.fragments?.firstOrNull { cls.isInstance(it) }
        ?.view?.findViewById(R.id.msg_rv_msgs)

    @Test
    fun messageListsOpenTheDetailWhichCopiesTheContact() {
        // Applying to job 7 adds a thanks message beside the server's own messages.
        login(); resume(); apply(7)
        val main = start(MainActivity::class.java)
        main.tab(R.id.main_tab_msg)
        fun list(cls: Class<*>) = msgList(main, cls)
        // Null until that page's fragment and view exist, so the waits keep looping until then.
        fun rows(cls: Class<*>) = list(cls)?.let { texts(it, R.id.item_msg_tv_content) }
        // Builds the expected message texts from job titles in the fixed message format.
        fun thanks(vararg jobs: String) = jobs.map { "感谢您报名【$it】" }
        waitFor("chats") { rows(MsgChatFragment::class.java) == thanks("快递分拣员（夜班）", "电商客服（在家办公）") }
        // Every time must be two-digit pairs shaped like dd-dd dd:dd.
        assertTrue(texts(list(MsgChatFragment::class.java)!!, R.id.item_msg_tv_time).all { it.matches(Regex("\\d\\d-\\d\\d \\d\\d:\\d\\d")) })
        // Each header button switches the child page, and msgList finds that page once it is
        // created.
        main.click(R.id.msg_btn_invitation)
        waitFor("invites") { rows(MsgInviteFragment::class.java) == thanks("餐厅服务员（长期）", "小学英语家教", "商场导购（长期）") }
        main.click(R.id.msg_rl_notification)
        waitFor("notices") { rows(MsgNoticeFragment::class.java) == thanks("快递分拣员（夜班）") }
        val notices = list(MsgNoticeFragment::class.java)!!
        // Tapping the notice opens its detail for job 7, and copying there yields that job's
        // contact.
        check(notices.getChildAt(0).performClick())
        val d = next(main, MsgDetailActivity::class.java)
        waitFor("the message detail") { d.text(R.id.msg_detail_tv_job_name) == "快递分拣员（夜班）" }
        d.click(R.id.msg_detail_btn_copy)
        waitFor("the contact copied") { clip() == "李经理 13800130007" }
        assertEquals("复制成功", toast())
    }

    @Test
    fun aFailedMessagePageIsAskedForAgain() {
        // Eleven registrations (jobs 6 to 16) plus the seeded message give 12 chats and 11
        // notices, more than one page of 10.
        login(); resume(); (6L..16L).forEach { apply(it) }
        val main = start(MainActivity::class.java)
        main.tab(R.id.main_tab_msg)
        // The chat page shows first, so it needs no button; the notices need theirs clicked.
        for ((tab, cls, all) in listOf(Triple(null, MsgChatFragment::class.java, 12),
                Triple(R.id.msg_rl_notification, MsgNoticeFragment::class.java, 11))) {
            tab?.let { main.click(it) }
            // Counted from the adapter without layout, because laying out a whole page makes the
            // list ask for the next one.
            waitFor("page 1 of $cls") { msgList(main, cls)?.adapter?.itemCount == 10 }
            failNextPage(msgList(main, cls)!!)
            waitFor("page 2 of $cls") { texts(msgList(main, cls)!!, R.id.item_msg_tv_content).size == all }
        }
    }

    @Test
    fun anExpiredLoginAsksToLogInAgainAndLogsOut() {
        for (screen in listOf<() -> Activity>(::favourites, { start(MyJobsActivity::class.java) })) {
            // Each pass logs in again, since the pass before it ended logged out.
            login()
            // Resetting the server drops its session, so the app's stored login is stale and the
            // screen's first request is refused.
            server.reset()
            val a = screen()
            // The re-login dialog is recognised by its confirm button, since another dialog may be
            // the latest before it.
            waitFor("the re-login dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.new_hint_btn_confirm) != null }
            assertEquals("登录失效，请重新登录", dialog().text(R.id.new_hint_tv_content))
            dialog().tap(R.id.new_hint_btn_confirm)
            // Confirming clears the login and opens the login screen from the screen that hit the
            // refusal.
            assertFalse(F.isLogin())
            next(a, LoginActivity::class.java)
        }
    }

    @Test
    fun demoOpensAndBackClosesIt() {
        val demo = start(DemoActivity::class.java)
        // The back button finishes the demo screen directly.
        demo.click(R.id.btn_back)
        assertTrue(demo.isFinishing)
    }

    @Test
    fun failedRequestsShowTheRequestFailedToast() {
        offline {
            // With the server down, each screen's first request fails and shows the failed-request
            // toast.
            startWith(JobDetailActivity::class.java, "job_id", 1L)
            waitFor("the detail failing") { toast() == failed }
            // Reset so the detail's toast cannot satisfy the next wait.
            ShadowToast.reset()
            start(MyJobsActivity::class.java)
            waitFor("the my-jobs list failing") { toast() == failed }
        }
    }

    @Test
    fun backendRefusalsAreToasted() {
        login(); resume(); apply(7)
        // Job 999 is not in the server data; its refusal message is what the toast shows.
        val d = startWith(JobDetailActivity::class.java, "job_id", 999L)
        waitFor("an unknown job refused") { toast() == "职位不存在" }
        ShadowToast.reset()
        // Collecting that job is refused with the same message.
        d.click(R.id.job_detail_ll_collect)
        waitFor("collecting it refused") { toast() == "职位不存在" }
        val reg = myJobs(start(MyJobsActivity::class.java), 0)
        waitFor("registered") { texts(reg, R.id.item_my_jobs_tv_name) == listOf("快递分拣员（夜班）") }
        // Changes job 7 on the server after the list has shown it as registered, so cancelling
        // that stale row is refused.
        ok("job/apply/create", "job_id" to 7, "apply" to 3)
        check(reg.row(0, R.id.item_my_jobs_btn_cancel_register).performClick())
        waitFor("cancelling a hired one refused") { toast() == "该报名已不能取消" }
    }
}
