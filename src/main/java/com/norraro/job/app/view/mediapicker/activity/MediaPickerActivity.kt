package com.norraro.job.app.view.mediapicker.activity

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.R
import com.norraro.job.app.activity.DataLoadActivity
import com.norraro.job.app.constants.Key
import com.norraro.job.common.util.ImageLoaderUtil

/**
 * Grid of the device's images (extra type 1 = images, the only kind listed). Up to extra maxSum
 * can be picked; with maxSum 1 a tap returns at once, else "done" returns. The result carries code
 * 100 and the absolute paths.
 */
class MediaPickerActivity : DataLoadActivity(), View.OnClickListener {

    private val mPaths = ArrayList<String>()
    private val mSelected = ArrayList<String>()
    private var mMaxSum = 1
    private lateinit var mAdapter: PhotoAdapter

    override fun getLayoutResID(): Int = R.layout.activity_media_picker

    override fun init() {
        mMaxSum = intent.getIntExtra("maxSum", 1)
        val rv: RecyclerView = findViewById(R.id.media_picker_rv_photos)
        rv.layoutManager = GridLayoutManager(this, 3)
        mAdapter = PhotoAdapter()
        rv.adapter = mAdapter
        findViewById<View>(R.id.media_picker_btn_done).visibility = if (mMaxSum > 1) View.VISIBLE else View.GONE
        for (id in intArrayOf(R.id.btn_back, R.id.media_picker_btn_done)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        loadPhotos()
    }

    /** Newest first. */
    private fun loadPhotos() {
        val column = MediaStore.Images.Media.DATA
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(column), null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            val index = cursor.getColumnIndexOrThrow(column)
            while (cursor.moveToNext()) {
                cursor.getString(index)?.let { mPaths.add(it) }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun onPhotoClick(path: String) {
        if (mSelected.remove(path)) {
            mAdapter.notifyDataSetChanged()
            return
        }
        if (mSelected.size >= mMaxSum) return
        mSelected.add(path)
        if (mMaxSum == 1) finishWithSelected() else mAdapter.notifyDataSetChanged()
    }

    private fun finishWithSelected() {
        val data = Intent()
        data.putExtra(Key.SELECT_PHOTO_CODE, 100)
        data.putStringArrayListExtra(Key.SELECT_PHOTO_PATH, mSelected)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.media_picker_btn_done -> if (mSelected.isNotEmpty()) finishWithSelected()
        }
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val iv = ImageView(this@MediaPickerActivity)
            iv.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.displayMetrics.widthPixels / 3)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            iv.setPadding(2, 2, 2, 2)
            return object : RecyclerView.ViewHolder(iv) {}
        }

        override fun getItemCount(): Int = mPaths.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val path = mPaths[position]
            val iv = holder.itemView as ImageView
            // Picked photos are dimmed.
            iv.alpha = if (mSelected.contains(path)) 0.5f else 1f
            ImageLoaderUtil.display("file://$path", iv)
            iv.setOnClickListener { onPhotoClick(path) }
        }
    }
}
