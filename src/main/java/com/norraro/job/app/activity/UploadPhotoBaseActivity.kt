/*
 * Lets a screen get a photo from the camera or the gallery, shrink it and upload it, then hands
 * the server's file id and URL to the subclass through onFinishUpload. showUploadMenuDialog opens
 * the menu, and the user's choice comes back as takePicture or fromGallery. Each of these asks for
 * its permissions first, then starts an activity for a result under RequestCode.CAPTURE_PHOTO or
 * RequestCode.SELECT_MEDIA. The subclass passes the chosen path to compressPhoto, which writes a
 * smaller copy into F.imageFolder and passes it on to uploadFile. A loading dialog covers both
 * compression and upload, and F.imageFolder is cleared when the activity is destroyed.
 */
package com.norraro.job.app.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.provider.MediaStore
import android.view.Gravity

import androidx.core.content.FileProvider

import com.norraro.job.app.F
import com.norraro.job.app.constants.API
import com.norraro.job.app.constants.RequestCode
import com.norraro.job.app.dialog.OnUploadMenuSelectListener
import com.norraro.job.app.dialog.UploadMenuDialog
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultUpload
import com.norraro.job.app.view.mediapicker.activity.MediaPickerActivity
import com.norraro.job.common.util.ImageTools
import com.norraro.job.common.util.L
import com.norraro.job.common.util.compressor.Compressor
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File
import java.util.HashMap

import okhttp3.Call

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class UploadPhotoBaseActivity : DataLoadActivity(), OnUploadMenuSelectListener {

    /**
     * Absolute path the camera is told to write to; it stays empty until takePicture runs with the
     * permission granted, and each new capture overwrites it.
     */
    protected var mCapturePhotoPath = ""

    protected fun showUploadMenuDialog() {
        val dialog = UploadMenuDialog(this)
        dialog.setOnUploadMenuSelectListener(this)
        val window = dialog.window
        val attr = window?.attributes
        // The width only takes effect once the attributes are assigned back to the window, so the
        // dialog spans the full display width and, with bottom gravity, sits at the foot of the
        // screen.
        attr?.width = F.mDisplayWidth
        dialog.window?.attributes = attr
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    @SuppressLint("CheckResult")
    override fun takePicture() {
        // RxPermissions emits granted once the user answers; on a denial only a toast is shown and
        // no camera activity is launched.
        RxPermissions(this@UploadPhotoBaseActivity)
            .request(Manifest.permission.CAMERA)
            .subscribe({ granted ->
                if (granted) {
                    // 文件路径
                    val file = File(F.imageFolder, "${System.currentTimeMillis()}.jpg")
                    mCapturePhotoPath = file.absolutePath

                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The authority must match a FileProvider declared for this package, and the
                    // file must lie in a path that provider exposes, or getUriForFile throws.
                    val fileUri = FileProvider.getUriForFile(
                        this@UploadPhotoBaseActivity,
                        packageName + ".FileProvider", file
                    )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                    startActivityForResult(intent, RequestCode.CAPTURE_PHOTO)
                } else {
                    showToast("相机权限授权失败，请到设置里开启权限")
                }
            })
    }

    @SuppressLint("CheckResult")
    override fun fromGallery() {
        // granted is true only when both storage permissions are granted; otherwise the picker is
        // not started.
        RxPermissions(this@UploadPhotoBaseActivity)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe({ granted ->
                if (granted) {
                    val intent = Intent(this@UploadPhotoBaseActivity, MediaPickerActivity::class.java)
                    intent.putExtra("maxSum", 1)
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, RequestCode.SELECT_MEDIA, null)
                } else {
                    showToast("手机存储权限授权失败，请到设置里开启权限")
                }
            })
    }

    /**
     * On a compression error the loading dialog is closed here; on success it stays up until
     * uploadFile gets an answer.
     */
    protected fun compressPhoto(photo: String) {
        showLoadingDialog()
        Compressor.Builder(this)
            .setDestinationDirectoryPath(F.imageFolder)
            .build()
            .compressToFileAsObservable(File(photo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                uploadFile(file!!.path)
            }, { e ->
                dismissLoadingDialog()
                showNewHintDialog("提示", "${e.message}", "知道了")
            })
    }

    /**
     * Posts the file as multipart under the form field "img", keyed by its local path. A
     * successful ResultUpload that carries data goes to onFinishUpload; an unsuccessful one shows
     * its message as a toast instead.
     */
    private fun uploadFile(filePath: String) {
        val fileMap = HashMap<String, File>()
        val file = File(filePath)
        fileMap[filePath] = file
        OkHttpUtils.post()
            .files("img", fileMap)
            .url(MParam(API.IMG_UPLOAD, false).requestUrl)
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    if (response != null) {
                        L.d(response)
                        val res = fromJson(response, ResultUpload::class.java)
                        dismissLoadingDialog()
                        if (!res.isSuccess) {
                            showToast(res.message)
                            return
                        }
                        res.data?.let {
                            onFinishUpload(it.fileId, it.url)
                        }
                    }
                }

                override fun onError(call: Call?, exception: Exception?, id: Int) {
                    exception!!.printStackTrace()
                    // Reports the exception to Bugly as a caught exception before showing its
                    // message to the user.
                    CrashReport.postCatchedException(exception)
                    showNewHintDialog("提示", exception.message.toString(), "知道了")
                    dismissLoadingDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both camera captures and compressed copies are written to F.imageFolder, so leaving the
        // screen removes them.
        ImageTools.deleteAllPhoto(F.imageFolder)
    }

    /**
     * Called only after a successful upload whose result carries data.
     */
    protected abstract fun onFinishUpload(fileId: Long, url: String)
}
