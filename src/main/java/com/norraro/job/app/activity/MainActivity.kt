/*
 * Hosts five tab fragments behind a radio group and shows one at a time. initView builds all five
 * but adds only the index fragment. switchContent adds each other fragment on its first selection,
 * and later selections only hide and show them. mCurrentFragment tracks the visible fragment, and
 * mCheckedTabId tracks the checked tab. Back on any other tab returns to the index tab, while two
 * back presses within two seconds on the index tab close the app.
 */
package com.norraro.job.app.activity

import android.os.Handler
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norraro.job.app.R
import com.norraro.job.app.fragment.DiscoveryFragment
import com.norraro.job.app.fragment.IndexFragment
import com.norraro.job.app.fragment.JobsFragment
import com.norraro.job.app.fragment.MineFragment
import com.norraro.job.app.fragment.MsgFragment
import com.norraro.job.common.util.statusbar.StatusBarCompat

import java.util.Timer
import java.util.TimerTask

class MainActivity : DataLoadActivity(), RadioGroup.OnCheckedChangeListener {

    private lateinit var  mRgTab: RadioGroup
    private lateinit var  mIndexFragment: IndexFragment
    private lateinit var  mDiscoveryFragment: DiscoveryFragment
    private lateinit var  mJobsFragment: JobsFragment
    private lateinit var  mMsgFragment: MsgFragment
    private lateinit var  mMineFragment: MineFragment

    /**
     * Always the fragment now visible, because switchContent hides it before showing another. It
     * is set in initView before any tab change can happen.
     */
    private lateinit var  mCurrentFragment: Fragment

    /**
     * Read by onBackPressed. It starts at the index tab to match the fragment added in initView.
     */
    private var  mCheckedTabId = R.id.main_tab_index

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mRgTab = findViewById(R.id.main_tab_rg)

        mIndexFragment = IndexFragment()
        mDiscoveryFragment = DiscoveryFragment()
        mJobsFragment = JobsFragment()
        mMsgFragment = MsgFragment()
        mMineFragment = MineFragment()

        // The index fragment is added up front to match the default checked tab. Fragments restored
        // after a recreate are removed, so only the five made here are shown and tracked.
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { transaction.remove(it) }
        transaction.add(R.id.main_content_frame, mIndexFragment).commit()
        mCurrentFragment = mIndexFragment
    }

    private fun setListener() {
        mRgTab.setOnCheckedChangeListener(this)
    }

    /**
     * An unmatched id switches no fragment but is still stored in mCheckedTabId.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        when (checkedId) {
            R.id.main_tab_discovery -> switchContent(mDiscoveryFragment)
            R.id.main_tab_index -> switchContent(mIndexFragment)
            R.id.main_tab_jobs -> switchContent(mJobsFragment)
            R.id.main_tab_mine -> switchContent(mMineFragment)
            R.id.main_tab_msg -> switchContent(mMsgFragment)
        }
        mCheckedTabId = checkedId
    }

    private fun switchContent(to: Fragment) {
        // Reselecting the visible fragment does nothing. Otherwise isAdded chooses show for a
        // fragment added earlier and add for its first time. Both paths hide the current fragment
        // first, so only one is ever shown.
        if (mCurrentFragment != to) {
            val transaction = supportFragmentManager.beginTransaction()
            if (to.isAdded) {
                // commitAllowingStateLoss lets the switch commit even after the activity's state
                // has been saved.
                transaction.hide(mCurrentFragment).show(to).commitAllowingStateLoss()
            } else {
                transaction.hide(mCurrentFragment).add(R.id.main_content_frame, to).commitAllowingStateLoss()
            }
            mCurrentFragment = to
        }
    }

    override fun onBackPressed() {
        if (mCheckedTabId == R.id.main_tab_index) {
            exitBy2Click()
        } else {
            switch2Index()
        }
    }

    private fun switch2Index() {
        // Setting isChecked fires onCheckedChanged, which switches the fragment and updates
        // mCheckedTabId.
        findViewById<RadioButton>(R.id.main_tab_index).isChecked = true
    }

    /**
     * True only during the two seconds after the first back press on the index tab.
     */
    private var  isExit = false

    /**
     * For example, a press at 0 s sets the flag and shows the toast, and a press at 1.5 s exits. A
     * press at 2.5 s finds the flag already cleared by the timer, so it starts a new window.
     */
    private fun exitBy2Click() {
        if (isExit) {
            exit()
        } else {
            isExit = true
            showToast(R.string.press_again_to_exit)
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        }
    }

    private fun exit() {
        finish()
        // The process is ended one second after finish is requested.
        Handler().postDelayed({
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }, 1000)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_main
    }
}
