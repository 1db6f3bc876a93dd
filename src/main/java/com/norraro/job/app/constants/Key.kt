/*
 * Keeps fixed string keys in one place, so every reader and writer of a value uses the same
 * spelling; for example, JOB_ID is the string job_id and CITY is city.
 */
package com.norraro.job.app.constants

object Key {

    const val SP_USER_INFO = "sp_user_info"
    const val DEVICE_ID = "device_id"
    const val JOB_APPLY = "job_apply"
    const val JOB_ID = "job_id"
    const val SELECT_PHOTO_CODE = "select_photo_code"
    const val SELECT_PHOTO_PATH = "select_photo_path"
    const val CITY = "city"
    const val LAST_LOGIN_ACCOUNT = "last_login_account"
    const val JOB_CLASSIFICATION = "job_classification"
    const val JOB_TIME = "job_time"
    const val MY_JOBS_POS = "my_jobs_pos"
    const val COMPANY_ID = "company_id"

}
