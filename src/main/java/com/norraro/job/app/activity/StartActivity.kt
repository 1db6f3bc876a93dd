/*
 * Splash screen that counts down five seconds, then opens MainActivity and closes itself. A Timer
 * fires once per second, starting one second after launch. Each tick updates the label on the UI
 * thread and, at zero, cancels the timer and moves on. Tapping skip cancels the timer and moves on
 * at once, and back is ignored.
 */
package com.norraro.job.app.activity

import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.norraro.job.app.R

import java.util.Timer
import java.util.TimerTask

class StartActivity : DataLoadActivity(), View.OnClickListener {


    /**
     * Seconds left: the label starts at 5s, and the ticks show 4s down to 0s; the switch happens
     * on the fifth tick, about five seconds in.
     */
    var mRecLen = 5
    var mTimer=Timer()

    private lateinit var mImgLoading:ImageView
    lateinit var mTvSkipSec: TextView
    private val mTask = object : TimerTask() {
        override fun run() {
            // TimerTask.run executes on the Timer's own thread, so the view update is posted to
            // the UI thread.
            runOnUiThread {
                mTvSkipSec.text = "${--mRecLen}s"
                if (mRecLen <= 0) {
                    mTimer.cancel()
                    switch2Next()
                }
            }
        }
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mImgLoading=findViewById(R.id.start_img_loading)
        mTvSkipSec = findViewById(R.id.start_tv_skip_sec)
        mTvSkipSec.text = "${mRecLen}s"
        mTimer.schedule(mTask, 1000, 1000)
    }

    private fun setListener() {
       intArrayOf(R.id.start_ll_skip).forEach {
            (findViewById<View>(it)).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_start
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.start_ll_skip) {
            mTimer.cancel()
            switch2Next()
        }
    }

    /**
     * Left empty so back cannot leave the splash before it moves on.
     */
    override fun onBackPressed() {}

    override fun onDestroy() {
        super.onDestroy()
        // A splash that goes away before the count ends starts nothing more.
        mTimer.cancel()
    }

    internal fun switch2Next() {
        switchActivityAndFinish(MainActivity::class.java, null)
    }
}
