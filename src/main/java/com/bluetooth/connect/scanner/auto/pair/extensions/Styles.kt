/*
 * Holds view helpers: applyStyle makes a view clickable and focusable and gives it
 * TouchEffectListener's touch effect, and two paired 300 ms animations hide a view by fading and
 * sliding it up or show it by reversing that.
 */
package com.bluetooth.connect.scanner.auto.pair.extensions

import android.view.View

import listeners.TouchEffectListener

fun View.applyStyle() {
    isClickable = true
    isFocusable = true
    setOnTouchListener(TouchEffectListener())
}

/**
 * The view moves up by its own height while fading out, and becomes GONE only when the animation
 * ends. If the view has not been laid out yet, its height is 0, so it only fades.
 */
fun fadeOutAndSlideUp(view: View) = with(view) {
    animate()
        .alpha(0f)
        .translationY(-height.toFloat())
        .setDuration(300)
        .withEndAction { visibility = View.GONE }
        .start()
}

/**
 * Alpha and offset are reset first, so the view animates in from the position fadeOutAndSlideUp
 * leaves it at, even when it is already visible.
 */
fun showWithFadeIn(view: View) = with(view) {
    visibility = View.VISIBLE
    alpha = 0f
    translationY = -height.toFloat()
    animate()
        .alpha(1f)
        .translationY(0f)
        .setDuration(300)
        .start()
}
