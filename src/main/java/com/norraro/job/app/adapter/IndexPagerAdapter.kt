/*
 * Hands a prebuilt list of fragments to a ViewPager, one page per entry in list order; the page
 * count is the list size.
 */
package com.norraro.job.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.ArrayList

class IndexPagerAdapter(fm: FragmentManager, private val mData: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return mData[position]
    }

    override fun getCount(): Int {
        return mData.size
    }
}
