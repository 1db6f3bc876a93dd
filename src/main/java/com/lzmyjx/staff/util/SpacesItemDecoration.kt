package com.lzmyjx.staff.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the offsets in the map, in px, keyed by side; a missing side gets 0.
 */
class SpacesItemDecoration(private val mMap: HashMap<Int, Int>) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(mMap[LEFT_DECORATION] ?: 0, mMap[TOP_DECORATION] ?: 0,
            mMap[RIGHT_DECORATION] ?: 0, mMap[BOTTOM_DECORATION] ?: 0)
    }

    companion object {
        const val TOP_DECORATION = 0
        const val BOTTOM_DECORATION = 1
        const val LEFT_DECORATION = 2
        const val RIGHT_DECORATION = 3
    }
}
