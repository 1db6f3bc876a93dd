/*
 * Holds app-wide state in one object: server domain, storage folder paths, screen size, device and
 * version details, the current user and a map of request header values. init must run first,
 * because the preference and JSON helpers use lateinit fields that it sets. Its steps fill fields
 * and add header entries, then read the user back from preferences as JSON. login, logout and
 * updateUserInfo keep the in-memory user and its stored JSON in step.
 */
package com.norraro.job.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.gson.Gson
import com.norraro.job.app.model.User
import com.norraro.job.app.util.TelephoneUtil
import com.norraro.job.common.util.L
import com.norraro.job.common.util.ScreenUtil
import com.norraro.job.common.util.VersionUtil
import java.io.File
import java.lang.reflect.Type

object F {

    /**
     * When true, init picks the test_domain resource instead of domain and calls L.enableLogging
     * rather than L.disableLogging.
     */
    private var isDebug = false
    private lateinit var mPrefs: SharedPreferences
    private lateinit var mEditor: SharedPreferences.Editor
    private lateinit var mGson: Gson
    private var PREFS_NAME = "PartTimeJob_Pref"
    var VERSION_CODE: Int = 0
    var VERSION_NAME: String = ""
    var deviceId: String = ""
    var mUser: User = User()
    var domain: String = ""
    var imageFolder: String = ""
    var shareFolder: String = ""
    var downloadFolder: String = ""
    var mDisplayWidth: Int = 0
    var mDisplayHeight: Int = 0
    /**
     * The init steps fill this with DeviceId, ClientVersionCode, ClientVersion, DeviceModel and
     * DeviceSystem, and logout removes any AuthToken entry.
     */
    var mHeaders: HashMap<String, String> = HashMap()
    var schoolId = 1
    var deviceModel: String = ""//手机
    var deviceSystem: String = ""//系统

    fun init(context: Context) {
        if (isDebug) L.enableLogging()
        else L.disableLogging()
        initDomain(context)
        initAppDataFolderPath(context)
        initHttpHeader(context)
        initDisplayInfo(context)
        // This must run before loadUserInfo, which reads preferences and parses with Gson.
        // Touching those lateinit fields earlier throws UninitializedPropertyAccessException.
        initPrefAndGson(context)
        initDeviceId(context)
        initVersionInfo(context)
        initDeviceModel(context)
        initDeviceSystem(context)
        loadUserInfo(context)
    }


    private fun initDomain(context: Context) {
        domain = context.getString(if (isDebug) R.string.test_domain else R.string.domain)
        L.d("domain->", domain)
    }

    private fun initAppDataFolderPath(context: Context) {
        // Each folder is an app-specific directory on external storage named image, share or
        // download, and mkdirs creates it when it is absent.
        imageFolder = context.getExternalFilesDir("image")!!.absolutePath
        val imgFolder = File(imageFolder)
        if (!imgFolder.exists()) {
            imgFolder.mkdirs()
        }
        shareFolder = context.getExternalFilesDir("share")!!.absolutePath
        val shareImgFolder = File(shareFolder)
        if (!shareImgFolder.exists()) {
            shareImgFolder.mkdirs()
        }
        downloadFolder = context.getExternalFilesDir("download")!!.absolutePath
        val downloadFile = File(downloadFolder)
        if (!downloadFile.exists()) {
            downloadFile.mkdirs()
        }
    }

    private fun initHttpHeader(context: Context) {
    }

    private fun initDisplayInfo(context: Context) {
        mDisplayWidth = ScreenUtil.getDisplayWidth(context)
        mDisplayHeight = ScreenUtil.getDisplayHeight(context)
        L.d(
            "initDisplayInfo",
            "Width:" + mDisplayWidth + ",Height:" + mDisplayHeight
        )
    }

    private fun initPrefAndGson(context: Context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Every put method below reuses this one editor and commits right after its single change.
        mEditor = mPrefs.edit()
        mGson = Gson()
    }

    private fun initDeviceId(context: Context) {
        deviceId = TelephoneUtil.getLocalDeviceId(context, "")
        putHeader("DeviceId", deviceId)
    }

    private fun initVersionInfo(context: Context) {
        VERSION_CODE = VersionUtil.getVersionCode(context)
        L.d("VERSION_CODE", "VERSION_CODE:" + F.VERSION_CODE)
        F.putHeader("ClientVersionCode", VERSION_CODE.toString())
        VERSION_NAME = VersionUtil.getVersionName(context)
        L.d("VERSION_NAME", "VERSION_NAME:" + F.VERSION_NAME)
        F.putHeader("ClientVersion", VERSION_NAME)
    }

    private fun initDeviceModel(context: Context) {
        // For example, MANUFACTURER acme, BRAND acme and MODEL X1 give "acme,acme,X1".
        deviceModel =
            Build.MANUFACTURER + "," + Build.BRAND + "," + Build.MODEL
        L.d("deviceModel", "deviceModel:" + F.deviceModel)
        F.putHeader("DeviceModel", F.deviceModel)
    }

    private fun initDeviceSystem(context: Context) {
        // For example, RELEASE 13 gives "Android 13".
        deviceSystem = "Android " + Build.VERSION.RELEASE
        L.d("deviceSystem", "deviceSystem:" + F.deviceSystem)
        F.putHeader("DeviceSystem", F.deviceSystem)
    }

    private fun loadUserInfo(context: Context) {
        // When nothing is stored under sp_user_info, the default is the JSON of a fresh User, so
        // parsing yields an equivalent fresh User.
        L.json(F.getString("sp_user_info", F.toJson(User())) ?: "")
        mUser = F.fromJson(F.getString("sp_user_info", F.toJson(User())) ?: "", User::class.java)
        isLogin()
    }

    fun isLogin(): Boolean {
        return mUser.isLogin
    }

    fun login(context: Context, user: User) {
        // The flag is set on the passed user before it goes to mUser.update, and updateUserInfo
        // then stores mUser as JSON under sp_user_info.
        user.isLogin = true
        mUser.update(user)
        updateUserInfo()
    }

    fun logout(context: Context) {
        // The AuthToken header is dropped first. mUser is then updated from a fresh User, and
        // updateUserInfo stores the result.
        removeAccessToken()
        mUser.update(User())
        updateUserInfo()
    }

    //  更新 User 信息
    fun updateUserInfo() {
        // loadUserInfo reads this key back on the next init.
        F.putString("sp_user_info", F.toJson(mUser))
    }

    private fun setAccessToken(accessToken: String) {
        putHeader("AuthToken", accessToken)
    }

    private fun removeAccessToken() {
        removeHeader("AuthToken");
    }

    private fun putHeader(key: String, value: String) {
        mHeaders[key] = value
    }

    private fun removeHeader(key: String) {
        mHeaders.remove(key)
    }

    //  Pref_String操作
    fun putString(key: String, value: String) {
        // commit writes synchronously on the calling thread before returning.
        mEditor.putString(key, value).commit()
    }

    fun getString(key: String, defValue: String): String? {
        return mPrefs.getString(key, defValue)
    }

    //  Pref_Boolean操作
    fun putBoolean(key: String, value: Boolean) {
        mEditor.putBoolean(key, value).commit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mPrefs.getBoolean(key, defValue)
    }

    //  Pref_Long操作
    fun putLong(key: String, value: Long) {
        mEditor.putLong(key, value).commit()
    }

    fun getLong(key: String, defValue: Long): Long {
        return mPrefs.getLong(key, defValue)
    }

    //  Pref_Int操作
    fun putInt(key: String, value: Int) {
        mEditor.putInt(key, value).commit()
    }

    fun getInt(key: String, defValue: Int): Int {
        return mPrefs.getInt(key, defValue)
    }

    //  Object操作
    fun toJson(src: Any): String {
        return mGson.toJson(src)
    }

    /**
     * Both overloads use the Gson instance created in init. The Type overload serves generic
     * targets such as lists, whose element type a Class cannot carry.
     */
    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return mGson.fromJson(json, clazz)
    }

    fun <T> fromJson(json: String, typeOfT: Type): T {
        return mGson.fromJson<T>(json, typeOfT)
    }
}
