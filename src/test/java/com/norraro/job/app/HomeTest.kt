/*
 * Drives MainActivity's tabs and home tab against the test server: switching tabs and the
 * double-back exit, the featured list with its banner, shortcuts, paging and pull-to-refresh, the
 * recommended list's paging and last page, the category screens the shortcuts open, and choosing a
 * city. Every expected title, count and job id comes from the server's seed data, which
 * resetServer restores before each test. Pages hold 10 rows, so a count of 10 means one page and
 * larger counts mean a second page arrived. pull fakes the drag that starts a refresh, and offline
 * makes the first refresh or page load fail before it is repeated.
 */
package com.norraro.job.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView

import com.norraro.job.app.activity.ChooseCityActivity
import com.norraro.job.app.activity.JobClassificationActivity
import com.norraro.job.app.activity.JobDetailActivity
import com.norraro.job.app.activity.MainActivity
import com.norraro.job.app.fragment.IndexFragment
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The tab host, the home tab's two lists, its shortcuts and the city choice. */
class HomeTest : AppTest() {
    /**
     * Job-title view id shared by the rows of every job list checked here.
     */
    private val name = R.id.item_job_tv_name

    /**
     * isShown is true only when the view and all its ancestors are visible, so a view on a hidden
     * tab counts as not shown; a missing view counts as not shown as well.
     */
    private fun shown(main: MainActivity, id: Int) = main.findViewById<View>(id)?.isShown == true

    /** Scrolls to the top and drags the list down past the refresh header. */
    private fun pull(list: RecyclerView) {
        // A refresh starts only from the top, so the list scrolls there and the looper idles to
        // apply the scroll before the drag begins.
        list.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        // All events share one down time, which makes them one gesture.
        val t = SystemClock.uptimeMillis()
        // Growing steps take y from 10 to 500, so the drag is long enough before ACTION_UP; events
        // go to the list's parent, the refresh frame that handles the drag.
        val moves = listOf(40f, 80f, 160f, 320f, 500f).map { MotionEvent.ACTION_MOVE to it }
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f) + moves + (MotionEvent.ACTION_UP to 500f)) {
            (list.parent as ViewGroup).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }

    @Test
    fun tabsSwitchAndBackGoesHomeThenExits() {
        // recreate() rebuilds the activity as after a configuration change; the count then checks
        // the restored state added no second IndexFragment.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        assertEquals(1, main.supportFragmentManager.fragments.count { it is IndexFragment })
        // Each tab button maps to a view only its page shows; the last entry returns to the home
        // tab, so the loop ends where it began.
        val tabs = mapOf(R.id.main_tab_discovery to R.id.discovery_rv_discovery, R.id.main_tab_jobs to R.id.jobs_rg_tab,
                R.id.main_tab_msg to R.id.msg_content_frame, R.id.main_tab_mine to R.id.mine_btn_setting,
                R.id.main_tab_index to R.id.index_tv_city)
        for ((button, view) in tabs) {
            main.tab(button)
            waitFor("tab $button") { shown(main, view) }
            // Exactly one marker may be visible, which proves the other pages were hidden, not
            // stacked.
            assertEquals(listOf(view), tabs.values.filter { shown(main, it) })
        }
        main.tab(R.id.main_tab_jobs)
        waitFor("jobs tab") { shown(main, R.id.jobs_rg_tab) }
        // Back on a non-home tab switches to the home tab instead of leaving.
        main.onBackPressed()
        waitFor("home tab") { shown(main, R.id.index_tv_city) && !shown(main, R.id.jobs_rg_tab) }
        assertTrue(main.findViewById<RadioButton>(R.id.main_tab_index).isChecked)
        // No toast yet, because the first back only changed tabs.
        assertNull(toast())
        main.onBackPressed()
        // The first back on the home tab only warns with this toast, and the activity stays.
        assertEquals("再按一次退出", toast())
        assertFalse(main.isFinishing)
        // the clock is not moved after this: the exit it posts must not run
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun featuredShowsBannerPagesRefreshesAndOpensShortcutsAndJobs() {
        val main = start(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.optimize_rv_jobs)
        // Page one is 10 rows; the header row has no title view, so texts counts only jobs.
        waitFor("page 1") { texts(list, name).size == 10 }
        assertTrue(shown(main, R.id.optimize_header_ll_content))
        val banner = main.findViewById<Banner<*, *>>(R.id.optimize_banner)
        // The server data has two banner entries.
        assertEquals(2, banner.realCount)
        // The view pager's first child is its inner RecyclerView, laid out by hand so page 0 has a
        // view to click; the click toasts 0 or 1.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.measure(0, 0); pages.layout(0, 0, 1000, 400)
        check(pages.getChildAt(0).performClick())
        assertTrue(toast() in listOf("0", "1"))

        // Pairs each shortcut with the job_classification extra it must send; the default 99 makes
        // a missing extra fail instead of matching any expected value, including 0 and -1.
        for ((button, type) in listOf(R.id.optimize_btn_matching to 0, R.id.optimize_btn_stay_home to 10,
                R.id.optimize_btn_day_settle to -1, R.id.optimize_btn_urgent_employment to 11, R.id.optimize_btn_brand to 9)) {
            main.tab(button)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(JobClassificationActivity::class.java.name, intent.component?.className)
            assertEquals(type, intent.getIntExtra("job_classification", 99))
        }
        // Tapped by title, not position; that row must open JobDetailActivity with job id 7.
        tap(list, name, "快递分拣员（夜班）")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(JobDetailActivity::class.java.name, intent.component?.className)
        assertEquals(7L, intent.getLongExtra("job_id", 0))

        // Scrolling to the end loads page two: 19 titles, all distinct, means 9 more arrived and
        // none repeated.
        bottom(list)
        waitFor("page 2") { texts(list, name).size == 19 }
        assertEquals(19, texts(list, name).distinct().size)
        assertEquals("演唱会检票员", texts(list, name).last())
        // Offline, the pull starts a refresh whose banner request fails, which shows the
        // failed-request toast.
        offline {
            pull(list)
            waitFor("the banner failing") { toast() == failed }
        }
        // Back online, a refresh replaces both pages with page one, hence 10 again.
        pull(list)
        waitFor("the refresh") { texts(list, name).size == 10 }
    }

    @Test
    fun recommendedRefreshesAndLoadsMore() {
        val main = start(MainActivity::class.java)
        // Switches the home tab to its recommended list.
        main.tab(R.id.index_rb_recommend)
        val list = main.findViewById<RecyclerView>(R.id.recommend_rv_jobs)
        waitFor("page 1") { texts(list, name).size == 10 }
        assertEquals("餐厅服务员（长期）", texts(list, name).first())
        // The first page-two request fails and the next succeeds; 12 in all means page two holds 2
        // rows.
        failNextPage(list)
        waitFor("page 2") { texts(list, name).size == 12 }
        assertEquals("线上翻译兼职", texts(list, name).last())
        // Scrolling at the last page must not load more: for one second the count must stay 12,
        // and the empty view must stay hidden.
        bottom(list)
        val end = System.currentTimeMillis() + 1000
        // The wait ends early if the count changes, which the assertion below then catches;
        // otherwise it ends once the second has passed.
        waitFor("a second at the last page") { texts(list, name).size != 12 || System.currentTimeMillis() > end }
        assertEquals(12, list.adapter!!.itemCount)
        assertFalse(shown(main, R.id.recommend_ll_empty))
        // A refresh afterwards starts over from page one, so 10 rows again.
        pull(list)
        waitFor("the refresh") { texts(list, name).size == 10 }
    }

    @Test
    fun shortcutsListTheirCategory() {
        val main = start(MainActivity::class.java)
        waitFor("the home list") { texts(main.findViewById(R.id.optimize_rv_jobs), name).isNotEmpty() }
        // click, unlike tab, fails the test when the button has no listener.
        main.click(R.id.optimize_btn_day_settle)
        // The category screen is built from the intent main fired, so it gets the type extra the
        // featured test checks.
        val daily = next(main, JobClassificationActivity::class.java)
        assertEquals("日结", daily.text(R.id.job_classification_tv_name))
        val list = daily.findViewById<RecyclerView>(R.id.job_classification_rv_jobs)
        waitFor("page 1") { texts(list, R.id.item_job_classification_tv_name).size == 10 }
        failNextPage(list)
        waitFor("page 2") { texts(list, R.id.item_job_classification_tv_name).size == 13 }
        // All 13 rows across both pages must carry the same settle label as the screen title.
        assertEquals(List(13) { "日结" }, texts(list, R.id.item_job_classification_tv_settle))

        // main is still alive, so its shortcuts can be clicked again, and each click records a
        // fresh intent for next.
        main.click(R.id.optimize_btn_stay_home)
        val home = next(main, JobClassificationActivity::class.java)
        assertEquals("宅家", home.text(R.id.job_classification_tv_name))
        val homeList = home.findViewById<RecyclerView>(R.id.job_classification_rv_jobs)
        waitFor("the home-based jobs") { texts(homeList, R.id.item_job_classification_tv_name).isNotEmpty() }
        // Exactly these five home-based jobs, in the server's order.
        assertEquals(listOf("电商客服（在家办公）", "线上问卷录入", "在线作业批改", "直播间场控", "线上翻译兼职"),
                texts(homeList, R.id.item_job_classification_tv_name))
    }

    @Test
    fun aChosenCityShowsOnHomeAndFiltersBothLists() {
        val main = start(MainActivity::class.java)
        val featured = main.findViewById<RecyclerView>(R.id.optimize_rv_jobs)
        val recommended = main.findViewById<RecyclerView>(R.id.recommend_rv_jobs)
        // Counted, not laid out: a list laid out whole (as texts does) loads its next page meanwhile.
        // The featured list counts its header row too.
        waitFor("the home lists") { featured.adapter!!.itemCount == 11 && recommended.adapter!!.itemCount == 10 }
        // The city label starts ChooseCityActivity for a result; the recorded request keeps the
        // intent and request code needed to return the result.
        main.click(R.id.index_tv_city)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ChooseCityActivity::class.java.name, request.intent.component?.className)
        // Started from the recorded intent, so it gets the same extras.
        val choose = start(ChooseCityActivity::class.java, request.intent)
        val hot = choose.findViewById<RecyclerView>(R.id.choose_city_rv_hot)
        // 7 hot cities and 12 in the full list come from the server data.
        waitFor("hot cities") { texts(hot, R.id.item_hot_city_tv_name).size == 7 }
        val all = choose.findViewById<RecyclerView>(R.id.choose_city_rv_all)
        waitFor("all cities") { texts(all, R.id.item_all_city_tv_city).size == 12 }
        // Typing filters the full list down to the single match.
        choose.type(R.id.choose_city_et_search, "杭")
        waitFor("the search") { texts(all, R.id.item_all_city_tv_city) == listOf("杭州市") }
        tap(all, R.id.item_all_city_tv_city, "杭州市")
        // Tapping a city sets the result and finishes the chooser.
        assertTrue(choose.isFinishing)
        // The two activities were built apart, so the test hands choose's result code and data to
        // main itself, which runs its onActivityResult.
        shadowOf(main).receiveResult(request.intent, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
        assertEquals("杭州市", main.text(R.id.index_tv_city))
        // Both lists reload for the chosen city; the waits compare whole lists, so any row left
        // over from before the choice fails them.
        waitFor("the featured jobs in Hangzhou") { texts(featured, name) == listOf("电商客服（在家办公）") }
        waitFor("the recommended jobs in Hangzhou") {
            texts(recommended, name) == listOf("线上问卷录入", "电话回访客服", "直播间场控", "线上翻译兼职")
        }
    }
}
