/*
 * Lets the user edit their profile: the avatar, nickname, signature and labels. The avatar flow
 * goes from the upload menu to the camera or gallery, then to a square crop, then to
 * compressPhoto. When the base class reports an upload through onFinishUpload, a USER_SAVE_AVATAR
 * request follows at once. Saving the text fields and labels is separate: checkBeforeSubmit
 * validates the input and stores it in fields, initParams reads those fields into the request, and
 * disposeResult writes them back into F.mUser on success. Every request goes through loadData, and
 * its reply is dispatched by API value in disposeResult.
 */
package com.norraro.job.app.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.norraro.job.app.F
import com.norraro.job.app.R
import com.norraro.job.app.adapter.LabelSelectAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.constants.RequestCode
import com.norraro.job.app.model.Label
import com.norraro.job.app.model.MParam
import com.norraro.job.app.model.Option
import com.norraro.job.app.result.Result
import com.norraro.job.app.result.ResultOptions
import com.norraro.job.app.view.TagCloudLayout
import com.norraro.job.common.dialog.OnHintListener
import com.norraro.job.common.util.ImageLoaderUtil
import com.norraro.job.common.util.statusbar.StatusBarCompat
import com.soundcloud.android.crop.Crop

import java.io.File

class PersonalInfoActivity : UploadPhotoBaseActivity(), View.OnClickListener, TagCloudLayout.OnTagItemClickListener {
    /**
     * The adapter built in initView holds this same list instance, so entries added in
     * disposeResult show up in the tag cloud. Reassigning it after initView would break that link.
     */
    private var mLabelList: MutableList<Option> = ArrayList()
    private lateinit var mLabelAdapter: LabelSelectAdapter
    /**
     * Set by onFinishUpload and sent as "avatar" by initParams for USER_SAVE_AVATAR.
     */
    private var mFileId: Long = 0
    /**
     * These three hold a snapshot taken in checkBeforeSubmit. The same values are sent in the
     * request and copied into F.mUser on success, so edits made after tapping save are not stored.
     */
    private var mNickname: String = ""
    private var mSign: String = ""
    private var mLabelIds: String = ""

    // 控件
    private lateinit var mImgAvatar: ImageView
    private lateinit var mEtNickname: EditText
    private lateinit var mEtSign: EditText
    private lateinit var mTclLabel: TagCloudLayout
    
    private var mCropPhotoPath: String = ""
    /**
     * Held until the avatar save succeeds, then written to F.mUser.avatar.
     */
    private var mUrl: String = ""
    
    override fun getLayoutResID(): Int = R.layout.activity_personal_info

    override fun init() {
        initView()
        setListener()

        loadData(API.LABEL, false)
        // Filled once, so typing survives a trip to the camera, gallery or crop screen.
        mEtNickname.setText(F.mUser.nickname)
        mEtSign.setText(F.mUser.sign)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mImgAvatar = findViewById(R.id.personal_info_img_avatar)
        mEtNickname = findViewById(R.id.personal_info_et_nickname)
        mEtSign = findViewById(R.id.personal_info_et_sign)
        // Must run before the adapter is created so both share one list.
        mLabelList = ArrayList()
        mTclLabel = findViewById(R.id.personal_info_tcl_labels)
        mLabelAdapter = LabelSelectAdapter(this, mLabelList)
        mTclLabel.setAdapter(mLabelAdapter)
    }

    private fun setListener() {
        intArrayOf(R.id.personal_info_et_nickname, R.id.personal_info_et_sign).forEach {
            // Makes the field focusable when touched. Returning false leaves the touch unconsumed,
            // so normal focus and cursor handling still run.
            findViewById<View>(it).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        intArrayOf(R.id.btn_back, R.id.personal_info_ll_avatar, R.id.personal_info_btn_save).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        mTclLabel.setOnTagItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.personal_info_ll_avatar -> showUploadMenuDialog()
            R.id.personal_info_btn_save -> checkBeforeSubmit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                // The camera wrote its picture to mCapturePhotoPath, which the base class holds,
                // so that file becomes the crop source.
                val sourceUri = Uri.fromFile(File(mCapturePhotoPath))
                beginCrop(sourceUri)
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                addSelectPhoto(data!!)
            } else if (requestCode == Crop.REQUEST_CROP) {
                // 裁剪结果
                val resultUri = Crop.getOutput(data)
                // Falls back to an empty path if the crop Uri has none.
                mCropPhotoPath = resultUri.path ?: ""
                compressPhoto(mCropPhotoPath)
            }
        }
    }

    private fun beginCrop(source: Uri) {
        // The timestamp gives each crop its own file, so an earlier crop is not overwritten.
        val destination = Uri.fromFile(File(F.imageFolder, "cropped" + System.currentTimeMillis()))
        // Forces a 1:1 crop. The result comes back to onActivityResult under Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(this)
    }

    private fun addSelectPhoto(data: Intent) {
        val selectCode = data.getIntExtra("select_photo_code", -1)
        // Only result code 100 is handled, and only the first selected path is cropped; anything
        // else does nothing.
        if (selectCode == 100) {
            val list = data.getStringArrayListExtra("select_photo_path")
            val sourceUri = Uri.fromFile(File(list[0]))
            beginCrop(sourceUri)
        }
    }
    
    override fun OnTagItemClick(position: Int) {
        // Selection state lives in the adapter's mSelectMap, which checkBeforeSubmit reads when
        // saving.
        mLabelAdapter.setSelectedPos(position)
    }
    
    override fun OnTagItemLongClick(position: Int) {
        
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the avatar shown follows F.mUser. The default
        // image covers the loading, empty-URL and failure cases.
        val url = F.mUser.avatarUrl
        
        ImageLoaderUtil.display(url, mImgAvatar, DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_default_avatar)
                .showImageForEmptyUri(R.mipmap.img_default_avatar)
                .showImageOnFail(R.mipmap.img_default_avatar)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build())
    }

    override fun onFinishUpload(fileId: Long, url: String) {
        mFileId = fileId
        mUrl = url
        
        // The avatar is saved to the profile immediately, independent of the save button.
        loadData(API.USER_SAVE_AVATAR, true)
    }
    
    private fun checkBeforeSubmit() {
        mNickname = mEtNickname.text.toString()
        mSign = mEtSign.text.toString()
        
        if (TextUtils.isEmpty(mNickname)) {
            showToast("请输入昵称")
            return
        }
        
        if (TextUtils.isEmpty(mSign)) {
            showToast("请输入个性签名")
            return
        }

        // 处理标签
        val labelsBuilder = StringBuilder()
        // Joins selected ids in map order. For example, {3=true, 7=false, 9=true} builds "3,9,",
        // and the trailing comma is then removed to give "3,9".
        for ((key, value) in mLabelAdapter.mSelectMap) {
            if (value == true) {
                labelsBuilder.append(key.toString() + ",")
            }
        }
        // An empty builder means no label is selected, so saving stops with a prompt.
        if (labelsBuilder.isNotEmpty()) {
            mLabelIds = labelsBuilder.deleteCharAt(labelsBuilder.length-1).toString()
        } else {
            showToast("请选择标签")
            return
        }

        loadData(API.USER_SAVE, true)
    }

    override fun initParams(param: MParam) {
        // Called while loadData builds a request. Parameters are chosen by API, and LABEL needs
        // none.
        when (param.api) {
            API.USER_SAVE_AVATAR ->
                param.addParam("avatar", mFileId)
            API.USER_SAVE -> {
                param.addParam("nickname", mNickname)
                param.addParam("sign", mSign)
                param.addParam("label_ids", mLabelIds)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, json: String?) {
        // A null reply is treated as a failed request for every API.
        if (json == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.LABEL -> {
                val result = fromJson(json, ResultOptions::class.java)
                // A failed label response is ignored silently, leaving the cloud empty.
                if (!result.isSuccess) return
                result.data?.let {

                    it.results?.let { data ->
                        if (data.isNotEmpty()) mLabelList.addAll(data)
                    }
                    // Preselects the user's current labels by id, whether or not that id appears
                    // in the loaded list.
                    F.mUser.labels?.forEach {
                        label -> mLabelAdapter.mSelectMap.put(label.id, true)
                    }
                    
                    // Refreshes only after both the list and the selections are in place.
                    mLabelAdapter.notifyDataSetChanged()
                }
            }
            API.USER_SAVE_AVATAR -> {
                val result = fromJson(json, Result::class.java)
                if (result.isSuccess) {
                    F.mUser.avatar = mUrl
                    F.updateUserInfo()
                    // Reloads the avatar right away instead of waiting for onResume.
                    ImageLoaderUtil.display(F.mUser.avatarUrl, mImgAvatar, DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.img_default_avatar)
                            .showImageForEmptyUri(R.mipmap.img_default_avatar)
                            .showImageOnFail(R.mipmap.img_default_avatar)
                            .cacheInMemory(true).cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build())
                } else {
                    showToast(result.message)
                }
            }
            API.USER_SAVE -> {
                val result = fromJson(json, Result::class.java)
                if (result.isSuccess) {
                    F.mUser.nickname = mNickname
                    F.mUser.sign = mSign
                    // Rebuilds the labels from the loaded list, so a selected id missing from
                    // mLabelList is dropped.
                    F.mUser.labels = mLabelList.filter { mLabelAdapter.mSelectMap[it.id] == true }.map { Label(it.id, it.name) }.toMutableList()
                    F.updateUserInfo()

                    // Leaves the screen only after the user confirms the success dialog.
                    showNewHintDialog("提示", "保存成功", "好的", object : OnHintListener {
                        override fun onHint() {
                            finish()
                        }
                    })
                } else {
                    showToast(result.message)
                }
            }
            else -> {}
        }
    }
}
