/*
 * Full-width popup meant to drop down below an anchor view: it fills the screen width, wraps its
 * content height, takes focus and closes on outside touches. Only on API 24 does showAsDropDown
 * first size its height to the screen space left below the anchor, minus the y100 dimension,
 * before delegating to the platform.
 */
package com.norraro.job.app.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.norraro.job.app.R

class FilterPopupWindow(context: Context) : PopupWindow(context) {
    private var mContext: Context = context

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        // 设置动画
        animationStyle = R.style.PopupWindowAnimation
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            val rect =  Rect()
            anchor.getGlobalVisibleRect(rect)
            // Space from the anchor's visible bottom edge down to the screen bottom, e.g. a 1920
            // px tall screen with the anchor ending at 400 gives 1520 px, from which y100 is then
            // subtracted.
            val h = anchor.resources.displayMetrics.heightPixels - rect.bottom
            height = h - this.mContext.resources.getDimensionPixelSize(R.dimen.y100)
        }
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
