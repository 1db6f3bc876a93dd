/*
 * Names each server endpoint with its path and HTTP method, and the url property joins F.domain,
 * /api/ and that path. Some entries share one path and method, such as the four job/list entries
 * and the three job/apply/create ones, so only the constant tells those callers apart.
 */
package com.norraro.job.app.constants

import com.norraro.job.app.F

enum class API(var cmd: String, var httpMethod: HttpMethod) {

    REGIONS("regions", HttpMethod.POST),
    REGIONS_SEARCH("regions", HttpMethod.POST),
    ADS("ad", HttpMethod.POST),

    JOB_LIST_WEEKLY("job/list", HttpMethod.POST),
    JOB_LIST_EDITOR("job/list", HttpMethod.POST),
    JOB_LIST_HOT("job/list", HttpMethod.POST),

    JOB_LIST("job/list", HttpMethod.POST),
    JOB_DETAIL("job/detail", HttpMethod.POST),
    JOB_COLLECT("job/collect/create", HttpMethod.POST),
    JOB_APPLY("job/apply/create", HttpMethod.POST),

    JOB_APPLY_CANCEL("job/apply/create", HttpMethod.POST),
    JOB_APPLY_CONFIRM("job/apply/create", HttpMethod.POST),
    JOB_COPY("job/copy", HttpMethod.POST),

    JOB_APPLY_LIST("job/apply/list", HttpMethod.POST),
    JOB_INVITE_LIST("job/invite/list", HttpMethod.POST),
    JOB_NOTICE_LIST("job/notice/list", HttpMethod.POST),
    JOB_COLLECT_LIST("job/collect/list", HttpMethod.POST),

    ADVISE_CREATE("advise/create", HttpMethod.POST),
    RESUME_HIDE("account/hide", HttpMethod.POST),
    QING_GUO("qingguo", HttpMethod.POST),
    IMG_UPLOAD("account/avatar-img/upload", HttpMethod.POST),
    SEND_CODE("account/send/code", HttpMethod.POST),
    USER_LOGIN("account/login", HttpMethod.POST),
    USER_SAVE_AVATAR("account/user/save", HttpMethod.POST),
    USER_SAVE("account/user/save", HttpMethod.POST),
    /**
     * USER_INFO is one of four GET entries, with COMPANY_DETAIL, EMPLOYEE and FILTER_TYPE; every
     * other entry uses POST.
     */
    USER_INFO("account/get/user", HttpMethod.GET),
    LABEL("account/label", HttpMethod.POST),
    RESUME_SAVE("account/job/save", HttpMethod.POST),
    EDUCATION("education", HttpMethod.POST),
    YEARS("years", HttpMethod.POST),
    COMPANY_DETAIL("account/company", HttpMethod.GET),
    LOGOUT("account/logout", HttpMethod.POST),
    JOB_STATUS("job/status", HttpMethod.POST),
    EMPLOYEE("account/employee", HttpMethod.GET),
    FILTER_TYPE("account/types", HttpMethod.GET),
    ACCOUNT_CANCEL("account/cancel", HttpMethod.POST),
    ;

    /**
     * Computed in a getter on every read rather than stored, so it uses F.domain as it is at that
     * moment; for example, JOB_DETAIL yields F.domain followed by /api/job/detail.
     */
    val url get() = "${F.domain}/api/$cmd"

}
