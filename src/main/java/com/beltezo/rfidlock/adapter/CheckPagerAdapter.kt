package com.beltezo.rfidlock.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page per fragment. titles, when given, must be in the same order as fragments; they label
 * the tabs of a TabLayout set up with the pager. Without titles the pages have none.
 */
class CheckPagerAdapter(fm: FragmentManager,
                        private val fragments: List<Fragment>,
                        private val titles: List<String>?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles?.getOrNull(position)
    }
}
