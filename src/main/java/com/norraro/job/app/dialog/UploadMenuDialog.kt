/*
 * Shows a bottom-sheet menu for choosing an image source. The take-picture and gallery buttons
 * call the matching OnUploadMenuSelectListener method, the cancel button calls none, and every
 * button then dismisses. With no listener set, clicks only close the menu.
 */
package com.norraro.job.app.dialog

import android.content.Context
import android.view.View
import com.norraro.job.app.R
import com.norraro.job.common.dialog.BaseDialog
import com.norraro.job.common.dialog.effects.EffectsType

class UploadMenuDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mListener: OnUploadMenuSelectListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()
        // Cancel is registered here too, so that onClick's dismiss covers it.
        for (id: Int in intArrayOf(R.id.upload_menu_btn_take_picture, R.id.upload_menu_btn_from_gallery, R.id.upload_menu_btn_cancel)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int = R.layout.upload_menu_dialog

    override fun initEffectsType(): EffectsType? = null

    /**
     * Cancel matches no branch and reaches dismiss without a callback. For the other two buttons,
     * the callback runs before dismiss.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.upload_menu_btn_take_picture -> {
                mListener?.takePicture()
            }
            R.id.upload_menu_btn_from_gallery -> {
                mListener?.fromGallery()
            }
        }
        dismiss()
    }

    fun setOnUploadMenuSelectListener(listener: OnUploadMenuSelectListener) {
        mListener = listener
    }
}
