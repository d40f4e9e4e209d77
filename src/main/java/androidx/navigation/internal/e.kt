/*
 * Predicate on a NavDestination that is true when b.m has no key equal to the destination's b_3.e,
 * and both values of a run the same test.
 */
package androidx.navigation.internal

import androidx.navigation.NavDestination

class e(
    @JvmField val b: NavControllerImpl,
    @JvmField val a: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        val destination = arg as NavDestination
        return when (a) {
            0 -> {
                !b.m.containsKey(destination.b_3.e)
            }
            else -> {
                !b.m.containsKey(destination.b_3.e)
            }
        }
    }
}
