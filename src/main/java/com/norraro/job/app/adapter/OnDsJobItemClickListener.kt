/*
 * Callback contract for reporting a click on a list item by its position.
 */
package com.norraro.job.app.adapter

/**
 * 当前类注释:点击事件
 */
interface OnDsJobItemClickListener {
    fun onDsJobItemClick(position: Int)
}
