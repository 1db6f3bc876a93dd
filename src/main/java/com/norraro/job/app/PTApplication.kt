/*
 * Application subclass whose onCreate runs the parent setup, then CrashReport, then StatService,
 * then F.init.
 */
package com.norraro.job.app

import com.baidu.mobstat.StatService
import com.norraro.job.common.CMApplication
import com.tencent.bugly.crashreport.CrashReport

class PTApplication : CMApplication() {

    override fun onCreate() {
        super.onCreate()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        StatService.autoTrace(this, true, false)
        // This runs last, after the parent onCreate and the two library setups.
        F.init(this)
    }
}
