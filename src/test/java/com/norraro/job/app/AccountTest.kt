/*
 * Exercises the account flows from start to finish on Robolectric: phone login with a code, the
 * Mine tab, editing personal info and changing the avatar. Each test drives real activities, waits
 * for asynchronous results, and then checks both the app's state and the user as stored on the
 * server through api calls. The avatar test installs Media as the media store and writes a small
 * JPEG, so the picker has one image to offer.
 */
package com.norraro.job.app

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.norraro.job.app.activity.AboutUsActivity
import com.norraro.job.app.activity.CollectionActivity
import com.norraro.job.app.activity.CooperationActivity
import com.norraro.job.app.activity.FeedbackActivity
import com.norraro.job.app.activity.LoginActivity
import com.norraro.job.app.activity.MainActivity
import com.norraro.job.app.activity.MyJobsActivity
import com.norraro.job.app.activity.MyResumeActivity
import com.norraro.job.app.activity.PersonalInfoActivity
import com.norraro.job.app.activity.SettingActivity
import com.norraro.job.app.view.TagCloudLayout
import com.norraro.job.app.view.mediapicker.activity.MediaPickerActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class AccountTest : AppTest() {

    /** Calls the backend as this device would, outside the app's screens. */
    private fun backendUser() = api("account/get/user", "id" to F.mUser.id).getAsJsonObject("d")

    /** The main tabs with the Mine tab shown. */
    private fun mineTab() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        it.get().findViewById<View>(R.id.main_tab_mine).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Only visible label slots count, so hidden empty slots are not reported; the order follows
     * the slot order.
     */
    private fun labels(a: Activity) = listOf(R.id.mine_tv_label_1, R.id.mine_tv_label_2, R.id.mine_tv_label_3)
        .filter { a.findViewById<View>(it).visibility == View.VISIBLE }.map { a.text(it) }

    @Test
    fun loginSendsTheCodeCountsDownLogsInAndRemembersThePhone() {
        val login = start(LoginActivity::class.java)
        val getCode = login.findViewById<View>(R.id.login_btn_get_captcha)
        // Getting a code stays off until a phone number is typed.
        assertFalse(getCode.isEnabled)
        login.type(R.id.login_et_phone, PHONE)
        // The field groups the typed digits 3-4-4.
        assertEquals("138 1234 5678", login.text(R.id.login_et_phone))
        assertTrue(getCode.isEnabled)
        login.click(R.id.login_btn_get_captcha)
        waitFor("the code sent") { toast() == "验证码发送成功" }
        // After sending, the button counts down and stays disabled.
        assertTrue(login.text(R.id.login_btn_get_captcha).matches(Regex("\\d+秒后重试")))
        assertFalse(getCode.isEnabled)
        // Advancing the main looper's clock by 61 seconds runs the whole countdown without waiting
        // in real time, after which the label is reset.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("获取验证码", login.text(R.id.login_btn_get_captcha))
        // server.lastCode supplies the code sent for PHONE, so no message has to be read.
        login.type(R.id.login_et_captcha, server.lastCode(PHONE))
        login.click(R.id.login_btn_login)
        waitFor("login") { login.isFinishing }
        assertTrue(F.isLogin())
        assertEquals(PHONE, F.mUser.phone)
        // A fresh login screen shows the last phone number, grouped again.
        assertEquals("138 1234 5678", start(LoginActivity::class.java).text(R.id.login_et_phone))
    }

    @Test
    fun loginChecksThePhoneAndTheCode() {
        val login = start(LoginActivity::class.java)
        // The checks come in order: empty phone, too short, wrong leading digit, missing code, and
        // then a code the server refuses.
        login.click(R.id.login_btn_login)
        assertEquals("请输入手机号", toast())
        login.type(R.id.login_et_phone, "1381234")
        // Seven digits keep the code button disabled.
        assertFalse(login.findViewById<View>(R.id.login_btn_get_captcha).isEnabled)
        login.click(R.id.login_btn_login)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.login_et_phone, "23812345678")
        // Eleven digits enable the button, but the leading 2 is rejected when the button is
        // clicked.
        login.click(R.id.login_btn_get_captcha)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.login_et_phone, PHONE)
        login.click(R.id.login_btn_login)
        assertEquals("请输入验证码", toast())
        login.type(R.id.login_et_captcha, "000000")
        login.click(R.id.login_btn_login)
        waitFor("the refusal") { toast() == "验证码错误" }
        // A refused code leaves the user logged out and the screen open.
        assertFalse(F.isLogin() || login.isFinishing)
    }

    @Test
    fun mineTabRefreshesOnResumeAndOpensEntriesOrLogin() {
        login()
        val ctl = mineTab()
        val main = ctl.get()
        waitFor("the name") { main.text(R.id.mine_btn_login) == PHONE }
        assertEquals("增加个性签名，在人群中发现你的闪光点", main.text(R.id.mine_tv_sign))
        // The user is changed on the server behind the app's back, and only the pause and resume
        // below make the tab load it again.
        api("account/user/save", "nickname" to "小王", "sign" to "认真工作", "label_ids" to "1,3")
        ctl.pause().resume()
        waitFor("the refreshed name") { main.text(R.id.mine_btn_login) == "小王" }
        assertEquals("认真工作", main.text(R.id.mine_tv_sign))
        // label_ids 1 and 3 show as these two labels.
        assertEquals(listOf("认真负责", "沟通能力强"), labels(main))

        val open = mapOf(R.id.mine_img_avatar to PersonalInfoActivity::class.java, R.id.mine_tv_sign to PersonalInfoActivity::class.java,
            R.id.mine_btn_complet_resume to MyResumeActivity::class.java, R.id.mine_btn_registered to MyJobsActivity::class.java,
            R.id.mine_btn_accepted to MyJobsActivity::class.java, R.id.mine_btn_completed to MyJobsActivity::class.java,
            R.id.mine_btn_collection to CollectionActivity::class.java, R.id.mine_btn_feedback to FeedbackActivity::class.java,
            R.id.mine_btn_cooperation to CooperationActivity::class.java, R.id.mine_btn_about_us to AboutUsActivity::class.java,
            R.id.mine_btn_setting to SettingActivity::class.java)
        // Each call clicks once and pops the next started intent, so every assertion consumes
        // exactly one start.
        val started = { id: Int -> main.click(id); shadowOf(main).nextStartedActivity }
        for ((id, cls) in open) assertEquals(cls.name, started(id).component?.className)
        // The three job entries open the same screen on tabs 0, 1 and 2 through the my_jobs_pos
        // extra.
        assertEquals(listOf(0, 1, 2), listOf(R.id.mine_btn_registered, R.id.mine_btn_accepted, R.id.mine_btn_completed)
            .map { started(it).getIntExtra("my_jobs_pos", -1) })

        F.logout(main)
        ctl.pause().resume()
        // When logged out, the name button shows the login text, the signature is empty and no
        // labels are visible.
        assertEquals(listOf("登录/注册", ""), listOf(main.text(R.id.mine_btn_login), main.text(R.id.mine_tv_sign)))
        assertEquals(emptyList<String>(), labels(main))
        for ((id, cls) in open) {
            // Only cooperation, about and settings open without an account; every other entry goes
            // to login.
            val free = cls == CooperationActivity::class.java || cls == AboutUsActivity::class.java || cls == SettingActivity::class.java
            assertEquals((if (free) cls else LoginActivity::class.java).name, started(id).component?.className)
        }
    }

    @Test
    fun personalInfoSavesLabelsNicknameAndSignature() {
        login()
        val ctl = mineTab()
        val main = ctl.get()
        // Tapping the name while logged in opens personal info.
        main.click(R.id.mine_btn_login)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(PersonalInfoActivity::class.java.name, opened.component?.className)
        val infoCtl = Robolectric.buildActivity(PersonalInfoActivity::class.java, opened).setup()
        val info = infoCtl.get()
        val tags = info.findViewById<TagCloudLayout>(R.id.personal_info_tcl_labels)
        waitFor("the labels") { tags.childCount == 8 }
        // Child 2 is clicked twice, so it toggles off and only children 0 and 6 stay selected;
        // they are stored below as label ids 1 and 7.
        for (i in listOf(0, 2, 6, 2)) tags.getChildAt(i).performClick()
        info.type(R.id.personal_info_et_nickname, "小李")
        info.type(R.id.personal_info_et_sign, "周末有空")
        // The typed text and the selections must survive a pause and resume before saving.
        infoCtl.pause().resume()
        info.click(R.id.personal_info_btn_save)
        waitFor("the hint") { dialog().findViewById<TextView>(R.id.new_hint_tv_content)?.text == "保存成功" }
        dialog().tap(R.id.new_hint_btn_confirm)
        // Confirming the success dialog closes the screen.
        assertTrue(info.isFinishing)
        // The local user has the new labels at once, in order.
        assertEquals(listOf("认真负责", "时间灵活"), F.mUser.labels!!.map { it.label })
        val user = backendUser()
        assertEquals("小李", user["nickname"].asString)
        assertEquals("周末有空", user["sign"].asString)
        assertEquals(listOf(1L, 7L), user.getAsJsonArray("labels").map { it.asJsonObject["id"].asLong })
        // The tab shows the new name and labels only after it resumes.
        ctl.pause().resume()
        waitFor("the new name") { main.text(R.id.mine_btn_login) == "小李" }
        assertEquals(listOf("认真负责", "时间灵活"), labels(main))
    }

    @Test
    fun personalInfoNeedsNicknameSignatureAndALabel() {
        login()
        val info = start(PersonalInfoActivity::class.java)
        val tags = info.findViewById<TagCloudLayout>(R.id.personal_info_tcl_labels)
        waitFor("the labels") { tags.childCount == 8 }
        // Validation runs in order: nickname, then signature, then labels.
        info.click(R.id.personal_info_btn_save)
        assertEquals("请输入昵称", toast())
        info.type(R.id.personal_info_et_nickname, "小李")
        info.click(R.id.personal_info_btn_save)
        assertEquals("请输入个性签名", toast())
        info.type(R.id.personal_info_et_sign, "周末有空")
        info.click(R.id.personal_info_btn_save)
        assertEquals("请选择标签", toast())
        tags.getChildAt(1).performClick()
        // Selecting and then deselecting the same tag leaves none chosen.
        tags.getChildAt(1).performClick()
        info.click(R.id.personal_info_btn_save)
        assertEquals("请选择标签", toast())
        // The nickname on the server is still empty, which shows that none of the failed attempts
        // saved anything.
        assertEquals("", backendUser()["nickname"].asString)
    }

    /** The device's media store: rows inserted through the ContentResolver, queried by the picker. */
    class Media : ContentProvider() {
        /**
         * Paths in insertion order.
         */
        private val rows = ArrayList<String>()
        override fun onCreate() = true
        /**
         * Every query returns all stored paths in a single DATA column, whatever projection,
         * selection or order was asked for.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { rows.forEach { addRow(arrayOf(it)) } }
        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            rows.add(values!!.getAsString(MediaStore.Images.Media.DATA))
            // The returned uri ends with the 1-based row number.
            return Uri.withAppendedPath(uri, rows.size.toString())
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun avatarFromTheGalleryIsCroppedUploadedSavedAndShown() {
        login()
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted before the picker reads the media store.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Media is registered under MediaStore.AUTHORITY, so both the resolver insert below and
        // the picker's query reach it.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        // ImageIO writes a 300 x 300 black JPEG, which is the one row the picker will list.
        val photo = File(app.cacheDir, "photo.jpg").apply { ImageIO.write(BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", this) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, photo.path) })

        val info = start(PersonalInfoActivity::class.java)
        // Camera permission is granted only now, just before the first menu choice.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        info.click(R.id.personal_info_ll_avatar)
        dialog().tap(R.id.upload_menu_btn_take_picture)
        val camera = shadowOf(info).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera choice is checked only for its intent and output uri; no result comes back,
        // and the test goes on through the gallery.
        assertEquals("com.norraro.job.app.FileProvider", camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        info.click(R.id.personal_info_ll_avatar)
        dialog().tap(R.id.upload_menu_btn_from_gallery)
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, pick.intent.component?.className)
        val picker = start(MediaPickerActivity::class.java, pick.intent)
        val grid = picker.findViewById<RecyclerView>(R.id.media_picker_rv_photos)
        // Measuring and laying out the grid by hand makes it create its first cell, so that cell
        // can be clicked.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        grid.getChildAt(0).performClick()
        assertTrue(picker.isFinishing)
        // The picker's result is handed back to personal info as if the picker had returned.
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals(6709, crop.requestCode)
        // The picked image goes to a crop request whose input is the photo's file uri.
        assertEquals(Uri.fromFile(photo), crop.intent.data)
        val out = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test writes the crop output itself by copying the photo to the requested path, then
        // returns that path as a success.
        photo.copyTo(File(out.path!!))
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, out))

        // Uploading and saving finish asynchronously, and the saved avatar is a server path under
        // /upload/.
        waitFor("the avatar saved") { F.mUser.avatar!!.startsWith("/upload/") }
        assertEquals(F.mUser.avatar, backendUser()["avatar"].asString)
        // The avatar is fetched back over HTTP from its full url.
        val served = OkHttpClient().newCall(Request.Builder().url(F.mUser.avatarUrl).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), served.copyOf(2))
        val shown = ImageLoader.getInstance().memoryCache
        // The loader's memory cache keys an image by its url, an underscore and a size, so a
        // prefix match shows that the avatar was loaded for display.
        waitFor("the avatar shown") { shown.keys().any { it.startsWith(F.mUser.avatarUrl + "_") } }
    }
}
