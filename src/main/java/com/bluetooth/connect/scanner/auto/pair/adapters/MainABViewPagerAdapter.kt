/*
 * Supplies the three main tabs to a ViewPager2: home, more tools and settings, at positions 0, 1
 * and 2.
 */
package com.bluetooth.connect.scanner.auto.pair.adapters

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.bluetooth.connect.scanner.auto.pair.ui.fragments.BaseFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest.HomeFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest.MoreToolsFragment
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest.SettingsFragment

class MainABViewPagerAdapter(fragmentActivity: AppCompatActivity) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount() = 3

    /**
     * FragmentStateAdapter asks only for positions below getItemCount, so the else branch covers
     * positions the count does not produce.
     */
    override fun createFragment(pos: Int): BaseFragment {
        return when (pos) {
            0 -> HomeFragment()
            1 -> MoreToolsFragment()
            2 -> SettingsFragment()
            else -> HomeFragment()
        }
    }
}
