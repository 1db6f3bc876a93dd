/*
 * Callbacks that UploadMenuDialog makes for its camera and gallery buttons.
 */
package com.norraro.job.app.dialog

interface OnUploadMenuSelectListener {

    fun takePicture()

    fun fromGallery()

}
