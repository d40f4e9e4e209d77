/*
 * Supplies the help-centre pages to a ViewPager2.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.helpcentre.faq.FAQsFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.helpcentre.howtouse.HowToUseFragment

class HelpCentrePagerAdapter(appCompatActivity: AppCompatActivity) :
    FragmentStateAdapter(appCompatActivity) {


    /**
     * Four pages are reported. Positions 2 and 3 fall to the else branch and, like position 0, get
     * a HowToUseFragment.
     */
    override fun getItemCount() = 4

    /**
     * Each call builds a new fragment; FragmentStateAdapter calls this when a page is first
     * needed.
     */
    override fun createFragment(position: Int): BaseFragment {

        return when (position) {
            1 -> FAQsFragment()
            0 -> HowToUseFragment()
            else -> HowToUseFragment()
        }
    }
}
