/*
 * Holds a user's profile as read from JSON with Gson, where SerializedName maps the snake_case
 * keys to these properties. One instance can be refreshed in place from another through update or
 * setUserInfo, so every holder of that reference sees the new values. avatarUrl joins F.domain and
 * the avatar path.
 */
package com.norraro.job.app.model

import com.google.gson.annotations.SerializedName
import com.norraro.job.app.F

data class User(
    var username: String?,
    var gender: String?,
    var nickname: String?,
    var name: String?,
    var email: String?,
    var phone: String?,
    var qq: String?,
    var identity: Int,
    var type: Int,
    var hide: Int,
    var ip: String?,
    var id: Long,
    var avatar: String?,
    var role: Int,
    @SerializedName("role_name")
    var roleName: String?,
    var sign: String?,
    var labels: MutableList<Label>?,
    var manage: Boolean,
    var admin: Boolean,
    @SerializedName("company_id")
    var companyId: String?,
    @SerializedName("company_name")
    var companyName: String?,
    @SerializedName("companyType_name")
    var companyTypeName: String?,
    var director: Boolean
) {
    /**
     * Fills empty strings, zeros, false and an empty label list, so a blank user exists before any
     * data is loaded.
     */
    constructor() : this("", "", "", "", "", "", "", 0, 0, 0, "", 0, "", 0, "", "", mutableListOf(), false, false, "", "", "", false)

    /**
     * Declared outside the primary constructor, so equals, hashCode, toString and copy ignore it.
     */
    var isLogin = false//是否已登录

    /**
     * Unlike setUserInfo, this also copies the login flag.
     */
    fun update(user: User) {
        isLogin = user.isLogin
        setUserInfo(user)
    }

    fun setUserInfo(user: User) {
        username = user.username
        gender = user.gender
        nickname = user.nickname
        name = user.name
        email = user.email
        phone = user.phone
        qq = user.qq
        identity = user.identity
        type = user.type
        hide = user.hide
        ip = user.ip
        id = user.id
        avatar = user.avatar
        role = user.role
        roleName = user.roleName
        sign = user.sign
        // Only the list reference is copied, so later changes to the list show up in both users.
        labels = user.labels
        manage = user.manage
        admin = user.admin
        companyId = user.companyId
        companyName = user.companyName
        companyTypeName = user.companyTypeName
        director = user.director
    }

    /**
     * Computed on each read with no separator added: an avatar of "a.png" yields F.domain followed
     * directly by "a.png".
     */
    val avatarUrl get() = "${F.domain}$avatar"
}
