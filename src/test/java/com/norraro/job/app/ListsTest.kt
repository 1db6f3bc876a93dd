/*
 * Robolectric tests that drive MainActivity and its screens against the test backend, then compare
 * the job names the lists show with the backend's fixed data. The jobs tab keeps one JobFragment
 * per time range inside JobsFragment, and page finds one by its "job_time" argument. shows,
 * waitFor and texts poll a list until its rows match. The filter helpers open the popup, tap
 * options by their text and confirm. jobsTab waits for the first ten unfiltered jobs before any
 * filter is applied, so that a late page load cannot mix into the filtered list.
 */
package com.norraro.job.app

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.norraro.job.app.activity.DsEditorActivity
import com.norraro.job.app.activity.DsHotActivity
import com.norraro.job.app.activity.DsWeeklyActivity
import com.norraro.job.app.activity.MainActivity
import com.norraro.job.app.activity.SearchActivity
import com.norraro.job.app.fragment.JobFragment
import com.norraro.job.app.fragment.JobsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Discovery and its full lists, the jobs tab with its filter, search; and the list rules they rest on. */
class ListsTest : AppTest() {
    /**
     * Id of the name text in a job row; shows reads it from every row.
     */
    private val name = R.id.item_job_tv_name
    /**
     * Id of the text in one filter option; it is used both to tap options and to read them.
     */
    private val option = R.id.item_option_filter_tv_name

    /** The view [id] on the jobs tab page that sends time=[time]. */
    private fun <T : View> page(main: MainActivity, time: Int, id: Int = R.id.job_rv_jobs): T? = main.supportFragmentManager.fragments
            .filterIsInstance<JobsFragment>().firstOrNull()?.childFragmentManager?.fragments?.filterIsInstance<JobFragment>()
            ?.firstOrNull { it.arguments?.getInt("job_time") == time }?.view?.findViewById(id)

    /**
     * A page that is not created yet, or has no list, gives null, and null counts as not ready
     * because of the == true.
     */
    private fun shows(main: MainActivity, time: Int, cond: (List<String>) -> Boolean) =
            waitFor("the jobs with time $time") { page<RecyclerView>(main, time)?.let { cond(texts(it, name)) } == true }

    /** Opens the filter popup of the jobs tab; returns its view. */
    private fun openFilter(main: MainActivity): View {
        // The popup appears asynchronously, so the helper polls the application's latest popup
        // window until it is showing.
        main.click(R.id.jobs_btn_filter)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor("the filter popup") { app.latestPopupWindow?.isShowing == true }
        // The popup just waited for is the latest one, so its content view holds the three option
        // grids.
        return app.latestPopupWindow.contentView
    }

    private fun confirm(popup: View) {
        // check fails when performClick returns false, which happens when the button has no click
        // listener. The assertion then requires that confirming dismissed the popup.
        check(popup.findViewById<View>(R.id.job_filter_btn_confirm).performClick())
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }

    /** Opens the filter popup, taps [picks] (grid id to option name) and confirms. */
    private fun filter(main: MainActivity, vararg picks: Pair<Int, String>): View {
        val popup = openFilter(main)
        // Picks are tapped in the order given. Each tap finds, within its grid, the option whose
        // text equals the pick.
        for ((grid, pick) in picks) tap(popup.findViewById(grid), option, pick)
        confirm(popup)
        // The dismissed popup is returned so the caller can still read what its grids show.
        return popup
    }

    /** The options that [grid] of the popup shows highlighted. */
    private fun selected(popup: View, grid: Int): List<String> {
        val list = popup.findViewById<RecyclerView>(grid)
        // The result is dropped: this call only lays the list out, so that every option row exists
        // as a child before it is read.
        texts(list, option)
        // Only attached children are read, and an option counts as selected only when its text
        // colour is exactly #01A6FF.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(option) }
                .filter { it.currentTextColor == Color.parseColor("#01A6FF") }.map { it.text.toString() }
    }

    /**
     * Opens the jobs tab and returns once the page with time 0 (all jobs) holds its first 10
     * items.
     */
    private fun jobsTab(): MainActivity {
        val main = start(MainActivity::class.java)
        main.tab(R.id.main_tab_jobs)
        // Counted, not laid out whole (as texts does), so no next page is still loading when a filter is applied.
        waitFor("the jobs with time 0") { page<RecyclerView>(main, 0)?.adapter?.itemCount == 10 }
        return main
    }

    @Test
    fun discoveryStripsFillAndMoreOpensPagedLists() {
        val main = start(MainActivity::class.java)
        main.tab(R.id.main_tab_discovery)
        // The header holding the three strips is shown only after they have loaded.
        waitFor("the strips") { main.findViewById<View>(R.id.discovery_header_ll_content)?.isShown == true }
        assertEquals(listOf("商场传单派发员", "国庆展会礼仪", "线上问卷录入"),
                texts(main.findViewById(R.id.discovery_rv_weekly_list), R.id.item_job_ds_weekly_tv_name))
        assertEquals(listOf("初中数学家教", "电商客服（在家办公）", "节日模特走秀"),
                texts(main.findViewById(R.id.discovery_rv_editor_recommend), R.id.item_job_ds_editor_tv_name))
        assertEquals(listOf("周末超市促销员", "国庆展会礼仪", "快递分拣员（夜班）"),
                texts(main.findViewById(R.id.discovery_rv_hot_jobs), R.id.item_job_ds_hot_tv_name))
        // Each row gives the more button, the screen it opens, that screen's list id and its
        // row-name id. The row is destructured from a List<Any>, which is why each value is cast.
        for ((more, screen, rv, row) in listOf(
                listOf(R.id.discovery_btn_weekly_list, DsWeeklyActivity::class.java, R.id.ds_weekly_rv_jobs, R.id.item_job_ds_weekly_tv_name),
                listOf(R.id.discovery_btn_editor_recommend, DsEditorActivity::class.java, R.id.ds_editor_rv_jobs, R.id.item_job_ds_editor_tv_name),
                listOf(R.id.discovery_btn_hot_jobs, DsHotActivity::class.java, R.id.ds_hot_rv_jobs, R.id.item_job_ds_hot_tv_name))) {
            main.click(more as Int)
            @Suppress("UNCHECKED_CAST")
            val list = next(main, screen as Class<Activity>).findViewById<RecyclerView>(rv as Int)
            // Every full list serves 10 jobs per page. Scrolling to the bottom must load exactly
            // one more, 11 in all, so each list has a second page.
            waitFor("page 1 of $screen") { texts(list, row as Int).size == 10 }
            bottom(list)
            waitFor("page 2 of $screen") { texts(list, row as Int).size == 11 }
        }
    }

    @Test
    fun aFailedDiscoveryStripEndsTheRefresh() {
        val main = start(MainActivity::class.java)
        // The home lists must finish loading first (11 optimized jobs, 10 recommended ones), so
        // that only the discovery request runs while offline.
        waitFor("the home lists") { listOf(R.id.optimize_rv_jobs to 11, R.id.recommend_rv_jobs to 10)
                .all { (id, n) -> main.findViewById<RecyclerView>(id).adapter!!.itemCount == n } }
        offline {
            main.tab(R.id.main_tab_discovery)
            waitFor("the weekly strip failing") { toast() == failed }
        }
        // A failing weekly strip must still stop the pull-to-refresh spinner of the discovery
        // list.
        assertFalse(refreshing(main.findViewById(R.id.discovery_rv_discovery)))
    }

    @Test
    fun jobsTabTimeTabsAndSettleAndGenderFilters() {
        val main = jobsTab()
        val pager = main.findViewById<ViewPager>(R.id.jobs_viewpager)
        // Radio button i opens pager page i + 1, because page 0 is "all". The time each page sends
        // does not follow pager order: long gives 2, short 1, weekend 3 and holiday 4.
        for ((i, rb) in listOf(R.id.jobs_rb_long_period, R.id.jobs_rb_short_period, R.id.jobs_rb_weekend, R.id.jobs_rb_holiday).withIndex()) {
            main.tab(rb)
            assertEquals(i + 1, pager.currentItem)
            val (time, size, sample) = listOf(Triple(2, 8, "仓库理货员"), Triple(1, 7, "快递分拣员（夜班）"),
                    Triple(3, 7, "奶茶店兼职店员"), Triple(4, 6, "国庆展会礼仪"))[i]
            shows(main, time) { it.size == size && sample in it }
        }
        main.tab(R.id.jobs_rb_all)
        val popup = filter(main, R.id.job_filter_rv_settle to "日结", R.id.job_filter_rv_gender to "女")
        // The popup offers 11 job types. Settle and gender each start with "不限" (any).
        assertEquals(11, texts(popup.findViewById(R.id.job_filter_rv_type), option).size)
        assertEquals(listOf("不限", "日结", "周结", "月结", "完工结"), texts(popup.findViewById(R.id.job_filter_rv_settle), option))
        assertEquals(listOf("不限", "男", "女"), texts(popup.findViewById(R.id.job_filter_rv_gender), option))
        shows(main, 0) { it == listOf("周末超市促销员", "国庆展会礼仪", "节日模特走秀", "婚礼活动礼仪") }
        // All four jobs left after picking "日结" and "女" show the settle text "日结".
        assertEquals(List(4) { "日结" }, texts(page(main, 0)!!, R.id.item_job_tv_settle))
    }

    @Test
    fun searchShowsHotTagsAndListsMatchingJobs() {
        val main = start(MainActivity::class.java)
        main.click(R.id.index_btn_search)
        val search = next(main, SearchActivity::class.java)
        val tags = search.findViewById<ViewGroup>(R.id.search_tcl_hot)
        waitFor("the hot tags") { tags.childCount == 7 }
        assertEquals(listOf("传单", "促销", "家教", "客服", "礼仪", "日结", "线上"),
                (0 until 7).map { (tags.getChildAt(it) as TextView).text.toString() })
        val list = search.findViewById<RecyclerView>(R.id.search_rv_jobs)
        // The list is idled for 200 ms before any keyword is typed; it must not be left
        // refreshing.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertFalse(refreshing(list))
        // A keyword lists its matches and hides the hot-tag section. Clearing the keyword brings
        // the tags back.
        search.type(R.id.search_et_keyword, "家教")
        waitFor("the tutoring jobs") {
            texts(list, R.id.item_search_result_tv_name) == listOf("初中数学家教", "小学英语家教", "寒假托管老师")
        }
        assertFalse(search.findViewById<View>(R.id.search_ll_hot).isShown)
        search.type(R.id.search_et_keyword, "")
        assertTrue(tags.isShown)
        // Tag index 3 is "客服" in the order asserted above. Tapping it writes the tag into the
        // keyword field and searches for it.
        check(tags.getChildAt(3).performClick())
        assertEquals("客服", search.text(R.id.search_et_keyword))
        waitFor("the service jobs") { texts(list, R.id.item_search_result_tv_name) == listOf("电商客服（在家办公）", "电话回访客服") }
    }

    @Test
    fun jobsFilterTypeNarrowsAndAnyWidensAgain() {
        val main = jobsTab()
        // "家教辅导" combined with "女" leaves exactly two of the tutoring jobs.
        filter(main, R.id.job_filter_rv_type to "家教辅导", R.id.job_filter_rv_gender to "女")
        shows(main, 0) { it == listOf("小学英语家教", "寒假托管老师") }
        val popup = openFilter(main)
        // Reset selects the default of each grid: "全部" for type and "不限" for settle and gender.
        // Confirming then restores the unfiltered first page.
        check(popup.findViewById<View>(R.id.job_filter_btn_reset).performClick())
        assertEquals(listOf(listOf("全部"), listOf("不限"), listOf("不限")),
                listOf(R.id.job_filter_rv_type, R.id.job_filter_rv_settle, R.id.job_filter_rv_gender).map { selected(popup, it) })
        confirm(popup)
        shows(main, 0) { it.size == 10 && it.first() == "商场传单派发员" }
        failNextPage(page(main, 0)!!)
        // After failNextPage on this list, it must still reach 20 rows, which is two full pages.
        shows(main, 0) { it.size == 20 }
    }

    @Test
    fun aListWithNoResultsShowsItsEmptyView() {
        val main = jobsTab()
        // "模特演出" combined with "男" matches no job, so the page shows its empty view instead of
        // rows.
        filter(main, R.id.job_filter_rv_type to "模特演出", R.id.job_filter_rv_gender to "男")
        shows(main, 0) { it.isEmpty() }
        assertTrue(page<View>(main, 0, R.id.job_ll_empty)!!.isShown)

        main.click(R.id.index_btn_search)
        val search = next(main, SearchActivity::class.java)
        val list = search.findViewById<RecyclerView>(R.id.search_rv_jobs)
        // A keyword with no match shows the search empty view. A later matching keyword must hide
        // that view again.
        search.type(R.id.search_et_keyword, "宇航员")
        waitFor("the empty view") { search.findViewById<View>(R.id.search_ll_empty).isShown }
        assertEquals(emptyList<String>(), texts(list, R.id.item_search_result_tv_name))
        search.type(R.id.search_et_keyword, "礼仪")
        waitFor("the etiquette jobs") { texts(list, R.id.item_search_result_tv_name) == listOf("国庆展会礼仪", "婚礼活动礼仪") }
        assertFalse(search.findViewById<View>(R.id.search_ll_empty).isShown)
    }
}
