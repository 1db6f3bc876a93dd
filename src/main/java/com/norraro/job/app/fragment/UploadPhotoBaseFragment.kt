/*
 * Lets a subclass fragment get one photo from the camera or the media picker, compress it, upload
 * it and receive the server's file id and url. showUploadMenuDialog registers this fragment as the
 * dialog's listener, so a menu choice calls takePicture or fromGallery, and each asks for runtime
 * permissions before starting an activity for result. compressPhoto takes a picked or captured
 * path, compresses it on an IO thread, then uploadFile posts the result and passes it to the
 * abstract onFinishUpload. mCapturePhotoPath keeps the camera's target path between launching the
 * capture and its result, and onDestroy clears the image folder that both captures and compressed
 * copies are written to.
 */
package com.norraro.job.app.fragment

import android.Manifest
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
import okhttp3.Call
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.HashMap

/**
 * Description : 上传图片父类
 */
abstract class UploadPhotoBaseFragment : DataLoadFragment(), OnUploadMenuSelectListener {
    /**
     * 相机拍照时，图片保存路径
     */
    protected var mCapturePhotoPath = ""

    /**
     * 显示上传菜单
     */
    protected fun showUploadMenuDialog() {
        // mContext!! throws if the fragment is not attached when the menu is requested.
        val uploadMenuDialog = UploadMenuDialog(mContext!!)
        uploadMenuDialog.setOnUploadMenuSelectListener(this)
        // The attributes are read out, widened to the full display width and assigned back so the
        // window applies them; with no window nothing changes.
        val attributes = uploadMenuDialog.window?.attributes
        attributes?.width = F.mDisplayWidth
        uploadMenuDialog.window?.attributes = attributes
        // Bottom gravity plus full width make the menu sit as a strip along the screen's lower
        // edge.
        uploadMenuDialog.window?.setGravity(Gravity.BOTTOM)
        uploadMenuDialog.show()
    }

    override fun takePicture() {
        RxPermissions(activity!!)
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted) {
                        // The file name is the current time in milliseconds, so two captures in
                        // the same millisecond would share a file.
                        val file = File(F.imageFolder, "${System.currentTimeMillis()}.jpg")
                        // The path is saved before the camera starts because the camera writes to
                        // the Uri and returns no path of its own.
                        mCapturePhotoPath = file.absolutePath
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // A content Uri is needed to let the camera app write the file; the
                        // authority must match a provider declared for F.imageFolder, or
                        // getUriForFile throws IllegalArgumentException.
                        val fileUri = FileProvider.getUriForFile(
                                mContext!!,
                                "com.norraro.job.app.FileProvider",
                                file)
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                        startActivityForResult(cameraIntent, RequestCode.CAPTURE_PHOTO)
                    } else {
                        showToast("相机权限授权失败，请到设置里开启权限")
                    }
                }
    }

    override fun fromGallery() {
        // With two permissions requested, the emitted value is true only when both are granted.
        RxPermissions(activity!!)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        val intent = Intent(mContext, MediaPickerActivity::class.java)
                        intent.putExtra("maxSum", 1)
                        intent.putExtra("type", 1)
                        startActivityForResult(intent, RequestCode.SELECT_MEDIA, null)
                    } else {
                        showToast("手机存储权限授权失败，请到设置里开启权限")
                    }
                }
    }

    /**
     * 进行压缩，压缩完成后上传
     *
     * @param photo 选择的图片地址或者拍摄的图片地址
     */
    protected fun compressPhoto(photo: String) {
        // The loading dialog stays up through compression and upload and is dismissed in the
        // compression error handler and the upload callbacks.
        showLoadingDialog()
        // Compressed copies go into F.imageFolder, so onDestroy removes them with the captures.
        Compressor.Builder(mContext)
                .setDestinationDirectoryPath(F.imageFolder)
                .build()
                .compressToFileAsObservable(File(photo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file -> uploadFile(file.path) }) { throwable ->
                    dismissLoadingDialog()
                    // message.toString() shows the text "null" when the throwable has no message.
                    showNewHintDialog("提示", throwable.message.toString(), "知道了")
                }
    }

    private fun uploadFile(filePath: String) {
        val fileMap = HashMap<String, File>()
        // The map holds a single entry keyed by the full path, sent under the form field "img".
        fileMap[filePath] = File(filePath)
        OkHttpUtils.post()
                .files("img", fileMap)
                .url(MParam(API.IMG_UPLOAD, false).requestUrl)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        if (response != null) {
                            L.d(response)
                            // The response is parsed before the dialog is dismissed, so a parse
                            // exception leaves the dialog showing.
                            val result = fromJson(response, ResultUpload::class.java)
                            dismissLoadingDialog()
                            // A failed result shows the server message and returns, so
                            // onFinishUpload is not called.
                            if (!result.isSuccess) {
                                showToast(result.message)
                                return
                            }
                            val data = result.data
                            // A successful result without data ends without a callback.
                            if (data != null) {
                                onFinishUpload(data.fileId, data.url)
                            }
                        }
                    }

                    // e!! throws if the callback is given no exception.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        e!!.printStackTrace()
                        CrashReport.postCatchedException(e)
                        showNewHintDialog("提示", e.message.toString(), "知道了")
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * 上传完成或者进行其他操作
     *
     * @param fileId 文件id
     * @param url    文件url
     */
    protected abstract fun onFinishUpload(fileId: Long, url: String)

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy and deletes everything in F.imageFolder, including files from
        // earlier uploads.
        ImageTools.deleteAllPhoto(F.imageFolder)
    }
}
