/*
 * Supplies the banner with one page per Ad, each a full-size, centre-cropped ImageView. onBindView
 * loads the ad's imgPath through the image loader, showing the default banner image while loading,
 * for an empty URI and on failure. Loaded images are cached in memory and on disk.
 */
package com.norraro.job.app.adapter

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.norraro.job.app.R
import com.norraro.job.app.model.Ad
import com.norraro.job.common.util.ImageLoaderUtil
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter(imageUrls: List<Ad>) : BannerAdapter<Ad, BannerImageAdapter.ImageHolder>(imageUrls) {
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // The parent is asserted non-null because its context is needed to build the view.
        val imageView = ImageView(parent!!.context)
        //设置图片的宽高,这里占满父布局
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        //设置图片的缩放方式
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    /**
     * The display options are rebuilt on every bind; RGB_565 decodes at 2 bytes per pixel instead
     * of 4 and drops the alpha channel.
     */
    override fun onBindView(holder: ImageHolder?, data: Ad?, position: Int, size: Int) {
        //图片加载自己实现
        ImageLoaderUtil.display(
            data?.imgPath, holder?.imageView,
            DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default_banner) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.img_default_banner) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.img_default_banner) //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565) // 默认ARGB_8888
                .build()
        );
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateHolder always builds the item view as a plain ImageView.
         */
        var imageView: ImageView = view as ImageView
    }
}
