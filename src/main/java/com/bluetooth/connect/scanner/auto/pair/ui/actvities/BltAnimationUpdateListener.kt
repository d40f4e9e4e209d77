/*
 * Pauses its owner's bltAnimation once progress reaches 0.3. Kind 0 casts the owner to
 * MainActivity and any other kind to HomeFragment, so a mismatched owner throws
 * ClassCastException.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.animation.ValueAnimator
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest.HomeFragment

class BltAnimationUpdateListener(
    val owner: Any,
    val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val activity = owner as MainActivity
                // This runs on every update frame, so the pause happens on the first frame at or
                // beyond 0.3 rather than exactly at it.
                if (activity.bltAnimation.progress >= 0.3f) {
                    activity.bltAnimation.pauseAnimation()
                }
                return
            }
            else -> {
                val fragment = owner as HomeFragment
                if (fragment.bltAnimation.progress >= 0.3f) {
                    fragment.bltAnimation.pauseAnimation()
                }
                return
            }
        }
    }
}
